/*
 * Robolectric tests that make reminders through the editor screens, then check what is stored, the
 * rows on the main screen, the broadcasts set in AlarmManager and the notifications they post.
 * mainWithReminder taps Add, and fillAndSave drives the editor's preference dialogs through open,
 * ok and find before saving from the menu. scheduled sorts the shadow alarm manager's entries into
 * ReminderReceiver broadcasts with and without a reminder id, and notificationText reads what was
 * last posted. setClockTo moves the Robolectric clock to a known weekday so trigger times can be
 * checked, and the test that changes the default Locale puts it back in a finally block. The tests
 * call leave(main) before they count the alarms.
 */
package andrei.brusentcov.eye_exercises;

import static andrei.brusentcov.eye_exercises.ExerciseActivityTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.reminders.ReminderInfo;
import andrei.brusentcov.eye_exercises.logic.reminders.ReminderReceiver;
import andrei.brusentcov.eye_exercises.logic.reminders.Reminders;
import andrei.brusentcov.eye_exercises.logic.service.AlarmService;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Reminders (and, through the same screens, alarms) as a user makes, lists, switches and edits
 * them, and what fires.
 */
public class RemindersTest extends AppHarness {

    /**
     * The system alarm manager, read through its shadow to list the scheduled broadcasts.
     */
    final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Depth-first search: returns the root when it is of the type, otherwise the first match among
     * the children in order, or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the preference, as in the list, and returns the dialog it opens.
     */
    static AlertDialog open(PreferenceFragment fragment, String key) {
        // Every preference whose key matches is tapped through onItemClick at its position.
        for (int i = 0; i < fragment.getPreferenceScreen().getPreferenceCount(); i++) {
            if (fragment.getPreferenceScreen().getPreference(i).getKey().equals(key)) {
                fragment.getPreferenceScreen().onItemClick(null, null, i, 0);
            }
        }
        // Runs posted work so the dialog is showing before the latest dialog is fetched.
        idle(0);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Presses the positive button, then runs posted work so the dialog's listener takes effect.
     */
    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * In the editor: Monday and Wednesday only, the time, a comment; then Save.
     */
    static void fillAndSave(ActivityController<? extends android.app.Activity> editor, int hour, int minute, String comment) {
        // The editor hosts its preference fragment in android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) editor.get().getFragmentManager().findFragmentById(android.R.id.content);
        AlertDialog days = open(fragment, "daysOfTheWeek");
        // Index 0 is Monday; the saved result shows every day starts checked, so toggling items 1
        // and 3 to 6 leaves only Monday and Wednesday on.
        for (int day = 1; day < 7; day++) if (day != 2) shadowOf(days).clickOnItem(day);
        ok(days);

        AlertDialog time = open(fragment, "time");
        // The TimePicker is searched for inside the dialog's decor view.
        TimePicker picker = find(time.getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        ok(time);

        // The comment dialog is opened, its edit text filled, then the latest dialog confirmed.
        open(fragment, "comment");
        ((EditTextPreference) fragment.findPreference("comment")).getEditText().setText(comment);
        ok((AlertDialog) ShadowAlertDialog.getLatestDialog());

        // Saving from the menu; the editor finishing shows the save went through.
        shadowOf(editor.get()).clickMenuItem(R.id.action_save_reminder);
        assertTrue(editor.get().isFinishing());
    }

    /**
     * The main screen is paused and stopped while the editor is open, and restarted and resumed
     * once queued work has run, so it shows the new reminder.
     */
    ActivityController<? extends MainActivity> mainWithReminder() throws Exception {
        ActivityController<? extends MainActivity> main = startMain();
        click(main.get(), R.id.btnAddReminder);
        main.pause().stop();
        fillAndSave(follow(main.get(), NewReminderActivity.class), 8, 30, "Look away");
        idle(1);
        return main.restart().resume();
    }

    /**
     * With withId true, returns the broadcasts to ReminderReceiver that carry a reminder id; with
     * false, those without one.
     */
    List<ShadowAlarmManager.ScheduledAlarm> scheduled(boolean withId) {
        List<ShadowAlarmManager.ScheduledAlarm> result = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The intent is read back from the alarm's PendingIntent.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(ReminderReceiver.class.getName())
                    && intent.hasExtra(C.REMINDER_AND_ALARM_ID_KEY) == withId) result.add(alarm);
        }
        return result;
    }

    /**
     * Returns the text of the notification posted under ReminderReceiver.NOTIFICATION_ID; a later
     * post under that id replaces the earlier one.
     */
    String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(ReminderReceiver.NOTIFICATION_ID);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void reminderMadeInTheEditorIsListedScheduledOnItsDaysAndNotifies() throws Exception {
        // Monday 9:00 on the app's clock: Monday's 8:30 has passed, so it is next Monday's.
        setClockTo(Calendar.MONDAY, 9);
        ActivityController<? extends MainActivity> main = mainWithReminder();

        ReminderInfo saved = Reminders.Load(app).Get().get(0);
        assertEquals(1, Reminders.Load(app).Get().size());
        // The days array runs from Monday, so Monday and Wednesday are indices 0 and 2.
        assertArrayEquals(new boolean[] {true, false, true, false, false, false, false}, saved.DaysOfTheWeek);
        assertTrue(saved.IsTurnedOn);
        LinearLayout list = (LinearLayout) main.get().findViewById(R.id.llReminders);
        assertEquals(1, list.getChildCount());
        // Time is shown as two-digit hours and minutes.
        assertEquals("08:30", ((TextView) list.getChildAt(0).findViewById(R.id.txtTime)).getText().toString());
        assertEquals("Mon, Wed", ((TextView) list.getChildAt(0).findViewById(R.id.txtDaysOfTheWeek)).getText().toString());
        assertEquals("Look away", ((TextView) list.getChildAt(0).findViewById(R.id.txtComment)).getText().toString());

        leave(main);
        List<Integer> days = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled(true)) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
            // From Monday 9:00, next Monday's 8:30 is six days and 23.5 hours ahead, just under
            // the one-week bound.
            long ahead = alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis();
            assertTrue(ahead > 0 && ahead < 7 * 24 * 3600 * 1000L);
            days.add(at.get(Calendar.DAY_OF_WEEK));
            assertEquals(saved.ID, shadowOf(alarm.operation).getSavedIntent().getLongExtra(C.REMINDER_AND_ALARM_ID_KEY, -1));
        }
        // Alarm order is not fixed, so the weekdays are sorted before comparing; Calendar.MONDAY
        // is 2 and WEDNESDAY 4.
        days.sort(null);
        assertEquals(java.util.Arrays.asList(Calendar.MONDAY, Calendar.WEDNESDAY), days);

        // Sending the PendingIntent fires ReminderReceiver; running queued work lets it post the
        // notification.
        scheduled(true).get(0).operation.send();
        idle(1);
        assertEquals(app.getString(R.string.eye_exercises_time), notificationText());

        // The weekly reminder carries no id: it asks whether the user forgot.
        assertEquals(1, scheduled(false).size());
        scheduled(false).get(0).operation.send();
        idle(1);
        assertEquals(app.getString(R.string.did_you_forget_about_eye_exercises), notificationText());
    }

    @Test
    public void aReminderWithNoDaySetIsListedAndOpenedForEveryDay() throws Exception {
        ActivityController<? extends MainActivity> main = mainWithReminder();
        Reminders stored = Reminders.Load(app);
        // The day array is set to null straight in storage, bypassing the editor.
        stored.Get().get(0).DaysOfTheWeek = null;
        stored.Save(main.get());
        // Pausing and resuming makes the list show the stored change.
        main.pause().resume();

        String everyDay = "Mon, Tue, Wed, Thu, Fri, Sat, Sun";
        View row = ((LinearLayout) main.get().findViewById(R.id.llReminders)).getChildAt(0);
        assertEquals(everyDay, ((TextView) row.findViewById(R.id.txtDaysOfTheWeek)).getText().toString());
        row.performClick();
        NewReminderActivity editor = follow(main.get(), NewReminderActivity.class).get();
        PreferenceFragment fragment = (PreferenceFragment) editor.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(everyDay, fragment.findPreference("daysOfTheWeek").getSummary().toString());
    }

    @Test
    public void aSundayReminderIsSetForTheComingSundayWhereTheWeekStartsOnMonday() {
        // The default locale is saved here and restored in the finally block.
        Locale before = Locale.getDefault();
        // With Germany's locale the week starts on Monday, so Sunday is its last day; the trigger
        // must still be the coming Sunday.
        Locale.setDefault(Locale.GERMANY);
        try {
            setClockTo(Calendar.WEDNESDAY, 12);

            ReminderInfo sunday = new ReminderInfo();
            sunday.ID = 1;
            sunday.Hours = 8;
            sunday.IsTurnedOn = true;
            // Index 6 is Sunday.
            sunday.DaysOfTheWeek = new boolean[] {false, false, false, false, false, false, true};
            // Schedules straight from the ReminderInfo, without the editor.
            sunday.SetAlarm(alarmManager, app, ReminderReceiver.class);

            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(scheduled(true).get(0).getTriggerAtMs());
            assertEquals(Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
            long ahead = at.getTimeInMillis() - ShadowSystem.currentTimeMillis();
            assertTrue(ahead > 0 && ahead < 7 * 24 * 3600 * 1000L);
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Sets the app's clock to the coming weekday (today, if it is that day) at the given hour.
     */
    static void setClockTo(int weekday, int hour) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(ShadowSystem.currentTimeMillis());
        // Days to add are (target - today + 7) % 7: from Friday (6) to Monday (2) that is 3, and 0
        // when today is already the target.
        at.add(Calendar.DAY_OF_MONTH, (weekday - at.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        // Only the hour is set; minutes and seconds keep the current clock's values.
        at.set(Calendar.HOUR_OF_DAY, hour);
        SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
    }

    @Test
    public void bootSchedulesAgain() throws Exception {
        leave(mainWithReminder());
        // Every alarm is cancelled and the static AlarmService.reminders cleared, so the alarms
        // counted after the boot come from the service run below.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) alarmManager.cancel(alarm.operation);
        AlarmService.reminders = null;

        // Earlier service starts are cleared, so the next started service is the one the boot
        // broadcast caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(1);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // The IntentService is created and its work run at once through handleIntent.
        Robolectric.buildIntentService(AlarmService.class, service).create().handleIntent();
        // Two alarms again: Monday and Wednesday.
        assertEquals(2, scheduled(true).size());
    }

    @Test
    public void switchingAnItemOffCancelsItsBroadcasts() throws Exception {
        ActivityController<? extends MainActivity> main = mainWithReminder();
        leave(main);
        assertEquals(2, scheduled(true).size());
        main.resume();

        LinearLayout list = (LinearLayout) main.get().findViewById(R.id.llReminders);
        // Switching the row off cancels both broadcasts at once and stores IsTurnedOn false.
        list.getChildAt(0).findViewById(R.id.switchReminder).performClick();
        assertEquals(0, scheduled(true).size());
        assertFalse(Reminders.Load(app).Get().get(0).IsTurnedOn);

        // Leaving again does not set them back.
        leave(main);
        assertEquals(0, scheduled(true).size());
    }

    @Test
    public void tappingAnItemOpensItForEditing() throws Exception {
        ActivityController<? extends MainActivity> main = mainWithReminder();
        long id = Reminders.Load(app).Get().get(0).ID;
        ((LinearLayout) main.get().findViewById(R.id.llReminders)).getChildAt(0).performClick();
        Intent intent = started(main.get(), NewReminderActivity.class);
        // The row's tap passes the reminder's id to the editor.
        assertEquals(id, intent.getLongExtra(C.REMINDER_AND_ALARM_ID_KEY, -1));

        // An editor built from that intent shows the stored time, days and comment.
        ActivityController<NewReminderActivity> editor = Robolectric.buildActivity(NewReminderActivity.class, intent).setup();
        PreferenceFragment fragment = (PreferenceFragment) editor.get().getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("08:30", fragment.findPreference("time").getSummary().toString());
        assertEquals("Mon, Wed", fragment.findPreference("daysOfTheWeek").getSummary().toString());
        assertEquals("Look away", ((EditTextPreference) fragment.findPreference("comment")).getText());

        // Saving under the same id replaces the reminder: still one entry, now at 09:05.
        fillAndSave(editor, 9, 5, "Blink");
        List<ReminderInfo> reminders = Reminders.Load(app).Get();
        assertEquals(1, reminders.size());
        assertEquals(id, reminders.get(0).ID);
        assertEquals("09:05", reminders.get(0).GetTimePresentation());
    }
}
