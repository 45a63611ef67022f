/*
 * A broadcast receiver whose onReceive body is empty, so a broadcast delivered to it has no
 * effect.
 */
package com.dalrofen.note_ify.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
