package andrei.brusentcov.eye_exercises.logic.alarms;

import andrei.brusentcov.eye_exercises.logic.reminders.ReminderInfo;

/**
 * A reminder that rings: its alarm-stream volume, its ringtone and whether it vibrates.
 */
public class AlarmInfo extends ReminderInfo {
    public int SoundVolume;
    public String RingtoneURI;
    public boolean IsVibrating;
}
