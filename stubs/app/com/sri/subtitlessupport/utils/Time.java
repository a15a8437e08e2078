/*
 * Replacement (stubs/) for the subtitle parser that SubtitleHandler uses, which no registry
 * serves: a time in a subtitle file. See FormatSRT.
 */
package com.sri.subtitlessupport.utils;

public class Time {
    public int mseconds;

    /**
     * Reads an SRT time such as "00:01:02,500" (a dot before the milliseconds is read too).
     */
    public Time(String srtTime) {
        String[] parts = srtTime.trim().split("[:,.]");
        mseconds = ((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60
                + Integer.parseInt(parts[2])) * 1000 + Integer.parseInt(parts[3]);
    }
}
