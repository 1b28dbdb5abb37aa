package com.talredex.Mirivex.Radio.Parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a downloaded playlist file line by line; each subclass says which lines name a stream.
 * The list of stream URLs is kept in playlist order and may be changed by the caller.
 */
public abstract class PlaylistParser {

    private final List<String> urls = new ArrayList<>();

    protected PlaylistParser(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String url = parseLine(line.trim());
                if (url != null && url.length() > 0) {
                    urls.add(url);
                }
            }
        }
    }

    /**
     * Returns the stream URL a line names, or null for any other line.
     */
    protected abstract String parseLine(String line);

    public List<String> getUrls() {
        return urls;
    }
}
