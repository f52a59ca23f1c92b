/*
 * An editable text preference for a reminder's comment whose summary always shows the current
 * text. Every listener set on it, including the null one set during construction, is wrapped. The
 * wrapper updates the summary before handing the change to the outer listener, if there is one.
 */
package andrei.brusentcov.eye_exercises.views;

import andrei.brusentcov.eye_exercises.logic.reminders.ReminderInfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class CommentPreference extends EditTextPreference {

	@TargetApi(21)
	public CommentPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@TargetApi(21)
	public CommentPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CommentPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommentPreference(Context context) {
		super(context);
		init();
	}

	/**
	 * Wrapping here means no caller can skip the summary update; a null listener still gets a
	 * wrapper.
	 */
	@Override
	public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
		super.setOnPreferenceChangeListener(new OnPreferenceChangeListenerWrap(onPreferenceChangeListener));
	}

	public void Reset() {
		setText("");
		setSummary("");
	}

	/**
	 * A null comment leaves the current text and summary as they are, rather than clearing them.
	 */
	public void Init(ReminderInfo reminderInfo) {
		if (reminderInfo.Comment == null) {
			return;
		}

		setText(reminderInfo.Comment);
		setSummary(reminderInfo.Comment);
	}

	/**
	 * Installs the wrapper with no outer listener, so the summary follows edits even when nobody
	 * else listens.
	 */
	void init() {
		setOnPreferenceChangeListener(null);
	}

	class OnPreferenceChangeListenerWrap implements OnPreferenceChangeListener {
		final OnPreferenceChangeListener listener;

		public OnPreferenceChangeListenerWrap(OnPreferenceChangeListener listener) {
			this.listener = listener;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object o) {
			// The summary changes before the outer listener runs, so it shows the new text even if
			// that listener returns false.
			setSummary((String) o);
			if (listener == null) {
				return true;
			}
			return listener.onPreferenceChange(preference, o);
		}
	}
}
