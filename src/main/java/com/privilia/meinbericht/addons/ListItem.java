/*
 * Holds a list row's title, expected as a dotted date, and its subtitle for CustomAdapter.
 */
package com.privilia.meinbericht.addons;

public class ListItem {

    public String subtitle, title;

    public ListItem(String title, String subtitle) {
        this.subtitle = subtitle;
        this.title = title;
    }
}
