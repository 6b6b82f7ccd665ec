/*
 * Holds plain constants, nothing computed. The three report ids are distinct small integers sent
 * as report_id, so their values must match the server's, not just differ from each other.
 */
package com.valsavan.hahahaa.utility;

/**
 * Values that only the base screens name: the progress text, the report reasons and the page
 * that shows the segment bar.
 */
public class Constants {

    /** Progress text shown when a screen passes no message. */
    public static final String loadingMessage = "Loading...";

    // report_id values of the report dialog: copyright, vulgar, duplicate.
    public static final int reportCopyright = 1;
    public static final int reportVulgar = 2;
    public static final int reportDuplicate = 3;

    /** Page index whose list shows the segment bar (the favourites page). */
    public static final int favouritesPageIndex = 2;
}
