/*
 * Screen for creating or editing a reminder: it hosts a ReminderPreferenceFragment, fills it from
 * a stored ReminderInfo when the intent id finds one, and on the save menu item adds the
 * fragment's ReminderInfo to the loaded Reminders list and saves it. The fragment is made in
 * onCreate before it is shown, so the save handler depends on onCreate having run.
 */
package andrei.brusentcov.eye_exercises;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.reminders.ReminderInfo;
import andrei.brusentcov.eye_exercises.logic.reminders.Reminders;
import andrei.brusentcov.eye_exercises.views.ReminderPreferenceFragment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class NewReminderActivity extends AppCompatActivity {

    ReminderPreferenceFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        fragment = new ReminderPreferenceFragment();

        //if some reminder's id was passed
        //edit reminder
        //instead of creating new one
        long id = getIntent().getLongExtra(C.REMINDER_AND_ALARM_ID_KEY, -1);
        // With no id in the intent, FindById gets -1; the fragment is only preset when a reminder
        // comes back.
        ReminderInfo reminder = Reminders.Load(this).FindById(id);
        if (reminder != null) fragment.SetInfo(reminder);

        // The fragment replaces the activity's whole content area, so no layout file is set for
        // this screen.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
            actionBar.setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_save_reminder) {
            if (fragment != null) {
                ReminderInfo info = fragment.GetInfo();

                // Reminders are loaded again from storage at save time, then Add and Save write
                // the new or edited entry back.
                Reminders reminders = Reminders.Load(this);
                reminders.Add(info);
                reminders.Save(this);

                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_reminder, menu);
        // Returning true makes the inflated menu, with its save item, show.
        return true;
    }
}
