/*
 * Replacement (stubs/) for the subtitle parser that SubtitleHandler uses, which no registry
 * serves: the captions of a subtitle file. See FormatSRT.
 */
package com.sri.subtitlessupport.utils;

import java.util.TreeMap;

public class TimedTextObject {
    /** The captions by their start in ms, so in order of start time. */
    public TreeMap<Integer, Caption> captions = new TreeMap<>();
}
