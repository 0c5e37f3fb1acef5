/*
 * Helpers around geocaches. They resolve a GC code to a cache id and a GeocacheEntry through the
 * a.a.a.a_2 calls, checking GC code syntax and mapping numeric log types to localized status
 * strings. The lookups pass the YApp instance and whatever session YApp.loadSession last stored.
 * loadGeocache relies on findCacheId and treats Long.MIN_VALUE as not found. Both swallow
 * exceptions, so callers see only that sentinel or null.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheEntry;

public class GeocacheUtil {

    public static long findCacheId(String gcCode) {
        // Long.MIN_VALUE marks both no match and a failed lookup; loadGeocache checks for exactly
        // this value.
        long cacheId = Long.MIN_VALUE;
        try {
            long cacheIds[] = a.a.a.a_2.a(YApp.getInstance(), YApp.getSession(), gcCode);
            // Only the first id is used when several are returned.
            if (cacheIds != null && cacheIds.length > 0) {
                cacheId = cacheIds[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheId;
    }

    public static GeocacheEntry loadGeocache(String gcCode) {
        long cacheId = findCacheId(gcCode);
        GeocacheEntry gcEntry = null;
        if (cacheId != Long.MIN_VALUE) {
            try {
                // The second lookup takes the id, and the toBytes() output of its result builds
                // the entry; any exception leaves gcEntry null.
                gcEntry = new GeocacheEntry(a.a.a.a_2.a(YApp.getInstance(), YApp.getSession(), cacheId).toBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gcEntry;
    }

    public static boolean isValidGcCode(String gcCodeInput) {
        // After GC, the code must be one of three forms: 1 to 4 uppercase hex characters (GC1A2B);
        // 4 characters starting with G or a later allowed letter (GCG123); or 5 characters
        // (GC12345). The last two forms use digits and uppercase letters other than I, L, O, S and
        // U. The match is case-sensitive, so gc1a2b fails.
        String regex = "^GC(([A-F0-9]{1,4})|([GHJKMNPQRTV-Z][A-HJKMNPQRTV-Z0-9]{3})|([A-HJKMNPQRTV-Z0-9]{5}))$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(gcCodeInput);
        // The pattern is anchored at both ends, so find() accepts only a full-string match; the
        // pattern is compiled again on every call.
        return m.find();
    }

    /**
     * @param logType Log kod
     * @return text loga
     */
    public static String getStatusText(int logType, boolean orig) {
        // orig selects between two string resources per log type, the gc_status_orig_* set and the
        // plain gc_status_* set; codes 0 to 17 each have their own pair, and EvernoteIntents
        // passes false to get tag names.
        String logText = "";
        switch (logType) {
            case 0:
                //Found it
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_found_it) :
                        YApp.getInstance().getString(R.string.gc_status_found_it);
                break;
            case 1:
                //Didn't find it
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_not_found_it) :
                        YApp.getInstance().getString(R.string.gc_status_not_found_it);
                break;
            case 2:
                //Write note
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_write_note) :
                        YApp.getInstance().getString(R.string.gc_status_write_note);
                break;
            case 3:
                //Needs Maintenance
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_needs_maintenance) :
                        YApp.getInstance().getString(R.string.gc_status_needs_maintenance);
                break;
            case 4:
                //Owner Maintenance
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_owner_maintenance) :
                        YApp.getInstance().getString(R.string.gc_status_owner_maintenance);
                break;
            case 5:
                //Publish listing
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_publish_listing) :
                        YApp.getInstance().getString(R.string.gc_status_publish_listing);
                break;
            case 6:
                //Enable listing
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_enable_listing) :
                        YApp.getInstance().getString(R.string.gc_status_enable_listing);
                break;
            case 7:
                //Disable listing
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_disable_listing) :
                        YApp.getInstance().getString(R.string.gc_status_disable_listing);
                break;
            case 8:
                //Update coordinates
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_update_coordinates) :
                        YApp.getInstance().getString(R.string.gc_status_update_coordinates);
                break;
            case 9:
                //Announcement
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_announcement) :
                        YApp.getInstance().getString(R.string.gc_status_announcement);
                break;
            case 10:
                //Will attend
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_will_attend) :
                        YApp.getInstance().getString(R.string.gc_status_will_attend);
                break;
            case 11:
                //Attended
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_attended) :
                        YApp.getInstance().getString(R.string.gc_status_attended);
                break;
            case 12:
                //Post-review Note
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_post_reviewer_note) :
                        YApp.getInstance().getString(R.string.gc_status_post_reviewer_note);
                break;
            case 13:
                //Needs Archived
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_needs_archived) :
                        YApp.getInstance().getString(R.string.gc_status_needs_archived);
                break;
            case 14:
                //Webcam Photo Taken
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_webcam_photo_taken) :
                        YApp.getInstance().getString(R.string.gc_status_webcam_photo_taken);
                break;
            case 15:
                //Retract Listing
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_retract_listing) :
                        YApp.getInstance().getString(R.string.gc_status_retract_listing);
                break;
            case 16:
                //Archived
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_archived) :
                        YApp.getInstance().getString(R.string.gc_status_archived);
                break;
            case 17:
                //Unarchive
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_unarchive) :
                        YApp.getInstance().getString(R.string.gc_status_unarchive);
                break;
            // Any other code, negative ones included, falls back to the "other" string of the
            // chosen set.
            default:
                logText = orig ? YApp.getInstance().getString(R.string.gc_status_orig_other) : YApp.getInstance().getString(R.string.gc_status_other);
        }
        return logText;
    }
}
