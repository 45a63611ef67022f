package com.dalrofen.note_ify;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalrofen.note_ify.object.Item;
import com.dalrofen.note_ify.object.Note;

/**
 * Gets the list's items when ListActivity is left and writes the list note itself at
 * Users/{userId}/Main/{folderId}/{folderId}/{noteId}: viewType "list", the items as its description
 * (one line each, struck items struck through), the header image and the last-edited date.
 */
class LastEditedListener implements OnCompleteListener<QuerySnapshot> {
    final ListActivity listActivity;
    final String dateTime;

    LastEditedListener(ListActivity listActivity, String dateTime) {
        this.listActivity = listActivity;
        this.dateTime = dateTime;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            StringBuilder description = new StringBuilder();
            for (QueryDocumentSnapshot document : task.getResult()) {
                Item item = document.toObject(Item.class);
                String line = item.getAmount() + " " + item.getName();
                if (item.getStrike()) line = "<s>" + line + "</s>";
                description.append(line).append("<br>");
            }

            Note note = new Note(
                    listActivity.noteId,
                    listActivity.title,
                    description.toString(),
                    listActivity.userName,
                    dateTime,
                    "",
                    "",
                    "",
                    "",
                    "",
                    listActivity.headerImageUrl,
                    "",
                    "list",
                    "html",
                    "",
                    "",
                    "",
                    listActivity.userId,
                    0,
                    listActivity.folderId
            );

            // set replaces the note document only; the List subcollection below it stays.
            listActivity.firestore.collection("Users")
                    .document(listActivity.userId)
                    .collection("Main")
                    .document(listActivity.folderId)
                    .collection(listActivity.folderId)
                    .document(listActivity.noteId)
                    .set(note);
        }
    }
}
