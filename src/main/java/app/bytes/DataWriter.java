/*
 * Builds the byte layout ByteReader reads back, appending every write to one
 * ByteArrayOutputStream, so the call order is the field order. Numbers pass through a fresh
 * ByteBuffer, which is big-endian by default: writeInt(1) appends 00 00 00 01. toByteArray returns
 * everything written so far, and writing may go on after it.
 */
package app.bytes;

import app.serialization.Readable;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Writes values big-endian into a growing byte array; strings are UTF-8 after their byte length.
 */
public class DataWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeBoolean(final boolean value) {
        out.write(value ? 1 : 0);
    }

    public void writeInt(final int value) {
        writeBytes(ByteBuffer.allocate(Integer.BYTES).putInt(value).array());
    }

    public void writeLong(final long value) {
        writeBytes(ByteBuffer.allocate(Long.BYTES).putLong(value).array());
    }

    public void writeFloat(final float value) {
        writeBytes(ByteBuffer.allocate(Float.BYTES).putFloat(value).array());
    }

    public void writeDouble(final double value) {
        writeBytes(ByteBuffer.allocate(Double.BYTES).putDouble(value).array());
    }

    public void writeBytes(final byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    /**
     * The prefix counts bytes, not chars: "ž" is one char but two UTF-8 bytes, so the prefix is 2.
     */
    public void writeString(final String value) throws UnsupportedEncodingException {
        final byte[] bytes = value.getBytes("UTF-8");
        writeInt(bytes.length);
        writeBytes(bytes);
    }

    /**
     * The count comes first, then each item's version and fields through writeTo, which is the
     * layout ByteReader.readList expects.
     */
    public void writeList(final List<? extends Readable> items) throws UnsupportedEncodingException {
        writeInt(items.size());
        for (final Readable item : items) {
            item.writeTo(this);
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
