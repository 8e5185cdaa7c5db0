/*
 * Holds a mutable record of stream metadata plus a byte payload in public fields, with getters for
 * length, position, end and mode and a setter for every field.
 */
package app.util;

public class StreamInfo {
    /**
     * All fields are public, so other code may read or change them directly, and no setter checks
     * the value it stores.
     */
    public long id;
    public long position;
    public int type;
    public int flags;
    public int mode;
    public int level;
    public long time;
    public long length;
    public long start;
    public long end;
    /**
     * setData keeps the caller's array reference, so later changes to that array show through
     * here.
     */
    public byte[] data;

    public long getLength() {
        return this.length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getPosition() {
        return this.position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getEnd() {
        return this.end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setId(long id) {
        this.id = id;
    }
}
