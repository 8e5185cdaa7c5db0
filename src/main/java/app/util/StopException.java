/*
 * Defines an unchecked exception type adding nothing beyond what RuntimeException provides.
 */
package app.util;

public final class StopException extends RuntimeException {
}
