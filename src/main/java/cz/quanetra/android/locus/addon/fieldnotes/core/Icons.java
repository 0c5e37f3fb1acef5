/*
 * Maps log type codes to icons and colours, and draws small bitmaps for display: a filled circle
 * and a row of five rating stars. getLogIconRes picks one of several tables by indicator, two of
 * drawable resource ids and one of colour values, and getLogDrawable turns the drawable ids into
 * Drawables. Every resource is loaded through the application instance from YApp.getInstance.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;

import cz.quanetra.android.locus.addon.fieldnotes.R;

public class Icons {

    /**
     * Resolves a colour resource id to an ARGB colour value through the application context, so
     * the result is a colour and not an id.
     */
    public static int getColor(int id) {
        return ContextCompat.getColor(YApp.getInstance(), id);
    }

    // indicators 1 and 2 give a drawable resource id, indicators 3 and 4 a colour value
    public static int getLogIconRes(int indicator, int type) {
        // Type codes 5 and 12 have no entry in any table and reach the default branch. For
        // example, type 5 gives var_empty with indicator 1, gc_log_other with indicator 2, and
        // white with indicator 3 or 4.
        int res;
        // Indicator 1 uses the drawables with the _locus suffix and indicator 2 the plain ones.
        // Both tables cover the same type codes.
        if (indicator == 1) {
            switch (type) {
                case 0:
                    res = R.drawable.gc_log_found_it_locus;
                    break;
                case 1:
                    res = R.drawable.gc_log_didnt_find_it_locus;
                    break;
                case 2:
                    res = R.drawable.gc_log_write_note_locus;
                    break;
                case 3:
                    res = R.drawable.gc_log_needs_maintenance_locus;
                    break;
                case 4:
                    res = R.drawable.gc_log_owner_maintenance_locus;
                    break;
                case 6:
                    res = R.drawable.gc_log_enable_listing_locus;
                    break;
                case 7:
                    res = R.drawable.gc_log_temporarily_disable_listing_locus;
                    break;
                case 8:
                    res = R.drawable.gc_log_update_coordinates_locus;
                    break;
                case 9:
                    res = R.drawable.gc_log_announcement_locus;
                    break;
                case 10:
                    res = R.drawable.gc_log_will_attend_locus;
                    break;
                case 11:
                    res = R.drawable.gc_log_attended_locus;
                    break;
                case 13:
                    res = R.drawable.gc_log_needs_archived_locus;
                    break;
                case 14:
                    res = R.drawable.gc_log_webcam_photo_taken_locus;
                    break;
                // Indicator 1 falls back to an empty drawable.
                default:
                    res = R.drawable.var_empty;
                    break;
            }
        } else if (indicator == 2) {
            switch (type) {
                case 0:
                    res = R.drawable.gc_log_found_it;
                    break;
                case 1:
                    res = R.drawable.gc_log_didnt_find_it;
                    break;
                case 2:
                    res = R.drawable.gc_log_write_note;
                    break;
                case 3:
                    res = R.drawable.gc_log_needs_maintenance;
                    break;
                case 4:
                    res = R.drawable.gc_log_owner_maintenance;
                    break;
                case 6:
                    res = R.drawable.gc_log_enable_listing;
                    break;
                case 7:
                    res = R.drawable.gc_log_temporarily_disable_listing;
                    break;
                case 8:
                    res = R.drawable.gc_log_update_coordinates;
                    break;
                case 9:
                    res = R.drawable.gc_log_announcement;
                    break;
                case 10:
                    res = R.drawable.gc_log_will_attend;
                    break;
                case 11:
                    res = R.drawable.gc_log_attended;
                    break;
                case 13:
                    res = R.drawable.gc_log_needs_archived;
                    break;
                case 14:
                    res = R.drawable.gc_log_webcam_photo_taken;
                    break;
                // Indicator 2 falls back to a generic log icon.
                default:
                    res = R.drawable.gc_log_other;
                    break;
            }
        } else if (indicator == 3 || indicator == 4) {
            switch (type) {
                case 0:
                    res = getColor(R.color.md_green_100);
                    break;
                case 1:
                    res = getColor(R.color.md_blue_100);
                    break;
                case 2:
                    res = getColor(R.color.md_teal_100);
                    break;
                case 3:
                    res = getColor(R.color.md_red_100);
                    break;
                case 4:
                    res = getColor(R.color.md_deep_purple_100);
                    break;
                case 6:
                    res = getColor(R.color.md_pink_100);
                    break;
                case 7:
                    res = getColor(R.color.md_deep_orange_100);
                    break;
                case 8:
                    res = getColor(R.color.md_yellow_100);
                    break;
                case 9:
                    res = getColor(R.color.md_brown_100);
                    break;
                case 10:
                    res = getColor(R.color.md_orange_100);
                    break;
                case 11:
                    res = getColor(R.color.md_green_100);
                    break;
                case 13:
                    res = getColor(R.color.md_grey_100);
                    break;
                case 14:
                    res = getColor(R.color.md_green_100);
                    break;
                // Unknown types get white instead of 0, so the caller still receives a usable
                // colour.
                default:
                    res = getColor(R.color.white);
                    break;
            }
        } else res = 0;

        // Any indicator other than 1 to 4 returns 0.
        return res;
    }

    /**
     * Only valid for indicators 1 and 2. Indicators 3 and 4 return colours, not ids, and other
     * indicators return 0, which getDrawable rejects with Resources.NotFoundException.
     */
    public static Drawable getLogDrawable(int indicator, int type) {
        Resources res = YApp.getInstance().getResources();
        int id = getLogIconRes(indicator, type);
        // With a null theme, theme attributes inside the drawable are not resolved.
        return ResourcesCompat.getDrawable(res, id, null);
    }

    /**
     * Draws on an 80 by 80 pixel bitmap with no density scaling. The bitmap starts fully
     * transparent, so only the circle is visible.
     */
    public static Drawable createCircleDrawable(int color) {
        int width = 80;
        int height = 80;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        // The colour is used as given, alpha included, so callers must pass an ARGB value, for
        // example from getColor or from getLogIconRes with indicator 3 or 4, and not a resource
        // id.
        paint.setColor(color);
        paint.setStrokeWidth(0);
        int xc = width / 2;
        int yc = height / 2;
        // The paint keeps its default FILL style, so the circle is solid. Its centre is at (40,
        // 40) and its radius is 80/2 - 10 = 30, which leaves a 10 pixel transparent margin on
        // every side.
        canvas.drawCircle(xc, yc, width / 2 - 10, paint);

        return new BitmapDrawable(YApp.getInstance().getResources(), bitmap);
    }

    /**
     * Rounds the rating to the nearest half star, with the boundaries at .25 and .75. For example,
     * 3.6 is below 3.75, so it draws three full stars, one half star and one outline star. Any
     * value below 0.25, including a negative one, gives five outline stars, and any value of 4.75
     * or more, including one above 5, gives five full stars.
     */
    public static Drawable createRatingDrawable(double rating) {
        // decodeResource scales each star to the screen density, so the pixel size depends on the
        // device.
        Bitmap outlineStar = BitmapFactory.decodeResource(YApp.getInstance().getResources(),
                R.drawable.ic_star_outline_grey600_24dp, null);
        Bitmap halfRateStar = BitmapFactory.decodeResource(YApp.getInstance().getResources(),
                R.drawable.ic_star_half_grey600_24dp, null);
        Bitmap fullRateStar = BitmapFactory.decodeResource(YApp.getInstance().getResources(),
                R.drawable.ic_star_grey600_24dp, null);
        
        // The canvas is five outline-star widths wide and one full-star height tall, which only
        // fits if all three star bitmaps have the same size.
        int width = outlineStar.getWidth() * 5;
        int height = fullRateStar.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (rating < 0.25)
            drawStarRow(outlineStar, outlineStar, outlineStar, outlineStar, outlineStar, canvas);
        else if (rating < 0.75)
            drawStarRow(halfRateStar, outlineStar, outlineStar, outlineStar, outlineStar, canvas);
        else if (rating < 1.25)
            drawStarRow(fullRateStar, outlineStar, outlineStar, outlineStar, outlineStar, canvas);
        else if (rating < 1.75)
            drawStarRow(fullRateStar, halfRateStar, outlineStar, outlineStar, outlineStar, canvas);
        else if (rating < 2.25)
            drawStarRow(fullRateStar, fullRateStar, outlineStar, outlineStar, outlineStar, canvas);
        else if (rating < 2.75)
            drawStarRow(fullRateStar, fullRateStar, halfRateStar, outlineStar, outlineStar, canvas);
        else if (rating < 3.25)
            drawStarRow(fullRateStar, fullRateStar, fullRateStar, outlineStar, outlineStar, canvas);
        else if (rating < 3.75)
            drawStarRow(fullRateStar, fullRateStar, fullRateStar, halfRateStar, outlineStar, canvas);
        else if (rating < 4.25)
            drawStarRow(fullRateStar, fullRateStar, fullRateStar, fullRateStar, outlineStar, canvas);
        else if (rating < 4.75)
            drawStarRow(fullRateStar, fullRateStar, fullRateStar, fullRateStar, halfRateStar, canvas);
        else drawStarRow(fullRateStar, fullRateStar, fullRateStar, fullRateStar, fullRateStar, canvas);

        return new BitmapDrawable(YApp.getInstance().getResources(), bitmap);
    }

    /**
     * Places star n at x = (n - 1) times the width of star1 and y = 0. For stars 48 pixels wide,
     * the x positions are 0, 48, 96, 144 and 192, which fill the canvas of 5 times 48 = 240 pixels
     * exactly.
     */
    private static void drawStarRow(Bitmap star1, Bitmap star2, Bitmap star3, Bitmap star4,
                                    Bitmap star5, Canvas canvas) {
        int width = star1.getWidth();
        canvas.drawBitmap(star1, 0, 0, null);
        canvas.drawBitmap(star2, width, 0, null);
        canvas.drawBitmap(star3, 2*width, 0, null);
        canvas.drawBitmap(star4, 3*width, 0, null);
        canvas.drawBitmap(star5, 4*width, 0, null);
    }
}
