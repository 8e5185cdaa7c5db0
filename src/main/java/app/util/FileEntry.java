/*
 * Pairs a search root with a relative path and builds the File by plain string concatenation;
 * equality and hashing both go through that File.
 */
package app.util;

import java.io.File;

/**
 * A file found by FileSet: the root folder it was searched under and its path relative to that
 * root. Two entries are equal when they name the same file.
 */
public final class FileEntry {
    /**
     * Root folder with '/' separators and a trailing '/'.
     */
    public final String rootPath;
    /**
     * Path below the root; it names the entry in a zip archive.
     */
    public final String relativePath;

    public FileEntry(String rootPath, String relativePath) {
        this.rootPath = rootPath;
        this.relativePath = relativePath;
    }

    public File getFile() {
        // The trailing "/" on rootPath separates the two parts: "/data/x/" + "a/b.txt" gives
        // /data/x/a/b.txt.
        return new File(rootPath + relativePath);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileEntry)) {
            return false;
        }
        // Different splits of one path are equal: "/a/" with "b/c" equals "/a/b/" with "c".
        return getFile().equals(((FileEntry) o).getFile());
    }

    @Override
    public int hashCode() {
        return getFile().hashCode();
    }
}
