/*
 * Persisted user state (vision state, rating and social flags, launch count, advice position) plus
 * the rules that pick an optional or exit prompt from it. Instances come from Load and are written
 * with Save under C.GENERAL_KEY, so changes made through the chaining setters last only once Save
 * is called. getOptionalAction also reads stored reminders and alarms and checks which eye-exam
 * apps are installed.
 */
package andrei.brusentcov.eye_exercises.logic;

import andrei.brusentcov.eye_exercises.logic.alarms.Alarms;
import andrei.brusentcov.eye_exercises.logic.reminders.Reminders;

import android.app.Activity;
import android.content.Context;

import java.util.Random;

public class GeneralInfo {

    /**
     * Codes returned by getOptionalAction and getExitAction.
     */
    public static final int ACTION_REMINDER = 0;
    public static final int ACTION_RATE = 1;
    public static final int ACTION_SOCIAL = 2;
    public static final int ACTION_ALARM = 3;
    public static final int ACTION_EYE_EXAM = 4;
    public static final int ACTION_BACK = 5;
    public static final int ACTION_NO_ADS = 6;

    /**
     * The only values SetVisionState accepts.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_MYOPIA = 1;
    public static final int STATE_HYPEROPIA = 2;

    public int VisionState;
    public boolean WasRated;
    public boolean SocialWasClicked;
    public int TimesUsed;
    public int AdviceIndex;


    /**
     * Optional actions
     * @return Action type
     */
    public int getOptionalAction(Context context, Random random) {

        //Remind
        boolean noReminders = Reminders.Load(context).Get().size() <= 0;
        // Checks go in a fixed order: reminder, then social, then alarm, then eye exam.
        // nextInt(100) < 70 passes for 70 of its 100 values, so each optional prompt that applies
        // is picked with a 70% chance, and a miss moves on to the next.
        if (noReminders && random.nextInt(100) < 70) {
            return GeneralInfo.ACTION_REMINDER;
        }

        //Social
        if (!SocialWasClicked && random.nextInt(100) < 70) {
            return GeneralInfo.ACTION_SOCIAL;
        }


        //Alarm
        boolean noAlarms = Alarms.Load(context).Get().size() <= 0;
        if (noAlarms && random.nextInt(100) < 70) {
            return GeneralInfo.ACTION_ALARM;
        }


        //Eye exam
        boolean eyeCheckIsInstalled = Helper.IsAppInstalled(C.EYE_EXAM_PRO_ID, context)
                || Helper.IsAppInstalled(C.EYE_EXAM_ID, context);

        if (!eyeCheckIsInstalled) {
            return GeneralInfo.ACTION_EYE_EXAM;
        }

        // Fallback when no earlier rule picks an action, even if social was already clicked.
        return GeneralInfo.ACTION_SOCIAL;
    }

    /**
     *Exit actions
     * @return Action type
     */
    public int getExitAction(Context context, Random random) {

        // A stored count of zero would divide by zero below.
        if (TimesUsed == 0) TimesUsed = 1;

        // Integer division makes the chance fall with use: 1 use gives 50, 4 uses give 20, and
        // from 41 uses on, 40 / TimesUsed is 0, so it stays at 10.
        int chanceToRate = 40 / TimesUsed + 10;

        if (!WasRated && random.nextInt(100) < chanceToRate) {
            return GeneralInfo.ACTION_RATE;
        }

        return GeneralInfo.ACTION_BACK;
    }

    public GeneralInfo SetSocialWasClicked() {
        SocialWasClicked = true;
        return this;
    }

    public GeneralInfo IncTimesUsed() {
        ++TimesUsed;
        return this;
    }

    public GeneralInfo SetWasRated() {
        WasRated = true;
        return this;
    }

    /**
     * Returns positions 0 to advicesLength - 1 in turn and wraps; with length 3 the results are 0,
     * 1, 2, 0. A length of 0 still returns 0.
     */
    public int NextAdviceIndex(int advicesLength) {
        if (AdviceIndex >= advicesLength) AdviceIndex = 0;
        ++AdviceIndex;
        return AdviceIndex - 1;
    }

    public GeneralInfo SetVisionState(int state) {
        // Values other than the three STATE_ constants leave VisionState as it was.
        if (state != STATE_NORMAL && state != STATE_HYPEROPIA && state != STATE_MYOPIA) return this;

        VisionState = state;
        return this;
    }

    public boolean IsMyopia() {
        return VisionState == STATE_MYOPIA;
    }

    public boolean IsHyperopia() {
        return VisionState == STATE_HYPEROPIA;
    }

    public void Save(Activity activity) {
        Helper.SaveObject(activity, this, C.PREFERENCES_NAME, C.GENERAL_KEY);
    }

    public static GeneralInfo Load(Context context) {
        // LoadObject is given a new GeneralInfo and the class; its result is cast back to
        // GeneralInfo.
        return (GeneralInfo) Helper.LoadObject(context, new GeneralInfo(), C.PREFERENCES_NAME, C.GENERAL_KEY, GeneralInfo.class);
    }
}
