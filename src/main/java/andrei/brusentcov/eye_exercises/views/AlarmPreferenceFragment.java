/*
 * Runs the alarm edit screen: it loads the alarm preference layout, binds six custom preferences
 * by key and fills them from an AlarmInfo or with defaults. GetInfo later copies their values back
 * into that AlarmInfo. SetInfo must be called before onCreate to edit an existing alarm, because
 * initPreferences reads info only once. GetInfo fills in and returns the same object given to
 * SetInfo, or a new one if none was given.
 */
package andrei.brusentcov.eye_exercises.views;

import andrei.brusentcov.eye_exercises.R;
import andrei.brusentcov.eye_exercises.logic.alarms.AlarmInfo;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

public class AlarmPreferenceFragment extends PreferenceFragment {

	MultiSelectDayOfTheWeek DaysOfTheWeek;
	TimePreference Time;
	CommentPreference Comment;
	CheckBoxPreference VibratePreference;
	MyRingtonePreference Ringtone;
	SoundSeekBarPreference SoundSeekBar;

	AlarmInfo info;

	public AlarmInfo GetInfo() {
		if (info == null) {
			info = new AlarmInfo();
		}

		// An ID of 0 marks a new alarm; it gets the current time in milliseconds, and later calls
		// keep that first value.
		if (info.ID == 0) {
			info.ID = System.currentTimeMillis();
		}

		info.Hours = Time.GetHour();
		info.Minutes = Time.GetMinute();
		info.Comment = Comment.getText();

		info.DaysOfTheWeek = DaysOfTheWeek.GetSelectedWeekDaysBoolean();
		// Saving always switches the alarm on, whatever state it was in before.
		info.IsTurnedOn = true;

		info.SoundVolume = SoundSeekBar.getVolumeValue();
		// The ringtone URI is kept as its string form.
		info.RingtoneURI = Ringtone.GetRingtone().toString();
		info.IsVibrating = VibratePreference.isChecked();

		return info;
	}

	public void SetInfo(AlarmInfo info) {
		this.info = info;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_alarm);
		setHasOptionsMenu(true);
		initPreferences();
	}

	void initPreferences() {
		// Bindings
		DaysOfTheWeek = (MultiSelectDayOfTheWeek) findPreference("daysOfTheWeek");
		Comment = (CommentPreference) findPreference("comment");
		Time = (TimePreference) findPreference("time");
		VibratePreference = (CheckBoxPreference) findPreference("vibration");
		Ringtone = (MyRingtonePreference) findPreference("ringtone");
		SoundSeekBar = (SoundSeekBarPreference) findPreference("sound_volume");

		// Set info
		if (info == null) {
			VibratePreference.setChecked(true);
			Comment.Reset();
			Time.Reset();
			DaysOfTheWeek.Reset();
		} else {
			VibratePreference.setChecked(info.IsVibrating);
			Comment.Init(info);
			Time.Init(info);
			DaysOfTheWeek.Init(info);
			Ringtone.Init(info);
			SoundSeekBar.Init(info);
		}
	}
}
