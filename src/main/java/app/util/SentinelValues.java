/*
 * Holds two shared BracketedString tokens, one for removed tasks and one for a closed-empty state.
 * Each token is created once when the class initializes, and each getter returns that same
 * instance.
 */
package app.util;

public final class SentinelValues {

    public static final BracketedString removedTaskToken = new BracketedString("REMOVED_TASK");

    public static final BracketedString closedEmptyToken = new BracketedString("CLOSED_EMPTY");

    public static final BracketedString getClosedEmptyToken() {
        return closedEmptyToken;
    }

    public static final BracketedString getRemovedTaskToken() {
        return removedTaskToken;
    }
}
