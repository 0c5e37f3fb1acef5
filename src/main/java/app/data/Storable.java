/*
 * Defines the stored round trip. write puts the version int first, then writeFields. The reading
 * constructor calls reset through this(), then reads the version and hands it to readFields, so a
 * subclass can decode by version. reset runs inside this constructor, before the subclass's field
 * initializers, and those initializers would overwrite what reset set.
 */
package app.data;

import app.bytes.ByteReader;
import app.bytes.DataWriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * An object stored as its format version, then its fields.
 */
public abstract class Storable {

    public Storable() {
        reset();
    }

    public Storable(final ByteReader in) throws IOException {
        this();
        readFields(in.readInt(), in);
    }

    public Storable(final byte[] data) throws IOException {
        this(new ByteReader(data));
    }

    protected abstract int getVersion();

    public abstract void reset();

    protected abstract void readFields(int version, ByteReader in) throws IOException;

    protected abstract void writeFields(DataWriter out) throws UnsupportedEncodingException;

    public void write(final DataWriter out) throws UnsupportedEncodingException {
        out.writeInt(getVersion());
        writeFields(out);
    }

    public byte[] toBytes() {
        final DataWriter out = new DataWriter();
        try {
            write(out);
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
