/*
 * Re-arms reminder alarms each time the receiver fires. It loads every stored Reminder through
 * DatabaseRepository, and for each whose trigger time is still ahead of the current clock it
 * registers a one-shot RTC_WAKEUP alarm. That alarm broadcasts to ReminderReceiver with the
 * reminder's title, time, request code and note id as extras.
 */
package com.dalrofen.note_ify.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Reminder;

public class BootCompleteReceiver extends BroadcastReceiver
{
    private void scheduleAlarm(String noteId, Context context, long dateTimeMillis, String title, String time, int requestCode)
    {
        // Create the intent for the alarm
        Intent reminderIntent = new Intent(context.getApplicationContext(), ReminderReceiver.class);
        // ReminderReceiver.onReceive reads back these exact keys ("event", "time", "id",
        // "noteId"), so the two classes must stay in step.
        reminderIntent.putExtra("event", title);
        reminderIntent.putExtra("time", time);
        reminderIntent.putExtra("id", requestCode);
        reminderIntent.putExtra("noteId", noteId);

        // The reminder's requestCode keeps each reminder's PendingIntent apart, because extras do
        // not make two PendingIntents distinct.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, reminderIntent, PendingIntent.FLAG_ONE_SHOT);

        // Obtain an AlarmManager instance
        AlarmManager manager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if(manager != null) {
            manager.set(AlarmManager.RTC_WAKEUP, dateTimeMillis, pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DatabaseRepository dbRepo = new DatabaseRepository((Application) context.getApplicationContext());

        for(Reminder reminder: dbRepo.getReminders()) {
            // If reminder is yet to expire schedule the alarm
            if(System.currentTimeMillis() < reminder.getDateTimeMillis()) {
                scheduleAlarm(reminder.getNoteId(), context, reminder.getDateTimeMillis(), reminder.getTitle(), reminder.getTime(), reminder.getRequestCode());
            }
        }
    }
}
