/*
 * Compares relativePath first, so "a.txt" under "/y/" sorts before "b.txt" under "/x/"; the root
 * only breaks ties.
 */
package app.util;

import java.util.Comparator;

/**
 * Orders file entries by their path below the root, then by root.
 */
public final class FileComparator implements Comparator<FileEntry> {

    @Override
    public int compare(FileEntry a, FileEntry b) {
        int result = a.relativePath.compareTo(b.relativePath);
        if (result == 0) {
            result = a.rootPath.compareTo(b.rootPath);
        }
        return result;
    }
}
