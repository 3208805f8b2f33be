/*
 * Reads a table stored in a ByteBuffer and finds its vtable. init records where the table sits and
 * locates its vtable, and getShortSlot then reads 16-bit entries from that vtable, so init must
 * run first.
 */
package app.buffer;

import java.nio.ByteBuffer;

import util.Checks;

public class Table {
    public int vtableStart;
    public int vtableLength;
    public int tablePos;
    public ByteBuffer buffer;

    public Table() {
        if (Checks.instance == null) {
            Checks.instance = new Checks();
        }
    }

    /**
     * Offsets at or past vtableLength read as 0 without touching the buffer. For example, with
     * vtableLength 8, i = 8 returns 0.
     */
    public final int getShortSlot(int i) {
        return i < this.vtableLength ? this.buffer.getShort(this.vtableStart + i) : 0;
    }

    // The table starts with a signed offset back to its vtable, whose first short is the vtable length.
    public final void init(int i, ByteBuffer byteBuffer) {
        short s;
        this.buffer = byteBuffer;
        if (byteBuffer != null) {
            this.tablePos = i;
            int i2 = this.buffer.getInt(i);
            this.vtableStart = i - i2;
            s = this.buffer.getShort(this.vtableStart);
        } else {
            this.tablePos = 0;
            this.vtableStart = 0;
            s = 0;
        }
        this.vtableLength = s;
    }
}
