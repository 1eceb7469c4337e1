package com.privilia.meinbericht;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.privilia.meinbericht");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        AppCompatActivity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(AppCompatActivity.class)).setup().get();

        assertEquals("Mein Bericht", activity.getSupportActionBar().getTitle());
        assertEquals("Home", activity.getSupportActionBar().getSubtitle());
        String month = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date());
        assertEquals("Report for " + month, ((TextView) activity.findViewById(R.id.dateView)).getText().toString());
        assertEquals("0h", ((TextView) activity.findViewById(R.id.textView_hourValue)).getText().toString());
    }
}
