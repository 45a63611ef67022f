package com.dalrofen.note_ify.actions;

/**
 * Told by NoteMenu when the notes it changed should be reloaded.
 */
public interface AdStateCallback {
    void onAdStateChanged(boolean isLoaded);
}
