/*
 * Reads values back in the order and layout DataWriter produced them, through one ByteBuffer over
 * the array whose position advances with every call, so fields must be read in exactly the order
 * they were written. ByteBuffer defaults to big-endian, which matches DataWriter. Reading past the
 * end throws BufferUnderflowException.
 */
package app.bytes;

import app.serialization.Readable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads big-endian values from a byte array, in the form DataWriter writes them.
 */
public class ByteReader {
    private final ByteBuffer buffer;

    public ByteReader(final byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    public boolean readBoolean() {
        // Any nonzero byte counts as true; DataWriter only ever writes 0 or 1.
        return buffer.get() != 0;
    }

    public int readInt() {
        return buffer.getInt();
    }

    public long readLong() {
        return buffer.getLong();
    }

    public float readFloat() {
        return buffer.getFloat();
    }

    public double readDouble() {
        return buffer.getDouble();
    }

    public byte[] readBytes(final int length) {
        final byte[] bytes = new byte[length];
        readBytesInto(bytes);
        return bytes;
    }

    public void readBytesInto(final byte[] bytes) {
        buffer.get(bytes);
    }

    public String readString() throws UnsupportedEncodingException {
        // The int length comes first, then that many UTF-8 bytes: 00 00 00 02 61 62 gives "ab".
        return new String(readBytes(readInt()), "UTF-8");
    }

    /**
     * Each item comes from the type's no-argument constructor, so T needs an accessible one; the
     * item then reads its own version int and fields through readFrom.
     */
    public <T extends Readable> List<T> readList(final Class<T> type) throws IOException {
        final int count = readInt();
        final List<T> items = new ArrayList<T>();
        for (int i = 0; i < count; i++) {
            final T item;
            try {
                item = type.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IOException(e);
            }
            item.readFrom(this);
            items.add(item);
        }
        return items;
    }
}
