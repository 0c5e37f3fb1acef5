/*
 * Records a position with time, tag, sequence, altitude and fix flag, plus two optional groups,
 * Precision and Motion, and serializes it as a Storable at version 2. readFields decodes versions
 * 0 to 2: version 0 has no motion block, version 1 stores a few motion fields inline, and version
 * 2 stores motion as its own versioned Storable. writeFields always produces the version 2 layout
 * and drops either optional group when none of its flags is set.
 */
package app.location;

import app.bytes.ByteReader;
import app.bytes.DataWriter;
import app.bytes.ObjectDumper;
import app.data.Storable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Location extends Storable {
    private static final String TAG = Location.class.getSimpleName();

	private long time;

	private String tag;
    
    private long sequence;
    
	public double latitude;
	
	public double longitude;

	private double altitude;
	
	private boolean hasFix;
    
    /**
     * Holds three flag and value pairs; the group is kept only while at least one flag is set, as
     * isUsable decides.
     */
    private static class Precision implements Cloneable {

		boolean  enabled = false;
		float    scale   = 0f;
		boolean  inverted = false;
		float    offset = 0f;
		boolean  clamped = false;
		float    limit = 0f;

		@Override
		public Object clone() {
			return copy();
		}

		Precision() {
		}

		/**
		 * Copies field by field, and clone returns this copy, so a clone never shares state with
		 * the original.
		 */
		public Precision copy() {
			final Precision copy = new Precision();

			copy.enabled = enabled;
			copy.scale = scale;

			copy.inverted = inverted;
			copy.offset = offset;

			copy.clamped = clamped;
			copy.limit = limit;
			return copy;
		}

		/**
		 * Only the flags count: a Precision with scale 2 but every flag false is treated as absent
		 * and omitted on write.
		 */
		boolean isUsable() {
			return enabled || inverted || clamped;
		}

		@Override
        public String toString() {
    	    return ObjectDumper.dump(this, "    ");
		}
	}
    
	private Precision precision;
    
    /**
     * Nested Storable at version 1. Version 0 data lacks the two extended fields, and readFields
     * then leaves them unchanged.
     */
    private static class Motion extends Storable implements Cloneable {

		boolean stationary;
		int     mode;
		boolean active;
		int     state;
        boolean locked;
		float   speed;
		boolean tilted;
		float   heading;
		boolean sensorReady;
		int     level;
        @Deprecated
        private boolean legacyFlag;
        @Deprecated
        private int legacyCount;
        boolean  extended;
		float    extendedValue;

        @Override
        public Object clone() {
            return copy();
        }

        public Motion() {
        }

        public Motion(final ByteReader in) throws IOException {
            super(in);
        }

        /**
         * The copy keeps the deprecated fields at false and 0, so writing a copy records those
         * values.
         */
        public Motion copy() {
			final Motion copy = new Motion();
			
			copy.stationary = stationary;
			copy.mode = mode;
			copy.active = active;
			copy.state = state;
            copy.locked = locked;
			copy.speed = speed;
			copy.tilted = tilted;
			copy.heading = heading;
			copy.sensorReady = sensorReady;
			copy.level = level;
            // legacy fields are not copied
            copy.extended = extended;
            copy.extendedValue = extendedValue;
			return copy;
		}

		/**
		 * mode, state, speed, heading, level and extendedValue do not count here; a Motion whose
		 * only nonzero value is speed is treated as empty.
		 */
		boolean isUsable() {
			return stationary || active || locked || tilted || sensorReady || extended;
		}

        @Override
        protected int getVersion() {
            return 1;
        }

        @Override
        protected void readFields(final int version, final ByteReader in) {
			stationary  = in.readBoolean();
			mode        = in.readInt();
			active      = in.readBoolean();
			state       = in.readInt();
            locked      = in.readBoolean();
			speed       = in.readFloat();
			tilted      = in.readBoolean();
			heading     = in.readFloat();
			sensorReady = in.readBoolean();
			level       = in.readInt();
            // The legacy values are still read and written so the byte layout stays aligned with
            // stored data.
            legacyFlag  = in.readBoolean();
            legacyCount = in.readInt();
            if (version >= 1) {
				extended        = in.readBoolean();
				extendedValue   = in.readFloat();
            }
        }

		@Override
		protected void writeFields(final DataWriter out) {
			out.writeBoolean(stationary);
			out.writeInt(mode);

			out.writeBoolean(active);
			out.writeInt(state);

            out.writeBoolean(locked);
			out.writeFloat(speed);

			out.writeBoolean(tilted);
			out.writeFloat(heading);

			out.writeBoolean(sensorReady);
			out.writeInt(level);

            out.writeBoolean(legacyFlag);
            out.writeInt(legacyCount);

            out.writeBoolean(extended);
            out.writeFloat(extendedValue);
		}

		@Override
        public void reset() {
			stationary = false;
			mode = 0;
			active = false;
			state = 0;
            locked = false;
			speed = 0;
			tilted = false;
			heading = 0;
			sensorReady = false;
			level = 0;
            legacyFlag = false;
            legacyCount = 0;
            extended = false;
            extendedValue = 0;
        }

		@Override
		public String toString() {
    	    return ObjectDumper.dump(this, "    ");
		}
	}
    
	private Motion motion;

    public Location(final String tag) {
        setTag(tag);
    }
    
    public Location() {
        this("");
    }

    public Location(final ByteReader in) throws IOException {
        super(in);
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected void readFields(final int version, final ByteReader in) throws IOException {
		time = in.readLong();
		tag = in.readString();
        sequence = in.readLong();
		latitude = in.readDouble();
		longitude = in.readDouble();
		hasFix = in.readBoolean();
		altitude = in.readDouble();
		// A presence flag comes first, then three flag and value pairs in clamped, inverted,
		// enabled order; this differs from the declaration order but matches writeFields.
		if (in.readBoolean()) {
			precision = new Precision();
			precision.clamped = in.readBoolean();
			precision.limit = in.readFloat();
			precision.inverted = in.readBoolean();
			precision.offset = in.readFloat();
			precision.enabled = in.readBoolean();
			precision.scale = in.readFloat();
			
			// A block whose flags are all false is discarded, matching how writeFields omits it.
			if (!precision.isUsable()) {
				precision = null;
			}
		}
		
        // Version 0 data ends after the precision block, so motion is left untouched.
        if (version >= 1) {
			if (in.readBoolean()) {
                // Both layouts share the presence flag; only the format of the body depends on the
                // version.
                if (version == 1) {
				    readMotion(in);
                }
                else {
				    motion = new Motion(in);
                }
			}
        }
    }
    
    // Version 1 stored only the first eight motion fields inline.
    private void readMotion(final ByteReader in) {
		motion = new Motion();

		motion.stationary = in.readBoolean();
		motion.mode = in.readInt();

		motion.active = in.readBoolean();
		motion.state = in.readInt();

		motion.locked = in.readBoolean();
		motion.speed = in.readFloat();

		motion.tilted = in.readBoolean();
		motion.heading = in.readFloat();
        
		// Uses the same emptiness rule as writeFields, although sensorReady and extended can never
		// be true here because version 1 never carried them.
		if (!motion.isUsable()) {
			motion = null;
		}
    }

    @Override
    protected void writeFields(final DataWriter out) throws UnsupportedEncodingException {
		out.writeLong(time);
        out.writeString(tag);
        out.writeLong(sequence);
		out.writeDouble(latitude);
        out.writeDouble(longitude);
		out.writeBoolean(hasFix);
		out.writeDouble(altitude);

		if (precision != null && precision.isUsable()) {
			out.writeBoolean(true);

			out.writeBoolean(precision.clamped);
			out.writeFloat(precision.limit);

			out.writeBoolean(precision.inverted);
			out.writeFloat(precision.offset);

			out.writeBoolean(precision.enabled);
			out.writeFloat(precision.scale);
		} else {
			out.writeBoolean(false);
		}

		// motion.write goes through Storable, producing what the Motion(ByteReader) constructor
		// reads back for version 2.
		if (motion != null && motion.isUsable()) {
			out.writeBoolean(true);
    		motion.write(out);
		} else {
			out.writeBoolean(false);
		}
    }

    @Override
    public void reset() {
		// Sets time to -1 and tag to null, whereas setTag maps a null tag to an empty string.
		time = -1;
		tag = null;
		sequence = 0;
		latitude = 0;
		longitude = 0;
		altitude = 0;
		hasFix = false;
		precision = null;
		motion = null;
    }

    /**
     * Returns this so setter calls can be chained.
     */
    public Location setTag(final String tag) {
        if (tag == null) this.tag = "";
        else this.tag = tag;
        return this;
    }
    
    @Override
	public String toString() {
		return "Location [tag:" + tag + ", lon:" + longitude + ", lat:" + latitude + ", alt:" + altitude + "]";
	}
}
