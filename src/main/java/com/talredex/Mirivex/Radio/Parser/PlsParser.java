package com.talredex.Mirivex.Radio.Parser;

import java.io.File;
import java.io.IOException;

/**
 * PLS playlist: the streams are the values of the "FileN=" entries, e.g. "File1=http://host/live".
 */
public class PlsParser extends PlaylistParser {

    public PlsParser(File file) throws IOException {
        super(file);
    }

    @Override
    protected String parseLine(String line) {
        int split = line.indexOf('=');
        if (split > 0 && line.regionMatches(true, 0, "File", 0, 4)) {
            return line.substring(split + 1).trim();
        }
        return null;
    }
}
