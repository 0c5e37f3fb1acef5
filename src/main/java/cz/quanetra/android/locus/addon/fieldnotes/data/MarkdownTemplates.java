package cz.quanetra.android.locus.addon.fieldnotes.data;

/**
 * Templates for markdown syntax extensions
 */
public class MarkdownTemplates {

    /**
     * Provide markup syntax for given markup type. If the type is
     * unknown then empty string is provided.
     *
     * @param type is set of values from 1 to 9 where index determines markup item
     * @return string with Markdown syntax or empty string if item type is not defined
     */
    public static String getMarkupTemplate(int type) {
        // Types 1 to 9 must stay in step with getMarkupCursorOffset(); any other type gives "" and
        // offset 0.
        switch (type) {
            case 1:
                return "# Heading #\n";
            case 2:
                return "## Heading ##\n";
            case 3:
                return "### Heading ###\n";
            case 4:
                return "*text*";
            case 5:
                return "**text**";
            case 6:
                return "[text](http://www.)";
            case 7:
                return "---\n";
            case 8:
                return "> ";
            case 9:
                return "***text***";
            default:
                return "";
        }
    }

    /**
     * Provide cursor offset for given template from inserted beginning of the template.
     *
     * @param type markup type as used by {@link #getMarkupTemplate(int)}
     * @return cursor offset, 0 for unknown type
     */
    public static int getMarkupCursorOffset(int type) {
        // Each offset places the cursor right after the opening markup of the matching template.
        // Example: type 1 "# Heading #" with offset 2 puts it before "Heading".
        switch (type) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 1;
            case 5:
                return 2;
            case 6:
                // Places the cursor just after "[" so the link text can be typed.
                return 1;
            case 7:
                // The rule template has no text to edit, so the cursor stays at its start.
                return 0;
            case 8:
                // Places the cursor after "> ", at the start of the quoted text.
                return 2;
            case 9:
                return 3;
            default:
                return 0;
        }
    }
}
