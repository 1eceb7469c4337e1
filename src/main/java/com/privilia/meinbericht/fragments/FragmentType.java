/*
 * Names which screen opened AddEntryDialog: HOME from HomeFragment, REPORT from ReportFragment.
 */
package com.privilia.meinbericht.fragments;

public enum FragmentType {
    HOME, REPORT
}
