/*
 * A ringtone picker without a silent choice that keeps the chosen sound's URI in a field and shows
 * its title as the summary. It starts on the system default alarm sound. It can be set from an
 * AlarmInfo's stored URI string and updates itself whenever the picker saves a choice.
 */
package andrei.brusentcov.eye_exercises.views;

import andrei.brusentcov.eye_exercises.logic.alarms.AlarmInfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

public class MyRingtonePreference extends RingtonePreference {

	public MyRingtonePreference(Context context) {
		super(context);
		init(context);
	}

	public MyRingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyRingtonePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(21)
	public MyRingtonePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	void init(Context context) {
		Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		Ringtone defaultRingtone = RingtoneManager.getRingtone(context, defaultUri);
		ringtoneUri = defaultUri;
		setDefaultValue(defaultUri.toString());
		setShowSilent(false);
		// The summary shows the default sound's title until another ringtone is set.
		setSummary(defaultRingtone.getTitle(context));
	}

	/**
	 * Field initializers run after super() but before init, so this null does not overwrite the
	 * default that init sets.
	 */
	Uri ringtoneUri = null;

	public Uri GetRingtone() {
		return ringtoneUri;
	}

	public void Init(AlarmInfo alarmInfo) {
		// A null URI string keeps the current ringtone, which starts as the default.
		if (alarmInfo.RingtoneURI == null) {
			return;
		}

		SetRingtone(Uri.parse(alarmInfo.RingtoneURI));
	}

	public void SetRingtone(Uri uri) {
		ringtoneUri = uri;
		// Title lookup errors are swallowed: the URI is still updated, and the summary keeps its
		// old text.
		try {
			Context context = getContext();
			setSummary(RingtoneManager.getRingtone(context, uri).getTitle(context));
		} catch (Throwable ignored) {
		}
	}

	@Override
	protected void onSaveRingtone(Uri ringtoneUri) {
		super.onSaveRingtone(ringtoneUri);
		// Keeps the field and summary in step with whatever the picker just saved.
		SetRingtone(ringtoneUri);
	}
}
