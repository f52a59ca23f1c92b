/*
 * Keeps an hour and minute and edits them in a dialog. Callers seed the time with Reset or Init,
 * which also set the summary. Opening the dialog builds a TimePicker in the device's 12- or
 * 24-hour style and loads the held time into it. Closing copies the picker's time back only on a
 * positive result, and GetHour and GetMinute read the held values.
 */
package andrei.brusentcov.eye_exercises.views;

import andrei.brusentcov.eye_exercises.logic.Helper;
import andrei.brusentcov.eye_exercises.logic.reminders.ReminderInfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time of day picked in a dialog with a TimePicker. The summary always shows the chosen time.
 */
public class TimePreference extends DialogPreference {

	@TargetApi(21)
	public TimePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public TimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimePreference(Context context) {
		super(context);
	}

	/**
	 * Both are 0 until Reset or Init runs, so an unseeded preference opens the picker at 00:00 and
	 * has no summary.
	 */
	int hour;
	int minute;
	/**
	 * Replaced in each onCreateDialogView; onBindDialogView and onDialogClosed use the one made
	 * for the open dialog.
	 */
	TimePicker picker;

	public int GetHour() {
		return hour;
	}

	public int GetMinute() {
		return minute;
	}

	/**
	 * A new entry starts at the time now.
	 */
	public void Reset() {
		Calendar now = Calendar.getInstance();
		SetTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	public void Init(ReminderInfo reminderInfo) {
		SetTime(reminderInfo.Hours, reminderInfo.Minutes);
	}

	/**
	 * Reset, Init and the OK path all pass through here, so the summary never lags the held time.
	 */
	void SetTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
		setSummary(Helper.getTimeString(hour, minute));
	}

	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		return picker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	/**
	 * Only OK keeps the picked time; Cancel leaves the earlier one.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			SetTime(picker.getCurrentHour(), picker.getCurrentMinute());
		}
	}
}
