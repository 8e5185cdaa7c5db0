package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Set of files matched by glob under a root directory. Entries live in a HashSet, so iteration
 * order is unspecified and entries equal by FileEntry's equals/hashCode are stored once.
 */
public final class FileSet implements Iterable<FileEntry> {
    private static List<String> globalExcludes;
    private static final Comparator<FileEntry> fileComparator;
    public final HashSet<FileEntry> entries;

    public FileSet() {
        this.entries = new HashSet<FileEntry>(32);
    }

    public FileSet(final String relativePath, final String... glob) {
        this();
        this.addFiles(relativePath, glob);
    }

    public List<File> getFiles() {
        // The list follows HashSet iteration order, not any sorted order.
        return toFiles(new ArrayList<FileEntry>(this.entries));
    }

    public List<String> getPaths() {
        final List<File> list = this.getFiles();
        final ArrayList<String> arrayList = new ArrayList<String>(list.size());
        for (int i = 0; i < list.size(); ++i) {
            final File file = list.get(i);
            arrayList.add(file.getPath());
        }
        return arrayList;
    }

    private ArrayList<File> toFiles(final List<FileEntry> list) {
        final ArrayList<File> list2 = new ArrayList<File>(list.size());
        for (int i = 0; i < list.size(); ++i) {
            final FileEntry fileEntry = list.get(i);
            list2.add(fileEntry.getFile());
        }
        return list2;
    }

    public Iterator<FileEntry> iterator() {
        return new FileSetIterator(this);
    }

    public String toString() {
        return this.joinPaths(", ");
    }

    /**
     * Only regular files that still exist are written. If none remain, the file at s is deleted
     * and no empty archive is created.
     */
    public void writeZip(final String s) throws IOException {
        final FileSet fileSet = this.filterExistingFiles();
        if (fileSet.entries.size() == 0) {
            final File file = new File(s);
            file.delete();
        }
        else {
            // The copy buffer is 1 KB and is reused for every entry.
            final byte[] buffer = new byte[1024];
            final ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(s));
            try {
                final Iterator<FileEntry> iterator = fileSet.entries.iterator();
                while (iterator.hasNext()) {
                    final FileEntry fileEntry = iterator.next();
                    final File file2 = fileEntry.getFile();
                    // Zip entry names use '/' as the separator, so Windows-style backslashes are
                    // converted.
                    final ZipEntry zipEntry = new ZipEntry(fileEntry.relativePath.replace('\\', '/'));
                    zipOutputStream.putNextEntry(zipEntry);
                    final FileInputStream fileInputStream = new FileInputStream(file2);
                    try {
                        while (true) {
                            final int read = fileInputStream.read(buffer);
                            // read returns -1 at end of stream, which ends the copy loop.
                            if (read <= 0) {
                                break;
                            }
                            zipOutputStream.write(buffer, 0, read);
                        }
                    }
                    finally {
                        fileInputStream.close();
                    }
                    zipOutputStream.closeEntry();
                }
            }
            finally {
                // Closing in finally writes the zip central directory even when copying fails part
                // way.
                zipOutputStream.close();
            }
        }
    }

    public String joinPaths(final String separator) {
        final StringBuilder sb = new StringBuilder(256);
        final List<String> list = this.getPaths();
        for (int i = 0; i < list.size(); ++i) {
            final String str = list.get(i);
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Keeps only regular files with at least one byte. Directories and empty files are dropped.
     */
    public FileSet filterNonEmptyFiles() {
        final FileSet set = new FileSet();
        final Iterator<FileEntry> iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            final FileEntry fileEntry = iterator.next();
            final File file = fileEntry.getFile();
            if (file.isFile() && file.length() > 0L) {
                set.entries.add(fileEntry);
            }
        }
        return set;
    }

    public FileSet filterExistingFiles() {
        final FileSet set = new FileSet();
        final Iterator<FileEntry> iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            final FileEntry fileEntry = iterator.next();
            if (fileEntry.getFile().isFile()) {
                set.entries.add(fileEntry);
            }
        }
        return set;
    }

    /**
     * A null path means ".". The method returns this for chaining. A path that does not exist adds
     * nothing.
     */
    public FileSet addFiles(final String str, final String... array) {
        String s = ".";
        if (str != null) {
            s = str;
        }
        String[] array2 = array;
        // Without patterns, the path may carry them itself as "dir|pattern|pattern".
        if (array != null && array.length == 0) {
            // For example, "src|*.java|!Test*.java" gives root "src" and patterns ["*.java",
            // "!Test*.java"]. A null array skips this split.
            final String[] split = s.split("\\|");
            if (split.length > 1) {
                s = split[0];
                array2 = new String[split.length - 1];
                for (int i = 1; i < split.length; ++i) {
                    array2[i - 1] = split[i];
                }
            }
        }
        final File file = new File(s);
        if (!file.exists()) {
            return this;
        }
        final ArrayList<String> list = new ArrayList<String>();
        final ArrayList<String> list2 = new ArrayList<String>();
        if (array2 != null) {
            final int length = array2.length;
            for (int j = 0; j < length; ++j) {
                // An empty pattern names nothing and is skipped.
                final String s2 = array2[j];
                if (s2.isEmpty()) {
                    continue;
                }
                // Patterns starting with '!' exclude files.
                if (s2.charAt(0) == '!') {
                    list2.add(s2.substring(1));
                }
                else {
                    list.add(s2);
                }
            }
        }
        if (list.isEmpty()) {
            // With no include patterns, everything under the root matches.
            list.add("**");
        }
        // The shared excludes apply to every call and come after the per-call excludes.
        final List<String> list3 = FileSet.globalExcludes;
        if (list3 != null) {
            list2.addAll(list3);
        }
        final GlobFileFinder globFileFinder = new GlobFileFinder(file, list, list2);
        // The root is normalised to '/' with a trailing slash, so "C:\data" becomes "C:/data/"
        // before being prefixed to each match.
        String string = globFileFinder.getRootDir().getPath().replace('\\', '/');
        if (!string.endsWith("/")) {
            string += "/";
        }
        final List matchedPaths = globFileFinder.getMatchedPaths();
        for (int k = 0; k < matchedPaths.size(); ++k) {
            this.entries.add(new FileEntry(string, (String)matchedPaths.get(k)));
        }
        return this;
    }

    static {
        fileComparator = new FileComparator();
    }
}
