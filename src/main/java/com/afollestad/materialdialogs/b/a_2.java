/*
 * Static helpers that read single theme attributes (colours, colour state lists, strings, gravity,
 * drawables, dimensions, booleans), do colour arithmetic, and show or hide the soft keyboard for a
 * MaterialDialog's input field. The attribute readers obtain a one-element TypedArray from the
 * context's theme, read index 0 with a fallback, and recycle the array in a finally block, so it
 * is returned even when the read throws. getActionTextStateList and
 * resolveActionTextColorStateList build on adjustAlpha and resolveColor to give button text a
 * faded disabled state. No state is kept between calls.
 */
package com.afollestad.materialdialogs.b;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class a_2 {

    // Translucent black on a dark primary text colour, translucent white otherwise
    public static int getDisabledColor(Context context) {
        // Black and white both have alpha 255, so the result has alpha round(255 * 0.3) =
        // round(76.5) = 77.
        return adjustAlpha(isColorDark(resolveColor(context, android.R.attr.textColorPrimary)) ? Color.BLACK : Color.WHITE, 0.3f);
    }

    public static int adjustAlpha(int color, float factor) {
        // Only the alpha channel is scaled and red, green and blue are copied unchanged; for
        // example alpha 200 with factor 0.4 gives round(80.0) = 80.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static int resolveColor(Context context, int attr) {
        return resolveColor(context, attr, 0);
    }

    public static int resolveColor(Context context, int attr, int fallback) {
        // The attribute is wrapped in a one-element array so that index 0 below refers to it;
        // getColor returns the fallback when the theme does not define the attribute.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    public static ColorStateList resolveActionTextColorStateList(Context context, int attr, ColorStateList fallback) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // peekValue gives null when the theme has no value for the attribute, and the fallback
            // is returned then.
            final TypedValue value = a.peekValue(0);
            if (value == null) return fallback;
            // A plain colour int is turned into a two-state list with a faded disabled colour,
            // while references such as selector resources go through getColorStateList below.
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                // Value is a color
                return getActionTextStateList(context, value.data);
            }
            final ColorStateList result = a.getColorStateList(0);
            if (result != null) return result;
            return fallback;
        } finally {
            a.recycle();
        }
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static String resolveString(Context context, int attr) {
        TypedValue v = new TypedValue();
        // With resolveRefs true, a reference is followed to its final value; if the attribute
        // cannot be resolved, v.string stays null and null is returned.
        context.getTheme().resolveAttribute(attr, v, true);
        return (String) v.string;
    }

    /**
     * These numbers are the ones resolveGravityEnum's switch reads back, so a fallback survives
     * the round trip unchanged.
     */
    private static int gravityEnumToAttrInt(GravityEnum gravityEnum) {
        switch (gravityEnum) {
            default:
            case START:
                return 0;
            case CENTER:
                return 1;
            case END:
                return 2;
        }
    }

    public static GravityEnum resolveGravityEnum(Context context, int attr, GravityEnum fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // An unset attribute yields the fallback's number, which maps back to the fallback; a
            // theme value of 1 gives CENTER, and any value outside 0 to 2 gives START.
            switch (a.getInt(0, gravityEnumToAttrInt(fallback))) {
                default:
                case 0:
                    return GravityEnum.START;
                case 1:
                    return GravityEnum.CENTER;
                case 2:
                    return GravityEnum.END;
            }
        } finally {
            a.recycle();
        }
    }

    public static Drawable resolveDrawable(Context context, int attr) {
        return resolveDrawable(context, attr, null);
    }

    private static Drawable resolveDrawable(Context context, int attr, Drawable fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            Drawable d = a.getDrawable(0);
            // With a null fallback, as the public overload passes, whatever getDrawable returned
            // is passed on, null included.
            if (d == null && fallback != null)
                return fallback;
            return d;
        } finally {
            a.recycle();
        }
    }

    public static int resolveDimension(Context context, int attr) {
        // Gives -1 when the theme does not define the dimension; otherwise the value is converted
        // to whole pixels for the current display.
        return resolveDimension(context, attr, -1);
    }

    private static int resolveDimension(Context context, int attr, int fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, fallback);
        } finally {
            a.recycle();
        }
    }

    public static boolean resolveBoolean(Context context, int attr, boolean fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, fallback);
        } finally {
            a.recycle();
        }
    }

    public static boolean resolveBoolean(Context context, int attr) {
        return resolveBoolean(context, attr, false);
    }

    public static boolean isColorDark(int color) {
        // The weights add up to 1, so a grey of level g has darkness 1 - g/255: g = 127 gives
        // about 0.502 (dark) and g = 128 about 0.498 (light); pure red gives 1 - 0.299 = 0.701
        // (dark).
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    /*
    Deprecated parts of API
     */

    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable d) {
        // View.setBackground exists only from API 16 (Jelly Bean), so older platforms take the
        // deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(d);
        } else {
            view.setBackground(d);
        }
    }

    public static void showKeyboard(final DialogInterface dialogInterface, final MaterialDialog.Builder builderParams) {
        // The caller must pass a MaterialDialog; any other DialogInterface makes this cast throw
        // ClassCastException.
        final MaterialDialog dialog = (MaterialDialog) dialogInterface;
        if (dialog.getInputEditText() != null) {
            // Posting moves focus and the show request to a later turn of the view's message queue
            // instead of running them inside this call.
            dialog.getInputEditText().post(new Runnable() {
                @Override
                public void run() {
                    dialog.getInputEditText().requestFocus();
                    InputMethodManager imm = (InputMethodManager) builderParams.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(dialog.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    public static void hideKeyboard(DialogInterface dialogInterface, final MaterialDialog.Builder builderParams) {
        final MaterialDialog dialog = (MaterialDialog) dialogInterface;
        if (dialog.getInputEditText() != null) {
            // Nothing happens when the dialog has no input field or the input method service is
            // unavailable.
            InputMethodManager imm = (InputMethodManager) builderParams.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Prefers the focused view's window token and otherwise the dialog view's. When
                // there is no token, nothing is hidden.
                View v = dialog.getCurrentFocus();
                IBinder binder;
                if (v != null) {
                    binder = v.getWindowToken();
                } else {
                    binder = dialog.getView().getWindowToken();
                }
                if (binder != null) {
                    imm.hideSoftInputFromWindow(binder, 0);
                }
            }
        }
    }

    public static ColorStateList getActionTextStateList(Context context, int color) {
        int primary = resolveColor(context, android.R.attr.textColorPrimary);
        // A colour of 0 (fully transparent black) counts as unset and is replaced by the theme's
        // primary text colour.
        if (color == 0) {
            color = primary;
        }

        // The disabled entry comes first because a ColorStateList takes the first matching state
        // set and the empty set matches every state; an opaque colour then has alpha round(255 *
        // 0.4) = 102 while disabled.
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{
                        a_2.adjustAlpha(color, 0.4f),
                        color
                }
        );
    }

    public static <T> boolean isIn(T val, T[] arr) {
        // Null and empty arrays both give false; otherwise each element's equals is asked in order
        // and the first match returns true.
        if (arr == null || arr.length == 0) return false;
        for (T anArr : arr) {
            if (anArr.equals(val))
                return true;
        }
        return false;
    }
}
