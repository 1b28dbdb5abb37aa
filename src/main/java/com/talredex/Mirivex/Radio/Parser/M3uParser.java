package com.talredex.Mirivex.Radio.Parser;

import java.io.File;
import java.io.IOException;

/**
 * M3U playlist: every line that is neither empty nor a "#" directive is a stream URL.
 */
public class M3uParser extends PlaylistParser {

    public M3uParser(File file) throws IOException {
        super(file);
    }

    @Override
    protected String parseLine(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return null;
        }
        return line;
    }
}
