package andrei.brusentcov.eye_exercises.logic.reminders;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * A stored list of reminders or alarms, as ReminderArrayAdapter shows and switches them.
 */
public interface IReminders<T extends ReminderInfo> {
    ArrayList<T> Get();

    boolean UpdateIsTurnedOn(Context context, long id, boolean isTurnedOn);

    void Save(Activity context);
}
