/*
 * Named record that pairs a Location with an optional RecordDetail and serializes them through
 * BaseRecord at version 2. readFields and writeFields must follow the same sequence: id, name,
 * nested location, base and extra blocks, detail, then timestamp and access.
 */
package app.location;

import app.bytes.ByteReader;
import app.bytes.DataWriter;
import app.data.BaseRecord;
import app.data.detail.RecordDetail;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Waypoint extends BaseRecord {
    private Location location;
    
    public RecordDetail detail;
    
    public Waypoint(final String name, final Location location) {
        super();
        setName(name);
        this.location = location;
    }

    public Waypoint() {
        this("", new Location(""));
    }

    public Waypoint(final byte[] data) throws IOException {
        super(data);
    }
    
	@Override
    protected int getVersion() {
        return 2;
    }

	@Override
    protected void readFields(final int version, final ByteReader in) throws IOException {
        id = in.readLong();
        name = in.readString();
        location = new Location(in);
        readBase(in);
        readExtra(in);
        detail = readDetail(in);
        // Version 0 data has no timestamp and versions below 2 have no access value; this method
        // leaves those fields as they were.
        if (version >= 1)
            timestamp = in.readLong();
        if (version >= 2)
            setAccess(Access.values()[in.readInt()]);
    }

    public static RecordDetail readDetail(final ByteReader in) throws IOException {
        // A boolean flag marks whether a RecordDetail follows; false yields null, mirroring
        // writeDetail.
        return in.readBoolean() ? new RecordDetail(in) : null;
    }

    private void writeDetail(final DataWriter out) throws UnsupportedEncodingException {
        if (detail != null) {
            out.writeBoolean(true);
            detail.write(out);
        }
        else {
            out.writeBoolean(false);
        }
    }

    @Override
    protected void writeFields(final DataWriter out) throws UnsupportedEncodingException {
        out.writeLong(id);
        out.writeString(name);
        location.write(out);
        writeBase(out);
        writeExtra(out);
        writeDetail(out);
		out.writeLong(timestamp);
		out.writeInt(getAccess().ordinal());
    }

	@Override
    public void reset() {
        id = -1;
        name =  "";
        location = null;
        extraData = null;
        extraHeader = null;
        extraFooter = null;
        detail = null;
        // After reset the record has the current time, read-write access and no location until one
        // is assigned.
        timestamp = System.currentTimeMillis();
        setAccess(Access.READ_WRITE);
    }
}
