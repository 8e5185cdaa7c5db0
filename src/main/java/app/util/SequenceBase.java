/*
 * An empty, non-final subclass of Sequences that adds no members.
 */
package app.util;

public class SequenceBase extends Sequences {

}
