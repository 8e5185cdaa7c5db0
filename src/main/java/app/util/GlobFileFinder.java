/*
 * Collects the paths under a root directory that match Ant-style include patterns, then removes
 * those that match exclude patterns, all during construction. walkDirectory and matchEntry recurse
 * together. walkDirectory picks candidate child names for the matchers' current segments, and
 * matchEntry advances the matchers, records fully matched paths relative to the root, descends
 * into directories and backtracks afterwards. The matchers carry per-position state, so every
 * advance is undone before a matcher is reused for another entry or path.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GlobFileFinder {

    /**
     * Holds paths relative to rootDir and is filled only by the constructor.
     */
    private final List<String> matchedPaths = new ArrayList<String>(128);
    private final File rootDir;

    /**
     * The include walk runs first and exclude filtering second. An empty includes list is modified
     * in place, so it must be mutable.
     */
    public GlobFileFinder(File rootDir, List<String> includes, List<String> excludes) {

        try {
            rootDir = rootDir.getCanonicalFile();
        } catch (IOException ioe) {
            // just go with the given root
        }
        this.rootDir = rootDir;

        if (includes.isEmpty()) {
            includes.add("**");   // default to everything
        }

        // preprocess patterns
        List<AntPathMatcher> include = new ArrayList<AntPathMatcher>(includes.size());

        for (String p : includes) {
            include.add(new AntPathMatcher(p));
        }
        List<AntPathMatcher> exclude = new ArrayList<AntPathMatcher>(excludes.size());

        for (String p : excludes) {
            exclude.add(new AntPathMatcher(p));
        }

        // populate 'matchedPaths' by walking
        walkDirectory(rootDir, include);

        // filter out excluded paths
        if (!exclude.isEmpty()) {
            // A path is removed as soon as any exclude pattern matches it. A matcher that fails on
            // a segment is dropped for that path only.
            pathsLoop:
            for (Iterator<String> pathIt = matchedPaths.iterator(); pathIt.hasNext(); ) {
                String relativePath = pathIt.next();
                // The matchers are shared across paths, so each path works on a fresh copy of the
                // list, and the finally block resets their state.
                List<AntPathMatcher> remainingExcludes = new ArrayList<AntPathMatcher>(exclude);
                try {
                    for (Iterator<AntPathMatcher> excludeIt = remainingExcludes.iterator();
                            excludeIt.hasNext(); ) {
                        AntPathMatcher matcher = excludeIt.next();
                        if (matcher.segments.length == 2 && matcher.segments[0].equals("**")) {
                            matcher.advanceSegment();
                            if (matcher.matchCurrentSegment(
                                    relativePath.substring(relativePath.lastIndexOf(File.separatorChar) + 1))) {
                                pathIt.remove();
                                continue pathsLoop;
                            }
                            excludeIt.remove();
                        }
                    }
                    // The separator is escaped because split takes a regex; a bare Windows
                    // backslash would be an invalid pattern.
                    String[] pathSegments = relativePath.split("\\" + File.separator);

                    segmentsLoop:
                    for (String segment : pathSegments) {
                        for (Iterator<AntPathMatcher> matcherIt = remainingExcludes.iterator();
                                matcherIt.hasNext(); ) {
                            AntPathMatcher matcher = matcherIt.next();

                            // Each matcher consumes one path segment at a time. The path is
                            // removed only when a matcher reports isExhausted after consuming a
                            // segment.
                            if (matcher.matchCurrentSegment(segment)) {
                                matcher.matchSegment(segment);
                                if (matcher.isExhausted()) {
                                    pathIt.remove();
                                    break segmentsLoop;
                                }
                            } else {
                                matcherIt.remove();
                            }
                        }
                        // Stops scanning segments once no exclude pattern can still match.
                        if (remainingExcludes.isEmpty()) {
                            break;
                        }
                    }
                } finally {
                    // Resets every exclude matcher, including those moved by advanceSegment above,
                    // even if matching threw, before the next path is tested.
                    for (AntPathMatcher matcher : exclude) {
                        matcher.resetSegments();
                    }
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this finder's result.
     */
    public List<String> getMatchedPaths() {
        return matchedPaths;
    }


    private void walkDirectory(File parent, List<AntPathMatcher> scopes) {
        // An unreadable directory contributes no matches.
        if (!parent.canRead()) {
            return;
        }

        // descend into wildcards if necessary, otherwise just test this segment
        boolean haveWildcards = false;
        // One wildcard scope is enough to list the directory for all scopes.
        for (AntPathMatcher scope : scopes) {
            if (scope.currentSegment.indexOf('*') != -1
                    || scope.currentSegment.indexOf('?') != -1) {
                haveWildcards = true;
                break;
            }
        }

        if (haveWildcards) {
            // The directory is listed only when a wildcard is present; otherwise literal segments
            // are tried directly, even if no such entry exists. A file or a failed listing gives
            // null and is skipped.
            String[] children = parent.list();
            if (children == null) {
                return;
            }
            for (String child : children) {
                // Only matchers whose current segment accepts this child go on to matchEntry. A
                // new list is built per child because matchEntry may remove from it.
                List<AntPathMatcher> included = new ArrayList<AntPathMatcher>(scopes.size());
                for (AntPathMatcher matcher : scopes) {
                    if (matcher.matchCurrentSegment(child)) {
                        included.add(matcher);
                    }
                }
                if (!included.isEmpty()) {
                    matchEntry(parent, child, included);
                }
            }
        } else {
            List<AntPathMatcher> matched = new ArrayList<AntPathMatcher>(1);

            // matchEntry may remove the single matcher once it runs past its end, so the slot is
            // added again when the list has become empty instead of being set.
            for (AntPathMatcher scope : scopes) {
                // reuse the same list to avoid unneeded allocation/de-allocation as much as possible
                if (matched.isEmpty()) {
                    matched.add(scope);
                } else {
                    matched.set(0, scope);
                }

                matchEntry(parent, scope.currentSegment, matched);
            }
        }
    }

    public File getRootDir() {
        return rootDir;
    }

    /**
     * Advances each acceptable matcher past child and records the entry if any matcher is
     * exhausted. It recurses with the matchers that are still short of their end, then restores
     * the matchers it advanced.
     */
    private void matchEntry(File parent, String child, List<AntPathMatcher> acceptableMatchers) {
        List<AntPathMatcher> backtrackable = new ArrayList<AntPathMatcher>();
        boolean matchedFully = false;

        // advance each matcher past this entry, remembering which ones to backtrack afterwards
        for (Iterator<AntPathMatcher> it = acceptableMatchers.iterator(); it.hasNext(); ) {
            AntPathMatcher matcher = it.next();
            // A matcher that matches but is past its end stops descending. isExhausted is checked
            // even when matchSegment fails.
            if (matcher.matchSegment(child)) {
                backtrackable.add(matcher);
                if (matcher.isPastEnd()) {
                    it.remove();
                }
            }
            if (matcher.isExhausted()) {
                matchedFully = true;
            }
        }

        File entry = new File(parent, child);

        if (matchedFully) {
            // For a root of /data (length 5), the +1 skips the slash, so /data/a/b.txt becomes
            // a/b.txt. A root of / already ends with the separator and keeps length 1.
            int rootLength = rootDir.getPath().length();
            if (!rootDir.getPath().endsWith(File.separator)) {
                // if the root does not end with the separator, we need to advance one more to not include it
                rootLength += 1;
            }
            String rel = entry.getPath().substring(rootLength);
            matchedPaths.add(rel);
        }

        // Recurses only into directories, and only while some matcher can still advance.
        if (!acceptableMatchers.isEmpty() && entry.isDirectory()) {
            walkDirectory(entry, acceptableMatchers);
        }

        // Undoes this entry's advances so that sibling entries see the matchers in the state they
        // had at the parent.
        for (AntPathMatcher antPathMatcher : backtrackable) {
            antPathMatcher.backtrack();
        }
    }
}
