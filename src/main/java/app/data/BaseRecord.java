/*
 * Adds shared record state on top of Storable and gives subclasses helper pairs to read and write
 * parts of it. The base pair carries only the header and footer texts; the extra pair carries the
 * optional ExtraDataBlock. Each optional value is stored as a presence flag followed by the value,
 * so a null comes back as null. A subclass must call each read helper at the same point in its
 * field order as the matching write helper.
 */
package app.data;

import app.bytes.ByteReader;
import app.bytes.DataWriter;
import app.location.ExtraDataBlock;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The parts every stored record shares: id, name, time stamp, extra data with its header and
 * footer texts, and its access.
 */
public abstract class BaseRecord extends Storable {

    public enum Access {
        READ_WRITE
    }

    protected long id;
    protected String name;
    protected long timestamp;
    protected ExtraDataBlock extraData;
    protected String extraHeader;
    protected String extraFooter;
    private Access access;

    public BaseRecord() {
        super();
    }

    /**
     * Runs Storable's decoding: reset, then the version int, then readFields.
     */
    public BaseRecord(final byte[] data) throws IOException {
        super(data);
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    /**
     * Null becomes "".
     */
    public void setName(final String name) {
        this.name = name == null ? "" : name;
    }

    public Access getAccess() {
        return access;
    }

    public void setAccess(final Access access) {
        this.access = access;
    }

    /**
     * Header comes before footer, as in writeBase; reading them in a different order would swap
     * the two texts.
     */
    protected void readBase(final ByteReader in) throws IOException {
        extraHeader = in.readBoolean() ? in.readString() : null;
        extraFooter = in.readBoolean() ? in.readString() : null;
    }

    protected void writeBase(final DataWriter out) throws UnsupportedEncodingException {
        writeText(out, extraHeader);
        writeText(out, extraFooter);
    }

    /**
     * A false flag leaves extraData null; otherwise ExtraDataBlock reads its bytes from the same
     * reader.
     */
    protected void readExtra(final ByteReader in) throws IOException {
        extraData = in.readBoolean() ? new ExtraDataBlock(in) : null;
    }

    protected void writeExtra(final DataWriter out) throws UnsupportedEncodingException {
        out.writeBoolean(extraData != null);
        if (extraData != null) extraData.write(out);
    }

    /**
     * A null text is a single false byte; any other text is a true byte followed by the
     * length-prefixed string.
     */
    private static void writeText(final DataWriter out, final String text) throws UnsupportedEncodingException {
        out.writeBoolean(text != null);
        if (text != null) out.writeString(text);
    }
}
