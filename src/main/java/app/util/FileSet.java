/*
 * Collects files under a root directory by include and exclude glob patterns, then lists them as
 * files or paths, joins their paths into text, filters them by existence or size, or packs them
 * into a zip archive. Entries come from addFiles, which parses the patterns, merges any shared
 * exclude list and asks GlobFileFinder for matches relative to the root. The filter methods return
 * a new FileSet and leave this one unchanged. Entries sit in a HashSet, so entries equal under
 * FileEntry.equals are stored once, and listing order follows the set's iteration rather than
 * insertion.
 */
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

public final class FileSet implements Iterable<FileEntry> {
    private static List<String> globalExcludes;
    private static final Comparator<FileEntry> fileComparator;
    /**
     * Public and mutable, and the filter methods add to the new set's entries directly. Initial
     * capacity is 32.
     */
    public final HashSet<FileEntry> entries;

    public FileSet() {
        this.entries = new HashSet<FileEntry>(32);
    }

    /**
     * Same as creating an empty set and then calling addFiles with these arguments.
     */
    public FileSet(final String relativePath, final String... glob) {
        this();
        this.addFiles(relativePath, glob);
    }

    /**
     * Builds a fresh list on each call, copying the entries first and then mapping each one to its
     * File.
     */
    public List<File> getFiles() {
        return toFiles(new ArrayList<FileEntry>(this.entries));
    }

    /**
     * Paths come back in the same order as getFiles, one per entry.
     */
    public List<String> getPaths() {
        final List<File> files = this.getFiles();
        final ArrayList<String> paths = new ArrayList<String>(files.size());
        for (int i = 0; i < files.size(); ++i) {
            final File file = files.get(i);
            paths.add(file.getPath());
        }
        return paths;
    }

    private ArrayList<File> toFiles(final List<FileEntry> list) {
        final ArrayList<File> files = new ArrayList<File>(list.size());
        for (int i = 0; i < list.size(); ++i) {
            final FileEntry fileEntry = list.get(i);
            files.add(fileEntry.getFile());
        }
        return files;
    }

    public Iterator<FileEntry> iterator() {
        return new FileSetIterator(this);
    }

    public String toString() {
        return this.joinPaths(", ");
    }

    /**
     * Only regular files that still exist are written. If none remain, the file at zipPath is
     * deleted and no empty archive is created.
     */
    public void writeZip(final String zipPath) throws IOException {
        final FileSet existingFiles = this.filterExistingFiles();
        if (existingFiles.entries.size() == 0) {
            // The result of delete is ignored, so a missing or undeletable file at zipPath raises
            // no error.
            new File(zipPath).delete();
        }
        else {
            // Each file is copied through this 1 KB buffer, which is reused for every entry.
            final byte[] buffer = new byte[1024];
            final ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipPath));
            try {
                final Iterator<FileEntry> iterator = existingFiles.entries.iterator();
                while (iterator.hasNext()) {
                    final FileEntry fileEntry = iterator.next();
                    final File file = fileEntry.getFile();
                    // Entry names use forward slashes, since zip entries are separated by '/'
                    // whatever the host separator is.
                    final ZipEntry zipEntry = new ZipEntry(fileEntry.relativePath.replace('\\', '/'));
                    zipOutputStream.putNextEntry(zipEntry);
                    final FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        while (true) {
                            final int read = fileInputStream.read(buffer);
                            // read returns -1 at end of stream, which ends the copy for this
                            // entry.
                            if (read <= 0) {
                                break;
                            }
                            zipOutputStream.write(buffer, 0, read);
                        }
                    }
                    finally {
                        // Closed in its own finally so that an I/O error on one file leaves no
                        // input stream open before the outer finally closes the archive.
                        fileInputStream.close();
                    }
                    zipOutputStream.closeEntry();
                }
            }
            finally {
                zipOutputStream.close();
            }
        }
    }

    /**
     * Adds the separator before each path only once the builder holds text. An empty set therefore
     * yields an empty string, and "a" and "b" joined with ", " give "a, b".
     */
    public String joinPaths(final String separator) {
        final StringBuilder sb = new StringBuilder(256);
        final List<String> paths = this.getPaths();
        for (int i = 0; i < paths.size(); ++i) {
            final String path = paths.get(i);
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(path);
        }
        return sb.toString();
    }

    /**
     * Keeps regular files of at least one byte, dropping directories, missing files and empty
     * files.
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

    /**
     * Keeps only entries whose file currently exists as a regular file. writeZip relies on this
     * before it opens the archive.
     */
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
     * Adds the files matching the patterns under path, using the current directory when path is
     * null, and returns this for chaining. Patterns that start with '!' exclude files. If no
     * include patterns are given, "**" is used, so everything not excluded matches.
     */
    public FileSet addFiles(final String path, final String... globs) {
        String root = ".";
        if (path != null) {
            root = path;
        }
        String[] patterns = globs;
        // Without patterns, the path may carry them itself as "dir|pattern|pattern".
        if (globs != null && globs.length == 0) {
            final String[] parts = root.split("\\|");
            if (parts.length > 1) {
                root = parts[0];
                patterns = new String[parts.length - 1];
                for (int i = 1; i < parts.length; ++i) {
                    patterns[i - 1] = parts[i];
                }
            }
        }
        final File rootDir = new File(root);
        // A missing root adds nothing and returns without error.
        if (!rootDir.exists()) {
            return this;
        }
        final ArrayList<String> includes = new ArrayList<String>();
        final ArrayList<String> excludes = new ArrayList<String>();
        if (patterns != null) {
            final int length = patterns.length;
            for (int j = 0; j < length; ++j) {
                // An empty pattern names nothing and is skipped.
                final String pattern = patterns[j];
                if (pattern.isEmpty()) {
                    continue;
                }
                // Patterns starting with '!' exclude files.
                if (pattern.charAt(0) == '!') {
                    excludes.add(pattern.substring(1));
                }
                else {
                    includes.add(pattern);
                }
            }
        }
        if (includes.isEmpty()) {
            // With no includes given, "**" selects every file under the root, minus the excludes.
            includes.add("**");
        }
        final List<String> sharedExcludes = FileSet.globalExcludes;
        if (sharedExcludes != null) {
            excludes.addAll(sharedExcludes);
        }
        final GlobFileFinder globFileFinder = new GlobFileFinder(rootDir, includes, excludes);
        // The root path is normalized to '/' separators and given a trailing slash before it is
        // passed to each FileEntry along with a relative match.
        String rootPrefix = globFileFinder.getRootDir().getPath().replace('\\', '/');
        if (!rootPrefix.endsWith("/")) {
            rootPrefix += "/";
        }
        final List<String> matchedPaths = globFileFinder.getMatchedPaths();
        for (int k = 0; k < matchedPaths.size(); ++k) {
            this.entries.add(new FileEntry(rootPrefix, matchedPaths.get(k)));
        }
        return this;
    }

    static {
        fileComparator = new FileComparator();
    }
}
