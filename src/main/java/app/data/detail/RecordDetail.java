/*
 * Holds one cache's listing data and stores it through Storable as nine values in a fixed order:
 * code, name, type, owner, listing address, favourite points, vote average, own vote and vote
 * count. readFields and writeFields must list them in the same order, since nothing in the bytes
 * marks which field is which. getVersion writes 0, and readFields treats every version the same
 * way. getCacheTypeText maps the type number through a fixed table.
 */
package app.data.detail;

import app.bytes.ByteReader;
import app.bytes.DataWriter;
import app.data.Storable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The geocache data of a waypoint: its code, name, type, owner, listing and votes.
 */
public class RecordDetail extends Storable {

    /**
     * The index is the cacheType value: 0 gives Traditional, 2 Mystery and 20 Giga-Event, so the
     * table holds 21 names.
     */
    private static final String[] CACHE_TYPES = {
        "Traditional", "Multi-cache", "Mystery", "Virtual", "EarthCache", "Project APE",
        "Letterbox", "Wherigo", "Event", "Mega-Event", "CITO", "GPS Adventures", "Webcam",
        "Locationless", "Benchmark", "Maze Exhibit", "Waymark", "Geocaching HQ",
        "Lost and Found Event", "Community Celebration", "Giga-Event"
    };

    private String cacheCode;
    private String cacheName;
    /**
     * An index into CACHE_TYPES; values outside 0 to 20 are still stored and are shown as Unknown.
     */
    private int cacheType;
    private String owner;
    private String listingUrl;
    private int favoritePoints;
    private float voteAverage;
    private float myVote;
    private int voteCount;

    /**
     * Storable's no-argument constructor runs reset first, so a new object starts with empty
     * strings and zeros.
     */
    public RecordDetail() {
    }

    /**
     * Reads the version int, then the nine fields in readFields order.
     */
    public RecordDetail(final ByteReader in) throws IOException {
        super(in);
    }

    /**
     * The name of a cache type; "Unknown" for a number outside the table.
     */
    public static String getCacheTypeText(final int type) {
        // The bounds check uses the table length 21, so both 21 and -1 give "Unknown".
        return type >= 0 && type < CACHE_TYPES.length ? CACHE_TYPES[type] : "Unknown";
    }

    public String getCacheCode() {
        return cacheCode;
    }

    public void setCacheCode(final String cacheCode) {
        this.cacheCode = cacheCode;
    }

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(final String cacheName) {
        this.cacheName = cacheName;
    }

    public int getCacheType() {
        return cacheType;
    }

    public void setCacheType(final int cacheType) {
        this.cacheType = cacheType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(final String owner) {
        this.owner = owner;
    }

    /**
     * The listing's address, ending in "?guid=" and the cache's guid.
     */
    public String getListingUrl() {
        return listingUrl;
    }

    public void setListingUrl(final String listingUrl) {
        this.listingUrl = listingUrl;
    }

    public int getFavoritePoints() {
        return favoritePoints;
    }

    public void setFavoritePoints(final int favoritePoints) {
        this.favoritePoints = favoritePoints;
    }

    public float getVoteAverage() {
        return voteAverage;
    }

    public void setVoteAverage(final float voteAverage) {
        this.voteAverage = voteAverage;
    }

    public float getMyVote() {
        return myVote;
    }

    public void setMyVote(final float myVote) {
        this.myVote = myVote;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(final int voteCount) {
        this.voteCount = voteCount;
    }

    @Override
    protected int getVersion() {
        return 0;
    }

    @Override
    protected void readFields(final int version, final ByteReader in) throws IOException {
        // This order must match writeFields exactly; the version argument is not consulted.
        cacheCode = in.readString();
        cacheName = in.readString();
        cacheType = in.readInt();
        owner = in.readString();
        listingUrl = in.readString();
        favoritePoints = in.readInt();
        // Each float takes 4 bytes, and each int takes 4 bytes too.
        voteAverage = in.readFloat();
        myVote = in.readFloat();
        voteCount = in.readInt();
    }

    @Override
    protected void writeFields(final DataWriter out) throws UnsupportedEncodingException {
        // Strings must be non-null here, because writeString calls getBytes on the value.
        out.writeString(cacheCode);
        out.writeString(cacheName);
        out.writeInt(cacheType);
        out.writeString(owner);
        out.writeString(listingUrl);
        out.writeInt(favoritePoints);
        out.writeFloat(voteAverage);
        out.writeFloat(myVote);
        out.writeInt(voteCount);
    }

    @Override
    public void reset() {
        // Strings reset to "" rather than null, so an object fresh from reset can be written at
        // once.
        cacheCode = "";
        cacheName = "";
        cacheType = 0;
        owner = "";
        listingUrl = "";
        favoritePoints = 0;
        voteAverage = 0;
        myVote = 0;
        voteCount = 0;
    }
}
