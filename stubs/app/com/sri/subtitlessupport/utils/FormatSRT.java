/*
 * Replacement (stubs/) for the subtitle parser that SubtitleHandler uses, which no registry
 * serves under this name: a plain SRT parser with only the members that SubtitleHandler calls.
 */
package com.sri.subtitlessupport.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FormatSRT {

    /**
     * Reads the SRT captions of the stream: blocks of an optional number line, a
     * "start --> end" line and text lines, separated by blank lines.
     */
    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        TimedTextObject timedText = new TimedTextObject();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        Caption caption = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.replace("\uFEFF", "").trim();
            if (line.isEmpty()) {
                caption = null;
            } else if (caption == null && line.contains("-->")) {
                String[] times = line.split("-->");
                caption = new Caption();
                caption.start = new Time(times[0]);
                caption.end = new Time(times[1].trim().split("\\s")[0]);
                caption.content = "";
                int key = caption.start.mseconds;
                while (timedText.captions.containsKey(key)) {
                    key++;
                }
                timedText.captions.put(key, caption);
            } else if (caption != null) {
                caption.content = caption.content.isEmpty() ? line : caption.content + "<br />" + line;
            }
        }
        return timedText;
    }
}
