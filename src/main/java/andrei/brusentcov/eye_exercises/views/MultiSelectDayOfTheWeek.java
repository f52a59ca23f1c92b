/*
 * A multi-select list of weekdays that keeps a seven-slot boolean array in step with its selected
 * string set and shows the short names of the chosen days as its summary. Selected values are
 * matched against the long day names from resources. So slot i, entry i, long name i and short
 * name i must all mean the same day. Every listener set on it is wrapped, so the array and summary
 * update on each change.
 */
package andrei.brusentcov.eye_exercises.views;

import andrei.brusentcov.eye_exercises.R;
import andrei.brusentcov.eye_exercises.logic.reminders.ReminderInfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import java.util.HashSet;
import java.util.Set;

public class MultiSelectDayOfTheWeek extends MultiSelectListPreference {

	public MultiSelectDayOfTheWeek(Context context) {
		super(context);
		init(context);
	}

	public MultiSelectDayOfTheWeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(21)
	public MultiSelectDayOfTheWeek(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(21)
	public MultiSelectDayOfTheWeek(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * The getter returns this array itself, not a copy, so any info holding it sees later updates.
	 */
	boolean[] selectedWeekDaysBoolean = new boolean[7];
	String[] shortDays;
	String[] longDays;

	public boolean[] GetSelectedWeekDaysBoolean() {
		return selectedWeekDaysBoolean;
	}

	public void SetSelectedWeekDaysBoolean(boolean[] selectedWeekDaysBoolean) {
		this.selectedWeekDaysBoolean = selectedWeekDaysBoolean;
	}

	@Override
	public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
		super.setOnPreferenceChangeListener(new OnPreferenceChangeListenerWrap(onPreferenceChangeListener));
	}

	/**
	 * Selects every day: entry values are set to the entries themselves, all slots become true and
	 * the summary lists every short name.
	 */
	public void Reset() {
		CharSequence[] entries = getEntries();
		setEntryValues(entries);
		Set<String> values = new HashSet<>();

		for (CharSequence entry : entries) {
			String entryString = entry.toString();
			values.add(entryString);
		}

		for (int i = 0; i < selectedWeekDaysBoolean.length; i++) {
			selectedWeekDaysBoolean[i] = true;
		}

		setValues(values);
		updateSummary(values);
	}

	public void Init(ReminderInfo reminderInfo) {
		setOnPreferenceChangeListener(null);

		// A null day set means every day: all seven are selected.
		boolean[] daysBefore = reminderInfo.DaysOfTheWeek != null ? reminderInfo.DaysOfTheWeek
				: new boolean[] {true, true, true, true, true, true, true};
		SetSelectedWeekDaysBoolean(daysBefore);
		// This summary is replaced by the one updateSummary builds below from the same selection.
		setSummary(reminderInfo.GetDaysPresentation(shortDays));

		CharSequence[] entries = getEntries();
		final Set<String> values = new HashSet<>();

		for (int i = 0; i < selectedWeekDaysBoolean.length; i++) {
			if (selectedWeekDaysBoolean[i]) {
				// Assumes at least seven entries, in the same order as the array.
				values.add(entries[i].toString());
			}
		}

		setValues(values);
		updateSummary(values);
	}

	/**
	 * Rewrites every slot from the set. If only slots 0 and 2 match, the summary is shortDays[0] +
	 * ", " + shortDays[2]. The regex removes the trailing separator, and an empty selection gives
	 * an empty summary. After Init, these writes go into the info's own day array.
	 */
	void updateSummary(Set<String> values) {
		StringBuilder summary = new StringBuilder();
		for (int i = 0; i < longDays.length; i++) {
			if (values.contains(longDays[i])) {
				selectedWeekDaysBoolean[i] = true;
				summary.append(shortDays[i]);
				summary.append(", ");
			} else {
				selectedWeekDaysBoolean[i] = false;
			}
		}

		setSummary(summary.toString().replaceAll(", $", ""));
	}

	/**
	 * Day names are loaded during construction, before Init, Reset or updateSummary use them.
	 */
	void init(Context context) {
		setOnPreferenceChangeListener(null);
		final Resources resources = context.getResources();
		shortDays = resources.getStringArray(R.array.pref_days_of_the_week_short);
		longDays = resources.getStringArray(R.array.pref_days_of_the_week);
	}

	class OnPreferenceChangeListenerWrap implements OnPreferenceChangeListener {
		final OnPreferenceChangeListener listener;

		public OnPreferenceChangeListenerWrap(OnPreferenceChangeListener listener) {
			this.listener = listener;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object o) {
			// The framework passes the new set of selected values.
			Set<String> values = (Set<String>) o;
			// The array and summary update before the outer listener runs, even if that listener
			// rejects the change.
			updateSummary(values);
			if (listener == null) {
				return true;
			}
			return listener.onPreferenceChange(preference, o);
		}
	}
}
