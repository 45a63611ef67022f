/*
 * Runs the home-screen widget that lists starred notes and offers new note, list, handwriting and
 * refresh buttons. onUpdate builds one RemoteViews per widget ID and chooses a dark or light
 * layout from a stored preference. It attaches StarredAppWidgetService as the stack view's adapter
 * and sets a click template that broadcasts "actionClick" back to this provider. onReceive handles
 * that broadcast and the refresh button's "actionRefresh" broadcast before handing every intent to
 * the base class. A refresh goes back through onUpdate, and an item click rebuilds a Note from the
 * extras that the service's rows put in their fill-in intents.
 */
package com.dalrofen.note_ify.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.dalrofen.note_ify.HandWritingActivity;
import com.dalrofen.note_ify.ListActivity;
import com.dalrofen.note_ify.NoteActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.actions.NoteSaver;
import com.dalrofen.note_ify.object.Note;

public class StarredAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Some broadcasts carry no action, so the null check guards the equals calls below.
        if (intent.getAction() != null) {
            // This broadcast comes from the refresh button's PendingIntent built in onUpdate,
            // which packs the widget ID array under EXTRA_APPWIDGET_IDS.
            if (intent.getAction().equals("actionRefresh")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    // If the extras or the ID array are missing or empty, nothing is redrawn.
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                    }
                }
            } else if (intent.getAction().equals("actionClick")) {
                // On a click, the stack view's template intent is merged with the tapped row's
                // fill-in intent, so these extras are the ones put by getViewAt in
                // StarredAppWidgetService. Each key here must match the key used there.
                try {
                    String noteId = intent.getStringExtra("noteId");
                    String title = intent.getStringExtra("title");
                    String description = intent.getStringExtra("description");
                    String author = intent.getStringExtra("author");
                    String datePublished = intent.getStringExtra("datePublished");
                    String attachmentUrl = intent.getStringExtra("attachmentUrl");
                    String attachmentName = intent.getStringExtra("attachmentName");
                    String audioUrl = intent.getStringExtra("audioUrl");
                    String audioZipUrl = intent.getStringExtra("audioZipUrl");
                    String audioZipName = intent.getStringExtra("audioZipName");
                    String imageUrl = intent.getStringExtra("imageUrl");
                    String videoUrl = intent.getStringExtra("videoUrl");
                    String viewType = intent.getStringExtra("viewType");
                    String webViewType = intent.getStringExtra("webViewType");
                    String tags = intent.getStringExtra("tags");
                    String topic = intent.getStringExtra("topic");
                    String category = intent.getStringExtra("category");
                    String owner = intent.getStringExtra("owner");
                    // A missing "likes" extra gives 0, and a missing string extra gives null.
                    int likes = intent.getIntExtra("likes", 0);
                    String folderId = intent.getStringExtra("folderId");
                    // The argument order must match the Note constructor, and each value must line
                    // up with its extra name.
                    Note note = new Note(noteId, title, description, author, datePublished, attachmentUrl, attachmentName, audioUrl, audioZipUrl, audioZipName, imageUrl, videoUrl, viewType, webViewType, tags, topic, category, owner, likes, folderId);
                    NoteSaver noteSaver = new NoteSaver(context);
                    noteSaver.openNote(note, folderId, true, false, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The base class routes the standard widget actions (update, deleted, enabled, disabled,
        // options changed) to the overrides below. It runs for the custom actions too and ignores
        // them.
        super.onReceive(context, intent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Looks up every current instance of this provider and redraws all of them, not just
        // appWidgetId.
        onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, StarredAppWidgetProvider.class)));
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every pass builds its own intents and RemoteViews and pushes them to a single widget ID.
        for (int appWidgetId : appWidgetIds) {
            // NOTE button intent
            Intent intent = new Intent(context, NoteActivity.class);
            intent.putExtra("startedBySearch", true);
            intent.putExtra("isNewNote", true);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // LIST button intent
            Intent intentList = new Intent(context, ListActivity.class);
            intentList.putExtra("startedBySearch", true);

            PendingIntent pendingIntentList = PendingIntent.getActivity(context, 0, intentList, 0);

            // HANDWRITE button intent
            Intent intentHandwrite = new Intent(context, HandWritingActivity.class);
            intentHandwrite.putExtra("isNew", true);
            intentHandwrite.putExtra("startedBySearch", true);
            PendingIntent pendingIntentHandwrite = PendingIntent.getActivity(context, 0, intentHandwrite, 0);

            // REFRESH button intent
            Intent intentRefresh = new Intent(context, StarredAppWidgetProvider.class);
            intentRefresh.setAction("actionRefresh");
            // The whole ID array is attached, so one tap on refresh redraws every widget in this
            // update. FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these
            // newest extras.
            intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(context, 0, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);

            // stack view intent
            Intent stackViewIntent = new Intent(context, StarredAppWidgetService.class);
            stackViewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intent.filterEquals ignores extras. Writing the intent into its own data URI makes
            // each widget ID give a distinct intent, so the system does not reuse one adapter
            // binding for every widget.
            stackViewIntent.setData(Uri.parse(stackViewIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // stack view item intent
            Intent contentIntent = new Intent(context, StarredAppWidgetProvider.class);
            contentIntent.setAction("actionClick");
            // The template carries only the action. Each row's fill-in intent adds the note extras
            // when that row is tapped.
            PendingIntent itemClickPendingIntent = PendingIntent.getBroadcast(context, 0, contentIntent, 0);

            // update our widget
            RemoteViews widget;
            // "darkModeOn" defaults to true, so the dark layout is used when no preference has
            // been stored.
            if (context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).getBoolean("darkModeOn", true)) {
                widget = new RemoteViews(context.getPackageName(), R.layout.starred_widget_dark);
            } else {
                widget = new RemoteViews(context.getPackageName(), R.layout.starred_widget);
            }

            widget.setOnClickPendingIntent(R.id.widgetNewNote, pendingIntent);
            widget.setOnClickPendingIntent(R.id.widgetList, pendingIntentList);
            widget.setOnClickPendingIntent(R.id.widgetHandwriting, pendingIntentHandwrite);
            widget.setOnClickPendingIntent(R.id.widgetRefresh, pendingIntentRefresh);
            widget.setRemoteAdapter(R.id.widget_stack_view, stackViewIntent);
            // The empty text view is shown while the service's factory reports a count of 0.
            widget.setEmptyView(R.id.widget_stack_view, R.id.widgetEmptyTextView);
            // The stack view's rows cannot hold their own PendingIntents, so clicks go through
            // this template.
            widget.setPendingIntentTemplate(R.id.widget_stack_view, itemClickPendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, widget);
            // This makes the service's factory run onDataSetChanged and reload favourites from the
            // database. Without it, the stack keeps showing the rows it already has.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_stack_view);
        }
    }
}
