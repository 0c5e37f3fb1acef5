/*
 * Holds a start and an end value, each tagged with a Unit, and copies them to and from a byte
 * stream. write and read must keep the same field order: double, int, double, int.
 */
package app.location;

import app.bytes.ByteReader;
import app.bytes.DataWriter;

/**
 * Two values, each paired with the unit it is expressed in.
 */
public class Dimension {
    public double  start = 0.5;
    public Unit    startUnit = Unit.FRACTION;
    public double  end = 0.5;
    public Unit    endUnit = Unit.FRACTION;

	public enum Unit {
		FRACTION,
		PIXELS,
		INSET_PIXELS
	}

    public Dimension() {
    }

    public Dimension(final double start,
                     final Unit   startUnit,
                     final double end,
                     final Unit   endUnit) {

		this.start = start;
		this.startUnit = startUnit;
		this.end = end;
		this.endUnit = endUnit;
    }

    /**
     * Units are stored by ordinal, so reordering or inserting Unit constants changes what existing
     * data decodes to.
     */
    public void write(final DataWriter out) {
		out.writeDouble(start);
		out.writeInt(startUnit.ordinal());
		out.writeDouble(end);
		out.writeInt(endUnit.ordinal());
    }
    
    public static Dimension read(final ByteReader in) {
        final Dimension dimension = new Dimension();
        
        dimension.start = in.readDouble();
        // A stored ordinal outside the Unit range makes this index throw
        // ArrayIndexOutOfBoundsException.
        dimension.startUnit = Unit.values()[in.readInt()];
        dimension.end = in.readDouble();
        dimension.endUnit = Unit.values()[in.readInt()];
        return dimension;
    }
}
