/*
 * Runs the reminder edit screen: it binds day, time and comment preferences, fills them from a
 * ReminderInfo or with defaults, and GetInfo copies their values back. SetInfo must come before
 * onCreate to edit an existing reminder. GetInfo fills in and returns the object given to SetInfo.
 */
package andrei.brusentcov.eye_exercises.views;

import andrei.brusentcov.eye_exercises.R;
import andrei.brusentcov.eye_exercises.logic.reminders.ReminderInfo;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class ReminderPreferenceFragment extends PreferenceFragment {

	MultiSelectDayOfTheWeek DaysOfTheWeek;
	TimePreference Time;
	CommentPreference Comment;
	ReminderInfo info;

	public ReminderInfo GetInfo() {
		if (info == null) {
			info = new ReminderInfo();
		}

		// An ID of 0 marks a new reminder; it takes the current time in milliseconds as its ID.
		if (info.ID == 0) {
			info.ID = System.currentTimeMillis();
		}

		info.Hours = Time.GetHour();
		info.Minutes = Time.GetMinute();
		info.Comment = Comment.getText();

		// This is the preference's own array, not a copy, so later edits in that preference also
		// change this info.
		info.DaysOfTheWeek = DaysOfTheWeek.GetSelectedWeekDaysBoolean();
		info.IsTurnedOn = true;

		return info;
	}

	public void SetInfo(ReminderInfo i) {
		info = i;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_reminder);
		setHasOptionsMenu(true);
		initPreferences();
	}

	void initPreferences() {
		// Bindings
		DaysOfTheWeek = (MultiSelectDayOfTheWeek) findPreference("daysOfTheWeek");
		Comment = (CommentPreference) findPreference("comment");
		Time = (TimePreference) findPreference("time");

		// Set info
		if (info == null) {
			Comment.Reset();
			Time.Reset();
			DaysOfTheWeek.Reset();
		} else {
			Comment.Init(info);
			Time.Init(info);
			DaysOfTheWeek.Init(info);
		}
	}
}
