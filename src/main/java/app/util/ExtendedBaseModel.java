/*
 * Subclass of ProgressIndicatorBase that adds nothing and inherits all its behaviour unchanged.
 */
package app.util;

public class ExtendedBaseModel extends ProgressIndicatorBase {
}
