/*
 * Wraps the iterator of a FileSet's entries, passing hasNext and next straight through.
 */
package app.util;

import java.util.Iterator;

/**
 * Iterates over the entries of a FileSet in the order of its HashSet.
 */
public final class FileSetIterator implements Iterator<FileEntry> {
    /**
     * Only hasNext and next are forwarded; remove keeps Iterator's default, which throws
     * UnsupportedOperationException.
     */
    private final Iterator<FileEntry> iterator;

    public FileSetIterator(FileSet fileSet) {
        this.iterator = fileSet.entries.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public FileEntry next() {
        return iterator.next();
    }
}
