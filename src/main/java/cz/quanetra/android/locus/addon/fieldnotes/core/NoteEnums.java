/*
 * Holds four two-valued enums: favorite or not, online or field-notes source, logged or not, and
 * minimum or maximum sort order.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

public class NoteEnums {
    public enum FavoriteState {
        FAVORITE, NO_FAVORITE
    }

    public enum NoteSource {
        ONLINE, FIELDNOTES
    }

    public enum LogState {
        LOGGED, NO_LOGGED
    }

    public enum SortOrder {
        MIN, MAX
    }
}
