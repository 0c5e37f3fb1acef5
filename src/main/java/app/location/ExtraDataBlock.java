/*
 * Keeps a map from int keys to byte arrays and serializes it as a Storable at version 0: a count,
 * then a key, a length and the bytes for each entry. reset replaces the map and readFields refills
 * it. generateCallbackString is a separate static helper that joins five strings with semicolons.
 */
package app.location;

import android.util.Log;
import android.util.SparseArray;

import app.bytes.ByteReader;
import app.bytes.DataWriter;
import app.data.Storable;

import java.io.IOException;

public class ExtraDataBlock extends Storable {
    
    SparseArray<byte[]> blobs;
    
    public static final int[] ORDER = {6, 0, 1, 7, 2, 4, 5, 8, 9, 3};

    public ExtraDataBlock() {
    }

    public ExtraDataBlock(final ByteReader in) throws IOException {
        super(in);
    }

    @Override
    protected int getVersion() {
        return 0;
    }

    @Override
    protected void readFields(final int version, final ByteReader in) {
		final int numEntries = in.readInt();
		// Clearing first means the decoded entries replace the map's contents rather than merging
		// with them.
		blobs.clear();
		
        for (int i = 0; i < numEntries; i++) {
			final int key = in.readInt();
			final int length = in.readInt();
			blobs.put(key, in.readBytes(length));
		}
	}
	
    @Override
    protected void writeFields(final DataWriter out) {
        out.writeInt(blobs.size());
        
        // SparseArray exposes entries by index in ascending key order, so entries are written
        // ordered by key.
        final int end = blobs.size();
        for (int i = 0; i < end; i++) {
            out.writeInt(blobs.keyAt(i));
            final byte[] value = blobs.valueAt(i);
            out.writeInt(value.length);
            // An empty array writes only its zero length, and the reader then calls readBytes(0).
            if (value.length > 0) out.writeBytes(value);
        }
    }

    @Override
    public void reset() {
        blobs = new SparseArray<byte[]>();
    }
	
	public int size() {
		return blobs.size();
	}
	
    public static String generateCallbackString(final String type, final String packageName, final String className, final String extraName, final String extraValue) {
        // If either required part is null or empty, the arguments are logged and an empty string
        // is returned.
        if (packageName == null || packageName.length() == 0 ||
            className == null || className.length() == 0) {
            
            Log.i("ExtraData", "generateCallbackString(" + type + ", " + packageName + ", " + className + ", " + extraName + ", " + extraValue + "), invalid packageName or className parameter");
            return "";
        }
        // A null type or extra value becomes an empty field, and every field, the last included,
        // ends with a semicolon; for example ("t", "p", "C", null, null) gives "t;p;C;;;".
        return (type == null ? "" : type) + ";" +
               packageName + ";" +
               className + ";" +
               (extraName == null ? "" : extraName) + ";" +
               (extraValue == null ? "" : extraValue) + ";";
    }
}
