/*
 * Text helper that prepares values for SQL string literals by doubling quotes.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

public class StringUtil {

    /**
     * Escapes a text for an SQL string literal that the caller wraps in single quotes: each ' is
     * doubled, so "O'Neil" gives "O''Neil".
     */
    public static String escapeSql(String text) {
        return text.replace("'", "''");
    }
}
