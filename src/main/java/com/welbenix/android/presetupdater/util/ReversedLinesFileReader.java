/*
 * Wraps commons-io's reader, built through its builder, and forwards every call unchanged, so
 * callers depend only on this class. Lines come back from the end of the file towards its start.
 */
package com.welbenix.android.presetupdater.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads a text file line by line from its end to its start, on commons-io's reader of the same
 * name.
 */
public final class ReversedLinesFileReader implements Closeable {
    private final org.apache.commons.io.input.ReversedLinesFileReader reader;

    /**
     * @param file    File to read
     * @param charset Encoding of the file
     * @throws IOException if the file can't be opened or read.
     */
    public ReversedLinesFileReader(File file, Charset charset) throws IOException {
        // The charset must match the one the file was written with; RotatingFileAppender writes
        // with the platform default.
        reader = org.apache.commons.io.input.ReversedLinesFileReader.builder()
                .setFile(file)
                .setCharset(charset)
                .get();
    }

    /**
     * @return the next line towards the start of the file, or null once the start is passed.
     */
    public String readLine() throws IOException {
        return reader.readLine();
    }

    @Override
    public void close() throws IOException {
        // Closing releases the file that the wrapped reader keeps open.
        reader.close();
    }
}
