/*
 * Handles the OK button of the folder dialog: it picks a name, writes a Folder document keyed by
 * that name under Users/{userId}/Main, and hides the keyboard. The document gets the colour held
 * in the fragment's folderColor field at the moment OK is pressed. In edit mode the stored
 * original name is reused, so only the colour is rewritten. In create mode the typed text is
 * trimmed and checked first. FolderSaveCallback is attached to the write and reports success.
 */
package com.dalrofen.note_ify.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.object.Folder;
import com.dalrofen.note_ify.util.AppUtils;

class FolderSaveListener implements DialogInterface.OnClickListener {
    final FoldersFragment fragment;
    final boolean isEdit;
    final EditText nameInput;
    final String originalName;

    FolderSaveListener(FoldersFragment fragment, boolean isEdit, EditText text, String originalName) {
        this.fragment = fragment;
        this.isEdit = isEdit;
        nameInput = text;
        this.originalName = originalName;
    }

    @Override
    public void onClick(DialogInterface dialogBox, int id) {
        if (fragment.getActivity() == null) {
            return;
        }

        String input;

        if (isEdit) {
            input = originalName;
        } else {
            // Trimming turns "  Work " into "Work", and input made only of spaces becomes empty
            // and is rejected just below.
            input = nameInput.getText().toString().trim();

            if (TextUtils.isEmpty(input)) {
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.toast_enter_folder_name), Toast.LENGTH_LONG).show();
                }
                return;
            }

            // The name becomes a Firestore document ID, and a slash there would be read as a path
            // separator.
            if (input.contains("/")) {
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.toast_folder_names_may_not_contain), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }

        // set() replaces any existing document with the same ID, so creating a folder under a name
        // that already exists overwrites that folder's fields instead of failing.
        if (fragment.userId != null && input != null) {
            fragment.firestore.collection("Users").document(fragment.userId)
                    .collection("Main").document(input)
                    .set(new Folder(input, fragment.folderColor))
                    .addOnSuccessListener(new FolderSaveCallback(this, input));
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        }

        // The keyboard is hidden whether or not the write was issued, but not after the two early
        // returns above.
        if (fragment.getActivity() != null) {
            AppUtils.hideKeyboard(fragment.getActivity());
        }
    }
}
