/*
 * Plain mutable holder of an index, a label and a length; each is a public field with a setter
 * that assigns it.
 */
package app.util;

public class MutableRecord {

    public int index;
    public String label;
    public int length;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
