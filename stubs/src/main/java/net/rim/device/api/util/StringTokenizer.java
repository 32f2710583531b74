// Stand-in for the device platform API (net.rim.device.api.util.StringTokenizer):
// only the members this project calls.
package net.rim.device.api.util;

import java.util.NoSuchElementException;

/**
 * Splits a string at one delimiter character; empty tokens are skipped.
 */
public class StringTokenizer {
    private final String text;
    private final char delimiter;
    private int position;

    public StringTokenizer(String text, char delimiter) {
        this.text = text;
        this.delimiter = delimiter;
    }

    private void skipDelimiters() {
        while (position < text.length() && text.charAt(position) == delimiter)
            position++;
    }

    public boolean hasMoreTokens() {
        skipDelimiters();
        return position < text.length();
    }

    public String nextToken() {
        if (!hasMoreTokens())
            throw new NoSuchElementException();
        int start = position;
        while (position < text.length() && text.charAt(position) != delimiter)
            position++;
        return text.substring(start, position);
    }
}
