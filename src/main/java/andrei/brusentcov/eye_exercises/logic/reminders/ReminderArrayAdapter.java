/*
 * Adapts an IReminders list for a list view. Each row shows the time, the selected weekdays, the
 * comment and an on/off switch. Every call reads the list through Reminders.Get, so rows always
 * reflect its current contents. Flipping a switch updates that reminder's IsTurnedOn by ID and
 * saves the whole list at once.
 */
package andrei.brusentcov.eye_exercises.logic.reminders;

import andrei.brusentcov.eye_exercises.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class ReminderArrayAdapter<T extends ReminderInfo> extends BaseAdapter {
    final Activity Host;
    final IReminders<T> Reminders;

    final String[] DaysOfTheWeekShort;

    public ReminderArrayAdapter(Activity host, IReminders<T> reminders) {
        Host = host;
        Reminders = reminders;
        if (this.Reminders == null) throw new RuntimeException("reminders == null");
        // These short names are indexed in the same order as ReminderInfo.DaysOfTheWeek, Monday
        // first.
        this.DaysOfTheWeekShort = host.getResources().getStringArray(R.array.pref_days_of_the_week_short);
    }

    @Override
    public int getCount() {
        return Reminders.Get().size();
    }

    @Override
    public Object getItem(int position) {
        return Reminders.Get().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the reminder's own ID, not its position.
        return Reminders.Get().get(position).ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) Host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        View rowView = inflater.inflate(R.layout.reminders_list_item, parent, false);
        TextView txtTime = (TextView) rowView.findViewById(R.id.txtTime);
        TextView txtComment = (TextView) rowView.findViewById(R.id.txtComment);
        TextView txtDaysOfTheWeek = (TextView) rowView.findViewById(R.id.txtDaysOfTheWeek);
        Switch switchReminder = (Switch) rowView.findViewById(R.id.switchReminder);

        T info = Reminders.Get().get(position);

        txtTime.setText(info.GetTimePresentation());
        txtDaysOfTheWeek.setText(info.GetDaysPresentation(DaysOfTheWeekShort));
        // With a null comment, the text the layout defines is left as it is.
        if (info.Comment != null)
            txtComment.setText(info.Comment);
        switchReminder.setChecked(info.IsTurnedOn);
        // setChecked runs before the listener is attached, so binding a row does not trigger a
        // save. The listener holds the ID, not the position, so it still finds the right reminder
        // if the list order changes.
        switchReminder.setOnCheckedChangeListener(new OnCheckedChange(info.ID));

        return rowView;
    }

    class OnCheckedChange implements CompoundButton.OnCheckedChangeListener {
        final long InfoID;

        public OnCheckedChange(long infoID) {
            InfoID = infoID;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The state is changed in memory first, and then the whole collection is written to
            // preferences.
            Reminders.UpdateIsTurnedOn(Host, InfoID, isChecked);
            Reminders.Save(Host);
        }
    }
}
