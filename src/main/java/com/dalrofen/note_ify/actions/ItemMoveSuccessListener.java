/*
 * Last step of an item move: after the destination write succeeds, deletes the source document
 * held by the given ItemMoveListener.
 */
package com.dalrofen.note_ify.actions;

class ItemMoveSuccessListener implements com.google.android.gms.tasks.OnSuccessListener<Void> {

    final ItemMoveListener listener;

    ItemMoveSuccessListener(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Void unusedVoid) {
        listener.source.delete();
    }

}
