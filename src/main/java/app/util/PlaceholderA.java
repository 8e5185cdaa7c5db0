/*
 * Empty final class; its body declares no fields or methods.
 */
package app.util;

public final class PlaceholderA {}
