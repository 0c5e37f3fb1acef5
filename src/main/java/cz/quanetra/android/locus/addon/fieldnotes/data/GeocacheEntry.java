/*
 * Wraps a Waypoint rebuilt from serialized bytes and adds geocache checks read from its detail. A
 * null detail marks a plain waypoint, and every method except getLocusId and isGeocache
 * dereferences detail, so callers check isGeocache first.
 */
package cz.quanetra.android.locus.addon.fieldnotes.data;

import android.text.TextUtils;

import cz.quanetra.android.locus.addon.fieldnotes.core.GeocacheUtil;

import java.io.IOException;

import app.location.Waypoint;

public class GeocacheEntry extends Waypoint {

	public GeocacheEntry(byte[] data) throws IOException {
		super(data);
	}

	public long getLocusId() {
		return id;
	}

	public boolean isGeocache() {
		return detail != null;
	}

	public boolean hasCacheGuid() {
        return !TextUtils.isEmpty(getCacheGuid());
	}

	public String getCacheGuid() {
        // Strips a fixed listing-URL prefix; a URL in any other form comes back unchanged, so
        // hasCacheGuid is then true whenever the URL is non-empty.
        return detail.getListingUrl().replace("http://www.geocaching.com/seek/cache_details.aspx?guid=", "");
	}
	
	/**
	 * Any of these ten values of detail.getCacheType() makes this false; every other value counts as supported.
	 */
	public boolean isSupportedCacheType() {
		// cache types listed here are not supported
		return detail.getCacheType() != 10 &&
                detail.getCacheType() != 14 &&
                detail.getCacheType() != 8 &&
                detail.getCacheType() != 20 &&
                detail.getCacheType() != 11 &&
                detail.getCacheType() != 18 &&
                detail.getCacheType() != 15 &&
                detail.getCacheType() != 19 &&
                detail.getCacheType() != 17 &&
                detail.getCacheType() != 9;
	}
	
	public boolean isCacheValid() {
		// Validity rests only on the format of the cache code, as judged by GeocacheUtil.
		return GeocacheUtil.isValidGcCode(detail.getCacheCode());
	}

}
