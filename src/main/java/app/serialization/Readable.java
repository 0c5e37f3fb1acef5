/*
 * Uses the same version-then-fields contract as Storable, but an object is filled after
 * construction through readFrom. That is how ByteReader.readList fills items made with their
 * no-argument constructor. writeTo writes getVersion before write, and readFrom reads that int
 * back and passes it to read.
 */
package app.serialization;

import app.bytes.ByteReader;
import app.bytes.DataWriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * An object stored as its format version, then its fields.
 */
public abstract class Readable {

    public Readable() {
        reset();
    }

    protected abstract int getVersion();

    public abstract void reset();

    protected abstract void read(int version, ByteReader reader) throws IOException;

    protected abstract void write(DataWriter writer) throws UnsupportedEncodingException;

    public void readFrom(final ByteReader reader) throws IOException {
        read(reader.readInt(), reader);
    }

    public void writeTo(final DataWriter writer) throws UnsupportedEncodingException {
        writer.writeInt(getVersion());
        write(writer);
    }
}
