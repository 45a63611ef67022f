/*
 * Lets the user pick a date and then a time for a note's reminder, then schedules a wake-up alarm
 * that broadcasts to ReminderReceiver and stores the reminder in the repository. setReminder opens
 * the date dialog. Its listener encodes the date as DDMMYYYY and opens a themed time dialog. That
 * dialog's listener builds the trigger time, replaces any earlier alarm and stored row for the
 * same title, and calls setAlarm. The note title given to the constructor is the key for lookup
 * and deletion, and it is also the alarm's event text.
 */
package com.dalrofen.note_ify.config;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.database.Repository;
import com.dalrofen.note_ify.database.entity.ReminderEntity;
import com.dalrofen.note_ify.receiver.ReminderReceiver;
import com.dalrofen.note_ify.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class Reminder {

    private Repository mRepository;
    /**
     * Accent colour name that picks the time dialog's theme; null or any unlisted name keeps the
     * default DialogTheme.
     */
    private String mSharedPrefAccentColor;
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Note title, used as the repository key for the reminder, as the stored row's title fields
     * and as the alarm's event extra.
     */
    private String mTitle;

    public Reminder(Repository repository, String sharedPrefAccentColor, Context context,
                    FirebaseAnalytics firebaseAnalytics, String title) {

        mRepository = repository;
        mSharedPrefAccentColor = sharedPrefAccentColor;
        mContext = context;
        mFirebaseAnalytics = firebaseAnalytics;
        mTitle = title;
    }

    //region DATE AND TIME

    public void setReminder() {

        // Get current date
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Open date picker
        DatePickerDialog datePicker = new DatePickerDialog(mContext, datePickerListener, year, month, day);
        // The dialog opens on today's date, and the chosen date arrives in datePickerListener.
        datePicker.show();
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            String monthStr = Integer.toString(month + 1);
            String dateStr = Integer.toString(dayOfMonth);

            String date;
            // month is zero-based, so month < 9 means a one-digit month number; each one-digit
            // part gets a leading zero so date is always eight characters, e.g. 5 March 2024
            // (month 2) gives 05032024.
            if (month < 9 && dayOfMonth <= 9) {
                date = "0" + dateStr + "0" + monthStr + Integer.toString(year);
            } else if (dayOfMonth <= 9) {
                date = "0" + dateStr + monthStr + Integer.toString(year);
            } else if (month < 9) {
                date = dateStr + "0" + monthStr + Integer.toString(year);
            } else {
                date = dateStr + monthStr + Integer.toString(year);
            }

            Calendar date_time = Calendar.getInstance();

            int hour = date_time.get(Calendar.HOUR_OF_DAY);
            int minute = date_time.get(Calendar.MINUTE);

            int styleId = R.style.DialogTheme;

            // Only the five listed colour names change the theme; null skips the switch, which
            // would otherwise throw on a null string.
            if (mSharedPrefAccentColor != null) {
                switch (mSharedPrefAccentColor) {
                    case "blue":
                        styleId = R.style.DialogThemeBlue;
                        break;
                    case "red":
                        styleId = R.style.DialogThemeRed;
                        break;
                    case "yellow":
                        styleId = R.style.DialogThemeYellow;
                        break;
                    case "pink":
                        styleId = R.style.DialogThemePink;
                        break;
                    case "orange":
                        styleId = R.style.DialogThemeOrange;
                        break;
                }
            }

            // Open time picker
            TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, styleId, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hour, int min) {

                    // getInstance starts from the current moment, so its seconds remain in
                    // datetime, but datetime only feeds the two formatted texts below.
                    Calendar datetime = Calendar.getInstance();
                    datetime.set(Calendar.YEAR, year);
                    datetime.set(Calendar.MONTH, month);
                    datetime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    datetime.set(Calendar.HOUR_OF_DAY, hour);
                    datetime.set(Calendar.MINUTE, min);

                    datetime.setTimeZone(TimeZone.getDefault());

                    SimpleDateFormat simpleFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    String time = simpleFormat.format(datetime.getTime());

                    // DDMMYYYY --> uses 8 chars
                    String YEAR = date.substring(4, 8);
                    String MONTH = date.substring(2, 4);
                    String DAY = date.substring(0, 2);
                    String HOUR = time.substring(0, 2);
                    String MIN = time.substring(3, 5);

                    SimpleDateFormat formatForTextView = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String timeForTextView = formatForTextView.format(datetime.getTime());

                    // The parts join as YYYYMMDDHHmm, e.g. 5 March 2024 at 14:30 gives
                    // 202403051430, and Util.milliSeconds' result is compared with the current
                    // time below.
                    long milliSeconds = Util.milliSeconds(YEAR + MONTH + DAY + HOUR + MIN);

                    Random rand = new Random();
                    // nextInt(9000000) yields 0 to 8999999, so the id is always seven digits, from
                    // 1000000 to 9999999; it becomes both the alarm's request code and the stored
                    // row's request code.
                    int reminderId = rand.nextInt(9000000) + 1000000;

                    if (System.currentTimeMillis() < milliSeconds) {

                        // An earlier reminder's alarm for this title is cancelled before the new
                        // one is set.
                        ReminderEntity earlier = mRepository.searchRemindersById(mTitle);
                        AlarmManager alarmManager = (AlarmManager) mContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                        if (earlier != null && alarmManager != null) {
                            // PendingIntent matching ignores extras, so an Intent for the same
                            // receiver with the earlier row's request code refers to the alarm set
                            // for it.
                            alarmManager.cancel(PendingIntent.getBroadcast(mContext, earlier.getRequestCode(),
                                    new Intent(mContext.getApplicationContext(), ReminderReceiver.class), PendingIntent.FLAG_ONE_SHOT));
                        }
                        setAlarm(milliSeconds, mTitle, time, reminderId);
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.reminder_set_for) + " " + time + " "
                                + mContext.getResources().getString(R.string.reminder_on) + " " + timeForTextView, Toast.LENGTH_LONG).show();

                        // Store reminder
                        ReminderEntity reminderEntity = new ReminderEntity(mTitle, null, mTitle, time, timeForTextView, milliSeconds, reminderId);
                        // Deleting by title before inserting leaves a single stored reminder per
                        // note title.
                        mRepository.deleteReminderById(mTitle);
                        mRepository.insert(reminderEntity);

                        Bundle fire_bundle = new Bundle();
                        fire_bundle.putString("note_title", mTitle);
                        mFirebaseAnalytics.logEvent("reminder_set", fire_bundle);

                    } else {
                        // A chosen time at or before now schedules nothing, stores nothing and
                        // logs nothing.
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.reminder_cannot_be_in_the_past), Toast.LENGTH_LONG).show();
                    }
                }
            }, hour, minute, false);
            // The time dialog opens at the current hour and minute, and false selects the 12-hour
            // view.
            timePickerDialog.show();

        }
    };

    private void setAlarm(long milliseconds, String event, String timeStr, int id) {

        Intent intent = new Intent(mContext.getApplicationContext(), ReminderReceiver.class);
        intent.putExtra("event", event);
        intent.putExtra("time", timeStr);
        intent.putExtra("id", id);
        // Using the id as request code keeps each reminder's PendingIntent distinct, which lets
        // the cancel in onTimeSet reach just the earlier one; FLAG_ONE_SHOT lets it be sent only
        // once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) mContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // RTC_WAKEUP reads milliseconds as wall-clock time and wakes the device to deliver the
            // broadcast.
            alarmManager.set(AlarmManager.RTC_WAKEUP, milliseconds, pendingIntent);
        }
    }

    //endregion
}
