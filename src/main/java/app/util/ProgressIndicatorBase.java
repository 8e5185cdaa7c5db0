/*
 * Public subclass of ProgressIndicatorCore that adds no members of its own.
 */
package app.util;

public class ProgressIndicatorBase extends ProgressIndicatorCore {
}
