/*
 * Asks the launcher to pin a home-screen shortcut that opens NoteActivity with extras marking a
 * new note. Below API 26, or when the launcher cannot pin shortcuts, it does nothing. Any
 * exception while building or requesting the shortcut is reported only as a generic error toast
 * and a stack trace.
 */
package com.dalrofen.note_ify.actions;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.dalrofen.note_ify.NoteActivity;
import com.dalrofen.note_ify.R;

public class ShortcutHelper {

    public static void createNewNoteShortcut(Context context, String id) {

        try {
            Intent addIntent;

            // only when pinned shortcuts are supported
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                // A shortcut intent must carry an action, hence ACTION_MAIN; the two boolean
                // extras are passed to NoteActivity when the shortcut is launched.
                addIntent = new Intent(context, NoteActivity.class);
                addIntent.setAction(Intent.ACTION_MAIN);
                addIntent.putExtra("startedBySearch", true);
                addIntent.putExtra("isNewNote", true);

                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(context, id)
                                .setIntent(addIntent)
                                .setShortLabel(context.getResources().getString(R.string.shortcut_new_note))
                                .setIcon(Icon.createWithResource(context, R.mipmap.ic_note))
                                .build();
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

                // The id passed in names the shortcut, so reusing an id refers to the same
                // shortcut. The system sends the broadcast PendingIntent only after the shortcut
                // has been pinned.
                shortcutManager.requestPinShortcut(pinShortcutInfo, PendingIntent.getBroadcast(context, 0, new Intent("general.intent.action.SHORTCUT_ADDED"), 0).getIntentSender());

            }
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

}
