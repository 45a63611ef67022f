/*
 * Last step of a note move: after the destination write succeeds, deletes the source document kept
 * by the given NoteMoveListener.
 */
package com.dalrofen.note_ify.actions;

class NoteMoveSuccessListener implements com.google.android.gms.tasks.OnSuccessListener<Void> {

    final NoteMoveListener listener;

    NoteMoveSuccessListener(NoteMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Void unusedVoid) {
        listener.source.delete();
    }

}
