package cz.quanetra.android.locus.addon.fieldnotes.data;

import android.text.TextUtils;

import cz.quanetra.android.locus.addon.fieldnotes.core.GeocacheUtil;

import java.io.IOException;

public class GeocacheEntry extends a.a.b.a.e {

	public GeocacheEntry(byte[] bs) throws IOException {
		super(bs);
	}

	public boolean hasCacheGuid() {
        return !TextUtils.isEmpty(getCacheGuid());
	}

	public String getCacheGuid() {
        // Removes the fixed cache-details URL prefix; a value without that prefix comes back
        // unchanged.
        return h.e().replace("http://www.geocaching.com/seek/cache_details.aspx?guid=", "");
	}
	
	/**
	 * Any of these ten values of h.d() makes this false; every other value counts as supported.
	 */
	public boolean isSupportedCacheType() {
		// cache types listed here are not supported
		return h.d() != 10 &&
                h.d() != 14 &&
                h.d() != 8 &&
                h.d() != 20 &&
                h.d() != 11 &&
                h.d() != 18 &&
                h.d() != 15 &&
                h.d() != 19 &&
                h.d() != 17 &&
                h.d() != 9;
	}
	
	public boolean isCacheValid() {
		return GeocacheUtil.isValidGcCode(h.a());
	}

}
