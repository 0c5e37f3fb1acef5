/*
 * Collects free text to add to a list of field notes and starts UpdateNotesTask with it. The
 * neutral button opens a popup menu holding the clipboard text and any saved note templates, and
 * picking an entry inserts it into the input field. autoDismiss is off, so the negative button and
 * the input callback close the dialog themselves, while the neutral button leaves it open for more
 * insertions. The field-note list is set by the caller, saved as a Serializable, and restored when
 * the dialog is recreated.
 */
package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.ClipboardUtil;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;
import cz.quanetra.android.locus.addon.fieldnotes.data.NoteTemplates;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.UpdateNotesTask;

import java.util.List;

/**
 * Provide FieldNotes dialog for entering note
 */
public class NotesDialog extends DialogFragment {

    /**
     * Must be set by the caller before showing. It is saved and restored below so the dialog
     * survives recreation.
     */
    private FieldNoteList fieldNotes;

    public void setFieldNotes(FieldNoteList fieldNotes) {
        this.fieldNotes = fieldNotes;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("BundleFieldNotes", fieldNotes);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restoring comes before the builder because the input callback below reads fieldNotes
            // when the user confirms.
            fieldNotes = (FieldNoteList) savedInstanceState.getSerializable("BundleFieldNotes");
        }
        return new MaterialDialog.Builder(getActivity()).title(R.string.label_add_notes)
                .content(R.string.label_add_notes_ignore)
                .neutralText(getResources().getString(R.string.template_title)).autoDismiss(false)
                .negativeText(android.R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, DialogAction which) {
                        // The popup is anchored to the neutral button and aligned to its end edge.
                        PopupMenu popup = new PopupMenu(getActivity(), dialog.getActionButton(DialogAction.NEUTRAL), Gravity.END);

                        // The clipboard text, when present and non-empty, becomes the first menu
                        // entry.
                        if (ClipboardUtil.hasText() && !TextUtils.isEmpty(ClipboardUtil.getText())) {
                            popup.getMenu().add(ClipboardUtil.getText());
                        }

                        // Templates are added in list order after the clipboard entry; with no
                        // templates the menu may hold only the clipboard text, or nothing.
                        NoteTemplates noteTemplates = new NoteTemplates();
                        if (!noteTemplates.isEmpty()) {
                            List<String> templates = noteTemplates.getTemplates();
                            for (int i = 0; i < templates.size(); i++) {
                                popup.getMenu().add(templates.get(i));
                            }
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                AppUtils.insertText(dialog.getInputEditText(), item.getTitle().toString());
                                // Returning false leaves the click marked as not handled by this
                                // listener. The chosen title is passed to AppUtils.insertText
                                // along with dialog.getInputEditText().
                                return false;
                            }
                        });

                        popup.show();
                    }
                })
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input(null, null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The dialog is closed first; empty input only closes it, and any
                        // non-empty text, even whitespace only, starts the update task.
                        dialog.dismiss();
                        String entry = input.toString();
                        if (!TextUtils.isEmpty(entry)) {
                            new UpdateNotesTask(getActivity(), fieldNotes, entry).execute();
                        }
                    }
                }).build();
    }
}
