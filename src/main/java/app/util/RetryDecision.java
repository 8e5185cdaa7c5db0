/*
 * Holds two shared sentinel constants, each a BracketedString of its own name.
 */
package app.util;

public final class RetryDecision {
    public static final Object NO_DECISION = new BracketedString("NO_DECISION");
    public static final Object RETRY_ATOMIC = new BracketedString("RETRY_ATOMIC");
}
