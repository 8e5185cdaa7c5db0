/*
 * Holds one nu value in a final field, and toString renders it as Removed[...] using the value's
 * own string form, printing Removed[null] for null.
 */
package app.util;

public final class RemovedItem 
{

    public final nu item;

    public RemovedItem(nu item) {
        this.item = item;
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Removed[");
        sb.append(this.item);
        sb.append("]");
        return sb.toString();
    }
}
