/*
 * Replacement (stubs/) for the subtitle parser that SubtitleHandler uses, which no registry
 * serves: one caption of a subtitle file. See FormatSRT.
 */
package com.sri.subtitlessupport.utils;

public class Caption {
    public Time start;
    public Time end;
    /** The caption's lines, joined by "<br />". */
    public String content;
}
