/*
 * Abstract type joining BaseTask with the TaskListener interface, declaring nothing of its own.
 */
package app.util;

public abstract class AbstractTaskBase extends BaseTask implements TaskListener {
}
