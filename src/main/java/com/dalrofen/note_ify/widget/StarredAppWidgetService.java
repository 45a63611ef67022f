/*
 * Supplies the rows of the widget's stack view from the favourites held in the database.
 * onGetViewFactory hands out a factory that creates the repository and an empty list in onCreate.
 * The factory replaces that list in onDataSetChanged, which runs after the provider calls
 * notifyAppWidgetViewDataChanged, and getCount and getViewAt then read it. Each row shows a title,
 * a shortened description and a date. It also carries every note field in a fill-in intent that
 * the provider's "actionClick" branch reads back.
 */
package com.dalrofen.note_ify.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Favourite;

import java.util.ArrayList;
import java.util.List;

public class StarredAppWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new FavouriteViewsFactory(this.getApplicationContext(), intent);
    }

    class FavouriteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

        private List<Favourite> favourites;
        private final Context context;
        private DatabaseRepository database;

        FavouriteViewsFactory(Context context, Intent intent) {
            this.context = context;
            intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {
            database = new DatabaseRepository(getApplication());
            // The list starts empty, so getCount returns 0 and the empty view shows until the
            // first onDataSetChanged.
            favourites = new ArrayList<>();
        }
        @Override
        public void onDestroy() {
        }
        @Override
        public int getCount() {
            return favourites.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            try {
                // create RemoteViews for each item
                Favourite item = favourites.get(position);
                RemoteViews itemView;

                // This uses the same preference key and default as the provider, so the rows match
                // the widget's layout theme.
                if (getSharedPreferences("sharedPrefs",MODE_PRIVATE).getBoolean("darkModeOn",true)) {
                    itemView = new RemoteViews(context.getPackageName(), R.layout.item_widget_dark);
                } else {
                    itemView = new RemoteViews(context.getPackageName(), R.layout.item_widget);
                }

                // item setup
                itemView.setTextViewText(R.id.widgetNoteTitle,item.getTitle());
                CharSequence shortDescription;
                // The check runs on the raw HTML. Descriptions holding tables get a fixed message
                // instead of rendered text.
                if (item.getDescription().contains("<table class=")) {
                    itemView.setTextViewText(R.id.widgetNoteDescription,"This note contains tables. Click to view.");
                } else {
                    // Html.fromHtml turns the markup into styled text, so the length limit below
                    // applies to visible characters, not raw HTML.
                    shortDescription = Html.fromHtml(item.getDescription());
                    // For example, rendered text of 250 characters becomes its first 100
                    // characters plus the ellipsis string. Text of 100 characters or fewer is
                    // shown whole.
                    if (shortDescription.length() > 100) {
                        shortDescription = TextUtils.concat(shortDescription.subSequence(0, 100), context.getResources().getString(R.string.ellipsis));
                    }
                    itemView.setTextViewText(R.id.widgetNoteDescription,shortDescription);
                }
                itemView.setTextViewText(R.id.widgetNoteDate,item.getDatePublished());

                // fill in intent carrying the note for the item click
                Intent intent = new Intent();
                // These keys must match the ones read in the provider's "actionClick" branch.
                intent.putExtra("noteId",item.getNoteId());
                intent.putExtra("title",item.getTitle());
                intent.putExtra("description",item.getDescription());
                intent.putExtra("author",item.getAuthor());
                intent.putExtra("datePublished",item.getDatePublished());
                intent.putExtra("attachmentUrl",item.getAttachmentUrl());
                intent.putExtra("attachmentName",item.getAttachmentName());
                intent.putExtra("audioUrl",item.getAudioUrl());
                intent.putExtra("audioZipUrl",item.getAudioZipUrl());
                intent.putExtra("audioZipName",item.getAudioZipName());
                intent.putExtra("imageUrl",item.getImageUrl());
                intent.putExtra("videoUrl",item.getVideoUrl());
                intent.putExtra("viewType",item.getViewType());
                intent.putExtra("webViewType",item.getWebViewType());
                intent.putExtra("tags",item.getTags());
                intent.putExtra("topic",item.getTopic());
                intent.putExtra("category",item.getCategory());
                intent.putExtra("owner",item.getOwner());
                intent.putExtra("likes",item.getLikes());
                intent.putExtra("folderId",item.getFolder());
                // The fill-in is attached to R.id.container, so a tap anywhere in that view fires
                // the provider's click template.
                itemView.setOnClickFillInIntent(R.id.container, intent);
                return itemView;
            } catch (Exception e) {
                // Any failure while building the row prints its trace, and null is returned for
                // that position.
                e.printStackTrace();
            }
            return null;
        }
        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the widget host show its default loading view.
            return null;
        }
        @Override
        public int getViewTypeCount() {
            return 1;
        }
        @Override
        public long getItemId(int position) {
            // Position doubles as the item ID, matching hasStableIds returning false.
            return position;
        }
        @Override
        public boolean hasStableIds() {
            return false;
        }
        @Override
        public void onDataSetChanged() {
            favourites.clear();
            // The system lets this method do long work synchronously, so the database read happens
            // here instead of in getViewAt.
            favourites = database.getFavourites();
        }
    }
}
