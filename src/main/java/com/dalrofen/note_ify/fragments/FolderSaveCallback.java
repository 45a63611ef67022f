/*
 * Handles a successful folder write to Firestore. In edit mode it only shows the "saved" toast. In
 * create mode it shows the "created" toast and logs a "new_folder_created" analytics event that
 * carries the folder name. It reads the mode, the fragment and the analytics instance through the
 * FolderSaveListener that created it.
 */
package com.dalrofen.note_ify.fragments;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.dalrofen.note_ify.R;

class FolderSaveCallback implements OnSuccessListener<Void> {
    final FolderSaveListener listener;
    final String folderName;

    FolderSaveCallback(FolderSaveListener listener, String folderName) {
        this.listener = listener;
        this.folderName = folderName;
    }

    @Override
    public void onSuccess(Void task) {
        // The write can finish after the fragment has been detached, so each toast is shown only
        // while getActivity() is still non-null.
        if (listener.isEdit) {
            if (listener.fragment.getActivity() != null) {
                Toast.makeText(listener.fragment.getActivity(), listener.fragment.getActivity().getResources().getString(R.string.toast_folder_saved), Toast.LENGTH_LONG).show();
            }
        } else {
            if (listener.fragment.getActivity() != null) {
                Toast.makeText(listener.fragment.getActivity(), listener.fragment.getActivity().getResources().getString(R.string.toast_folder_created), Toast.LENGTH_LONG).show();
            }

            // The event is logged even when the fragment is detached, because analytics is read
            // straight from the fragment field and not through getActivity().
            Bundle bundle = new Bundle();
            bundle.putString("folder_name", folderName);
            listener.fragment.analytics.logEvent("new_folder_created", bundle);
        }
    }
}
