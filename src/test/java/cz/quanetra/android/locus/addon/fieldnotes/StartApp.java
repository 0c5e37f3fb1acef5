/*
 * Runs the app as the host would and prints what it shows. Host sets up the data and the list
 * opens. Each adapter row is rendered and printed, followed by the two summary lines. Then the
 * first row is tapped, and the detail screen built from the intent the list started is printed as
 * well. It asserts nothing; a missing view prints as -.
 */
package cz.quanetra.android.locus.addon.fieldnotes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.quanetra.android.locus.addon.fieldnotes.activities.Detail;
import cz.quanetra.android.locus.addon.fieldnotes.activities.FieldNotesList;

/**
 * The start: the host opens the field-notes list, then a note's detail; prints what they show.
 * Not a test: it asserts nothing and runs only when named (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class StartApp {

    @After
    public void tearDown() {
        // Undoes Host.setUp, which start calls itself rather than through a @Before method.
        Host.tearDown();
    }

    @Test
    public void start() throws Exception {
        Host.setUp();
        FieldNotesList list = Host.openList();
        ListView listView = list.getListView();
        System.out.println("== Field notes ==");
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // getView with no convert view builds a fresh row, so every adapter item prints even
            // when it is off screen.
            View row = listView.getAdapter().getView(i, null, listView);
            System.out.println(text(row, R.id.value_code_name) + " | " + text(row, R.id.value_datetime)
                    + " | " + text(row, R.id.value_type) + " | " + text(row, R.id.value_note));
        }
        System.out.println(text(list.getWindow().getDecorView(), R.id.summary_founded));
        System.out.println(text(list.getWindow().getDecorView(), R.id.summary_selected));

        // Without a measure and layout the ListView has no child views and getChildAt(0) is null;
        // 10000 pixels of height leave room for the rows.
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 10000);
        listView.getChildAt(0).performClick();
        // The click only records the started intent; the detail screen is built from that intent
        // by hand.
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        Detail detail = Robolectric.buildActivity(Detail.class, detailIntent).setup().get();
        Host.idle();
        View root = detail.getWindow().getDecorView();
        System.out.println("== Detail ==");
        // The detail shows the note in edit_note, the field the user edits.
        System.out.println(text(root, R.id.value_code_name) + " | " + text(root, R.id.value_datetime)
                + " | " + text(root, R.id.value_type) + " | " + text(root, R.id.edit_note));
    }

    private static String text(View parent, int id) {
        View view = parent.findViewById(id);
        // A dash stands for a view that is absent from this layout or is not a TextView.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "-";
    }
}
