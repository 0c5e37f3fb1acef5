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
    protected void readFields(final int version, final ByteReader data) {
		final int numEntries = data.readInt();
		blobs.clear();
		
        for (int i = 0; i < numEntries; i++) {
			final int key = data.readInt();
			final int length = data.readInt();
			blobs.put(key, data.readBytes(length));
		}
	}
	
    @Override
    protected void writeFields(final DataWriter data) {
        data.writeInt(blobs.size());
        
        final int end = blobs.size();
        for (int i = 0; i < end; i++) {
            data.writeInt(blobs.keyAt(i));
            final byte[] value = blobs.valueAt(i);
            data.writeInt(value.length);
            if (value.length > 0) data.writeBytes(value);
        }
    }

    @Override
    public void reset() {
        blobs = new SparseArray<byte[]>();
    }
	
	public int size() {
		return blobs.size();
	}
	
    public static String generateCallbackString(final String type, final String pkg, final String activity, final String data1, final String data2) {
        if (pkg == null || pkg.length() == 0 ||
            activity == null || activity.length() == 0) {
            
            Log.i("ExtraData", "generateCallbackString(" + type + ", " + pkg + ", " + activity + ", " + data1 + ", " + data2 + "), invalid packageName or className parameter");
            return "";
        }
        return (type == null ? "" : type) + ";" +
               pkg + ";" +
               activity + ";" +
               (data1 == null ? "" : data1) + ";" +
               (data2 == null ? "" : data2) + ";";
    }
}
