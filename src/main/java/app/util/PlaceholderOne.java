/*
 * Empty final class with no members beyond the default constructor.
 */
package app.util;

public final class PlaceholderOne {
}
