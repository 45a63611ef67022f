/*
 * Lets the user pick a date and then a time for a note's reminder, and schedules it.
 * showDatePicker is the entry point: its date goes to showTimePicker, and the chosen time goes to
 * setReminder. setReminder checks that the time is in the future, cancels the note's earlier
 * alarm, schedules the new one through setAlarm, updates the label view and callback, replaces the
 * stored row and logs an analytics event. The activity, note id, title, label view and callback
 * are fixed at construction and shared by every step.
 */
package com.dalrofen.note_ify.actions;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Reminder;
import com.dalrofen.note_ify.receiver.ReminderReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Picks a date, then a time, for a note's reminder. A future time sets the alarm to
 * ReminderReceiver, stores the reminder (one per noteId) and shows its label; a past time is
 * refused with a toast.
 */
public class ReminderDialog {

    private final Activity activity;
    private final String accentColor;
    private final String noteId;
    private final String title;
    private final TextView reminderView;
    private final ReminderCallback callback;

    public ReminderDialog(Activity activity, String accentColor, String noteId, String title,
                          TextView reminderView, ReminderCallback callback) {
        this.activity = activity;
        this.accentColor = accentColor;
        this.noteId = noteId;
        this.title = title;
        this.reminderView = reminderView;
        this.callback = callback;
    }

    public void showDatePicker() {
        // The picker starts on today's date. Its month is zero-based, the same as Calendar's, so
        // setReminder passes it through unchanged.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                showTimePicker(year, month, dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void showTimePicker(final int year, final int month, final int dayOfMonth) {
        // A null accent or any other value, including "green" and "default", keeps the base
        // DialogTheme.
        int themeRes = R.style.DialogTheme;
        if (accentColor != null) {
            switch (accentColor) {
                case "blue":
                    themeRes = R.style.DialogThemeBlue;
                    break;
                case "red":
                    themeRes = R.style.DialogThemeRed;
                    break;
                case "yellow":
                    themeRes = R.style.DialogThemeYellow;
                    break;
                case "pink":
                    themeRes = R.style.DialogThemePink;
                    break;
                case "orange":
                    themeRes = R.style.DialogThemeOrange;
                    break;
            }
        }
        // The picker opens at the current time on a 12-hour clock.
        Calendar currentTime = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, themeRes, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                setReminder(year, month, dayOfMonth, hourOfDay, minute);
            }
        }, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    private void setReminder(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are zeroed, so the trigger is the start of the chosen minute.
        // Example: at 14:30:20, choosing 14:30 gives a trigger 20 seconds in the past, which is
        // refused; choosing 14:31 is accepted.
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long triggerTime = calendar.getTimeInMillis();

        // Only a time strictly in the future sets an alarm and stores the reminder.
        if (System.currentTimeMillis() < triggerTime) {
            // The label uses 24-hour time although the picker shows a 12-hour clock, and the date
            // has a short month name in the device locale.
            String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());
            String date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(calendar.getTime());
            // A seven-digit id, used as the alarm's request code and the notification id.
            int id = new Random().nextInt(9000000) + 1000000;

            // One reminder per note: an earlier reminder's alarm is cancelled, and its row for
            // this noteId is replaced below.
            DatabaseRepository repository = new DatabaseRepository(activity.getApplication());
            // The stored row for this note supplies the request code of its earlier alarm.
            Reminder earlier = repository.getReminder(noteId);
            AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (earlier != null && alarmManager != null) {
                // The cancel intent carries no extras. Android matches a PendingIntent by request
                // code and intent target, not by extras, so the earlier request code is enough to
                // find the old alarm.
                alarmManager.cancel(PendingIntent.getBroadcast(activity, earlier.getRequestCode(),
                        new Intent(activity.getApplicationContext(), ReminderReceiver.class), PendingIntent.FLAG_ONE_SHOT));
            }

            // The new alarm gets a fresh random request code rather than reusing the old one.
            setAlarm(triggerTime, time, id);

            String reminderString = time + " " + activity.getResources().getString(R.string.reminder_on) + " " + date;
            reminderView.setVisibility(View.VISIBLE);
            reminderView.setText(reminderString);
            // The callback gets the same text the label shows.
            callback.onReminderSet(reminderString);
            Toast.makeText(activity, activity.getResources().getString(R.string.reminder_set_for) + " "
                    + reminderString, Toast.LENGTH_LONG).show();

            // Deleting and then adding keeps one row per noteId; that row holds the trigger time
            // and the request code a later call needs to cancel this alarm.
            repository.deleteReminder(noteId);
            repository.addReminder(new Reminder(noteId, "", title, time, date, triggerTime, id));

            Bundle bundle = new Bundle();
            bundle.putString("note_title", title);
            // Only the note title goes with the event.
            FirebaseAnalytics.getInstance(activity).logEvent("reminder_set", bundle);
        } else {
            // A time at or before now changes nothing.
            Toast.makeText(activity, activity.getResources().getString(R.string.reminder_cannot_be_in_the_past),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setAlarm(long triggerTime, String time, int id) {
        // The extras give ReminderReceiver the title, the time label, the id it uses for the
        // notification, and the note id.
        Intent intent = new Intent(activity.getApplicationContext(), ReminderReceiver.class);
        intent.putExtra("event", title);
        intent.putExtra("time", time);
        intent.putExtra("id", id);
        intent.putExtra("noteId", noteId);
        // Because id is the request code, each reminder's PendingIntent stays distinct from others
        // for the same receiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Without an AlarmManager nothing is scheduled, but setReminder still shows the label and
        // stores the row.
        if (alarmManager != null) {
            // RTC_WAKEUP counts in wall-clock time and wakes the device; set is not an exact
            // alarm, so the system may deliver it somewhat after triggerTime.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }
}
