// The host map app's stand-in: fills its data provider (HostProvider) from a data file such as stubs/hostdata.json.
package host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.data.detail.RecordDetail;
import app.location.Location;
import app.location.Waypoint;

public class HostData {

    public static final String DATA_FILE = "stubs/hostdata.json";

    private static class Data {
        List<Geocache> geocaches;
        List<FieldNote> fieldNotes;
    }

    private static class Geocache {
        long id;
        String code;
        String name;
        int type;
        String owner;
        String listingUrl;
        float voteAverage;
        float myVote;
        int voteCount;
        int favoritePoints;
    }

    private static class FieldNote {
        String code;
        String name;
        int type;
        String time; // UTC, yyyy-MM-dd'T'HH:mm'Z'
        String note;
        boolean favorite;
        boolean logged;
    }

    /**
     * Adds the file's geocaches (as the host's points) and field notes to the provider, which must
     * be registered under HostProvider.AUTHORITY.
     */
    public static void load(Context context, File file) throws IOException {
        Data data;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            data = new Gson().fromJson(reader, Data.class);
        }
        ContentResolver resolver = context.getContentResolver();

        for (Geocache cache : data.geocaches) {
            RecordDetail detail = new RecordDetail();
            detail.setCacheCode(cache.code);
            detail.setCacheName(cache.name);
            detail.setCacheType(cache.type);
            detail.setOwner(cache.owner);
            detail.setListingUrl(cache.listingUrl);
            detail.setVoteAverage(cache.voteAverage);
            detail.setMyVote(cache.myVote);
            detail.setVoteCount(cache.voteCount);
            detail.setFavoritePoints(cache.favoritePoints);
            Waypoint point = new Waypoint(cache.name, new Location(""));
            point.setId(cache.id);
            point.detail = detail;

            ContentValues values = new ContentValues();
            values.put("_id", cache.id);
            values.put("cache_code", cache.code);
            values.put("data", point.toBytes());
            resolver.insert(HostProvider.uri(HostProvider.POINTS), values);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (FieldNote note : data.fieldNotes) {
            ContentValues values = new ContentValues();
            values.put("cache_code", note.code);
            values.put("cache_name", note.name);
            values.put("type", note.type);
            try {
                values.put("time", format.parse(note.time).getTime());
            } catch (ParseException e) {
                throw new IOException("Bad time: " + note.time, e);
            }
            values.put("note", note.note);
            values.put("favorite", note.favorite ? 1 : 0);
            values.put("logged", note.logged ? 1 : 0);
            resolver.insert(HostProvider.uri(HostProvider.FIELD_NOTES), values);
        }
    }
}
