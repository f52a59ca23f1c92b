/*
 * Shared constants: intent extra keys, Monday-first weekday order, vibration durations, the
 * preferences file name and its keys, and package ids used for install checks.
 */
package andrei.brusentcov.eye_exercises.logic;

import java.util.Calendar;

public class C {
    public static final String ONE_EXERCISE_ID = "oneExerciseID";

    public static final String ALARM_ID_KEY = "com.example.eye_exercises.free.alarm_id";
    /**
     * Despite its name, it is the one key under which both reminder and alarm ids travel in
     * intents, as the alarm and editor screens show.
     */
    public static final String REMINDER_AND_ALARM_ID_KEY = "andrei.brusentcov.eye_exercises.free.reminder_id";
    public static final String TIME_KEY = "com.example.eye_exercises.free.time";
    public static final String EXERCISES_TYPE_KEY = "com.example.eye_exercises.free.exercises_type";
    public static final String IS_WEEKLY_SCHEDULED = "isWeekly";

    /**
     * Weekdays in Monday-to-Sunday order, not the Calendar numbering that starts with Sunday.
     */
    public static int[] DAYS_OF_THE_WEEK = new int[] {
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

    /**
     * Durations handed to Helper.Vibrate; the alarm screen uses the ordinary one when its handle
     * is grabbed.
     */
    public static final int ORDINARY_VIBRATION_DURATION = 100;
    public static final int SOFT_VIBRATION_DURATION = 25;
    public static final int HARD_VIBRATION_DURATION = 500;

    /**
     * GeneralInfo is stored in this preferences file under GENERAL_KEY through Helper.SaveObject
     * and Helper.LoadObject.
     */
    public static final String PREFERENCES_NAME = "eye_exercises.preferences";

    public static final String GENERAL_KEY = "generalInfo";

    public static final String REMINDERS_KEY = "reminders";

    public static final String ALARMS_KEY = "alarms";

    public static final String STATS_KEY = "stats";

    public static final String RETURN_ACTION = "return_action_id";

    public static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";

    public static final String EYE_EXAM_ID = "com.example.eyecheck.free";
    public static final String EYE_EXAM_PRO_ID = "com.example.eyecheck.pro";

    /**
     * Helper.IsAppInstalled checks this id to decide whether the free build shows ads.
     */
    public static final String PRO_VERSION_ID = "com.example.eye_exercises.pro";

    public static final String PRIVACY_POLICY_URL = "https://privacy.example/policy";

}
