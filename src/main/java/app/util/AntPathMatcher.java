/*
 * Matches a slash-separated pattern one segment at a time, where "**" spans any number of source
 * segments and "*" and "?" work within one segment. The matcher holds state: segmentIndex and
 * currentSegment mark the pattern segment in play, advanceSegment and backtrack move them, and
 * resetSegments rewinds so an instance can be reused. matchSegment handles "**" by testing the
 * segment after it, and matchCurrentSegment does the wildcard test within a segment.
 */
package app.util;

/**
 * Path matching class which understands **
 */
public final class AntPathMatcher {
    private int segmentIndex;
    /**
     * The split drops trailing empty strings, so "a/" gives only "a", while a leading "/" yields
     * an empty first segment.
     */
    public final String[] segments;
    public String currentSegment;

    public AntPathMatcher(String pattern) {
        segments = pattern.replace('\\', '/')
                          .replaceAll("\\*\\*([^/])", "**/*$1")
                          .replaceAll("([^/])\\*\\*", "$1*/**")
                         .split("/");
        currentSegment = segments[0];
    }

    /**
     * A "**" is passed only when the pattern segment after it matches sourceSegment, and then both
     * are consumed; otherwise the position returns to the "**" and false comes back. Any other
     * segment is advanced without comparing sourceSegment here. Must not be called past the end,
     * where currentSegment is null.
     */
    public boolean matchSegment(String sourceSegment) {
        if (currentSegment.equals("**")) {
            // A trailing "**" has nothing after it to match, so it stays in place and false is
            // returned; isExhausted counts this position as a finished pattern.
            if (segmentIndex == segments.length - 1) {
                return false;
            }
            advanceSegment();
            if (!matchCurrentSegment(sourceSegment)) {
                // No match after the wildcard, so step back to it
                backtrack();
                return false;
            }
            advanceSegment();
        } else {
            advanceSegment();
        }
        return true;
    }

    public boolean isLastSegment() {
        return segmentIndex >= segments.length - 1;
    }

    public boolean matchCurrentSegment(String sourceSegment) {
        if (currentSegment.equals("**")) {
            return true;
        }

        if (currentSegment.indexOf('*') == -1 && currentSegment.indexOf('?') == -1) {
            return sourceSegment.equals(currentSegment);
        }

        int sourceIndex = 0;
        int patternIndex = 0;

        // Walk pattern and source, matching individual characters
        for (; sourceIndex < sourceSegment.length() && patternIndex < currentSegment.length()
               && currentSegment.charAt(patternIndex) != '*';
               sourceIndex++, patternIndex++) {

            if (currentSegment.charAt(patternIndex) != sourceSegment.charAt(sourceIndex) &&
                  currentSegment.charAt(patternIndex) != '?') {
                return false;
            }
        }

        // The pattern ran out before any '*', so both strings were read in step and must have the
        // same length: "a?c" matches "abc" but not "abcd".
        if (patternIndex == currentSegment.length()) {
            return sourceSegment.length() == currentSegment.length();
        }

        int sourceRestart = 0;
        int patternRestart = 0;

        while (sourceIndex < sourceSegment.length()) {

            // A '*' first matches nothing: the pattern moves past it and sourceRestart records
            // where to resume once it takes one more character. For "*.java" against "a.java", '.'
            // fails on 'a', so the retry below makes the star take "a" and the rest matches.
            if (patternIndex < currentSegment.length() && currentSegment.charAt(patternIndex) == '*') {
                patternRestart = patternIndex + 1;
                if (patternIndex >= currentSegment.length()) {
                    return true;
                }
                sourceRestart = sourceIndex + 1;
                patternIndex = patternRestart;
                continue;
            }

            if (patternIndex < currentSegment.length() &&
                    (currentSegment.charAt(patternIndex) == sourceSegment.charAt(sourceIndex) ||
                     currentSegment.charAt(patternIndex) == '?')) {
                patternIndex++;
                sourceIndex++;
                continue;
            }

            // Mismatch: retry after the last *, letting it consume one more source character
            patternIndex = patternRestart;
            sourceIndex = sourceRestart++;
        }

        // Skip trailing * chars
        for (; patternIndex < currentSegment.length() && currentSegment.charAt(patternIndex) == '*'; patternIndex++);

        // The source is used up, so the match holds only if the pattern is as well: "ab*" matches
        // "ab", but "ab?" does not.
        return patternIndex >= currentSegment.length();
    }

    /**
     * Steps back one segment, and one more when two "**" are adjacent, so a failed look-ahead
     * returns to the first "**" of the run. segmentIndex must be at least 1.
     */
    public void backtrack() {
        segmentIndex--;
        if (segmentIndex > 0 && segments[segmentIndex - 1].equals("**")) {
            segmentIndex--;
        }
        currentSegment = segments[segmentIndex];
    }

    public boolean isPastEnd() {
        return segmentIndex >= segments.length;
    }

    /**
     * Past the last segment currentSegment becomes null, which isPastEnd reports.
     */
    public void advanceSegment() {
        segmentIndex++;
        if (segmentIndex >= segments.length) {
            currentSegment = null;
        } else {
            currentSegment = segments[segmentIndex];
        }
    }

    public void resetSegments() {
        segmentIndex = 0;
        currentSegment = segments[segmentIndex];
    }

    public boolean isExhausted() {
        return isPastEnd() ||
                (isLastSegment() && currentSegment.equals("**"));
    }
}
