/*
 * Static helpers with no shared state, each working only on its arguments and on system services
 * fetched from the given Context. They cover screen-size checks, time formatting, vibration,
 * reminder list lookup and ordered insertion, alarm scheduling and cancellation through
 * AlarmManager, Gson persistence in SharedPreferences, opening store links or apps, window wake
 * flags, and mapping exercise types to the time of day and to indexes. Reminder lists arrive as
 * ArrayList<?> and each element is cast to ReminderInfo, so a list holding any other type fails
 * with ClassCastException.
 */
package andrei.brusentcov.eye_exercises.logic;

import andrei.brusentcov.eye_exercises.logic.alarms.AlarmInfo;
import andrei.brusentcov.eye_exercises.logic.alarms.AlarmReceiver;
import andrei.brusentcov.eye_exercises.logic.reminders.ReminderInfo;
import andrei.brusentcov.eye_exercises.logic.reminders.ReminderReceiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

public class Helper
{
	public static void DisallowLanscapeForPhones(Activity activity)
	{
		// Phones are locked to portrait; tablets keep whatever orientation the activity already
		// requested.
		if(!isTablet(activity))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Estimates the diagonal in inches from pixels divided by dots per inch on each axis:
	 * 1080x1920 at 400 dpi gives 2.7 and 4.8 inches, about 5.51 diagonal, so not a tablet. A
	 * diagonal of 6.0 or more counts as a tablet, and any exception yields false.
	 */
	public static boolean isTablet(Context context) 
	{	
	    boolean xlarge = false;
	    
	    try
	    {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			float d = (float)metrics.widthPixels/metrics.xdpi;
			float e = (float)metrics.heightPixels/metrics.ydpi;
		    double screenDiagonal = Math.sqrt(Math.pow(d, 2) +Math.pow(e, 2));
		    xlarge = screenDiagonal >= 6.0;	    	
	    }
	    catch(Throwable ignored)
	    {};	    
	    
	    return xlarge;
	}
	
	 /**
	  * Zero-pads hours and minutes to two digits: 125 gives "02:05". With no full hour the hour
	  * part is dropped unless att_00 is true, so 45 gives "45" or "00:45". Negative input gives an
	  * empty string, and hours are not capped, so 6000 gives "100:00".
	  */
	 public static String getTimeString(int minutes, boolean att_00)
	 {
		 if(minutes < 0) return "";
		 
		 int duration_hours = minutes / 60;
		 int duration_minutes = minutes % 60;

		String sHours = (duration_hours < 10 ? "0"+ duration_hours : Integer.toString(duration_hours));
		String sMinues = (duration_minutes < 10 ? "0"+ duration_minutes : Integer.toString(duration_minutes));
		String sec = (att_00 ? "00:" : "");
		return (duration_hours != 0 ? (sHours + ":") : sec ) + sMinues;
	 }

	 
	 /**
	  * No range checks, only padding, so (7, 5) gives "07:05".
	  */
	 public static String getTimeString(int hoursOfDay, int minutes)
	 {
		 StringBuilder res = new StringBuilder();
		 
		 if(hoursOfDay < 10) res.append('0');
		 res.append(   Integer.toString(hoursOfDay)   );

		 res.append(':');
		 
		 if(minutes < 10) res.append('0');
		 res.append(   Integer.toString(minutes)   );		 

		 return res.toString();
	 }
	
	/**
	 * Any failure, including a null vibrator service, is ignored.
	 */
	public static void Vibrate(int duration_ms, Context context)
	{
		try
		{
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(duration_ms);
		}
		catch(Throwable ignored)
		{}
	}
	
	/**
	 * Returns the first element with a matching ID, or null when none matches or the list is
	 * empty.
	 */
	public static ReminderInfo FindReminderById(long id, ArrayList<?> where)
	{
		for(int i = 0; i < where.size(); i++)
			if(((ReminderInfo)where.get(i)).ID == id)
				return (ReminderInfo)where.get(i);
		
		return null;
	}		
	
	public static void ScheduleAllReminders(Context context, ArrayList<?> reminders, Class<? extends BroadcastReceiver> class_)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for(ReminderInfo reminder : (ArrayList<ReminderInfo>)reminders)
			reminder.SetAlarm(am, context, class_);
	}

	/**
	 * The fixed request code with FLAG_UPDATE_CURRENT makes repeated calls reuse one
	 * PendingIntent, so AlarmManager replaces the earlier alarm instead of adding another.
	 */
	public static void ScheduleWeekAfterUseReminder(Context context, Class<? extends BroadcastReceiver> class_) 
	{
		Intent intentAlarm = new Intent(context, class_);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.WEEK_OF_MONTH, 1);
	
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 331029344, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		SetAlarmExact(am, calendar, pi, false);
	}
	
	/**
	 * setAlarmClock is used on API 21+ only when requested, with pi also serving as the show
	 * intent; otherwise setExact on API 19+ and plain set below that, both as wall-clock wake-up
	 * alarms.
	 */
	public static void SetAlarmExact(AlarmManager am, Calendar calendar, PendingIntent pi, boolean use_setAlarmClock)
	{
		if(Build.VERSION.SDK_INT >= 21 && use_setAlarmClock)
			am.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pi), pi);
		else
			if(Build.VERSION.SDK_INT >= 19) 
				am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
			else
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}
	
	/**
	 * Drops reminders with the same ID, then inserts before the first reminder starting later in
	 * the day. A list ordered by that minute stays ordered, and an equal minute goes after the
	 * existing ones.
	 */
	public static void AddReminderToCollection(Object reminderInfo, ArrayList<?> destination)
	{
		ReminderInfo reminderToAdd = (ReminderInfo)reminderInfo;
		
		for(int i = 0; i < destination.size(); i++)
			if(((ReminderInfo)destination.get(i)).ID == reminderToAdd.ID)
					destination.remove(i);
		
		for(int i = 0; i < destination.size(); i++)
			if(((ReminderInfo)destination.get(i)).MinutesFromTheStartOfTheDay() 
				> 
				reminderToAdd.MinutesFromTheStartOfTheDay())
			{
				((ArrayList<Object>)destination).add(i,  reminderToAdd);
				return;
			}

		((ArrayList<Object>)destination).add(  reminderToAdd );
	}
	
	/**
	 * organise storing simple objects in SharedPreferences 
	 */
	public static void SaveObject(Activity activity, Object object, String p_name, String p_id)
	{
		// commit writes synchronously, so the JSON under p_id is stored before this returns.
		SharedPreferences prefs = activity.getSharedPreferences(p_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		Gson gson = new Gson();
		String serialized = gson.toJson(object);
		
		ed.putString(p_id, serialized);
		ed.commit();
	}
	
	/**
	 * def_obj is returned only when the key is absent; otherwise the stored JSON is parsed as
	 * class_.
	 */
	public static Object LoadObject(Context context, Object def_obj, String p_name, String p_id, Class<?> class_)
	{
		SharedPreferences prefs = context.getSharedPreferences(p_name, Context.MODE_PRIVATE);
		
		String serialized =	prefs.getString(p_id, null);
		
		if(serialized == null)
			return def_obj;
		
		Gson gson = new Gson();
		return gson.fromJson(serialized, class_);
	}
	
	/**
	 * False only for a null reminder. Turning off also cancels its broadcasts, using the alarm
	 * receiver only when the exact class is AlarmInfo; turning on just sets the flag and schedules
	 * nothing.
	 */
	public static boolean UpdateIsTurnedOn(Context context, boolean turn_on, ReminderInfo rem)
	{
		if(rem == null)
			return false;
		
		rem.IsTurnedOn = turn_on;
		if(!turn_on)
			CancelReminder(context, rem.getClass().equals(AlarmInfo.class), rem);
		
		return true;
	}
	
	public static boolean IsAppInstalled(String packageName, Context con)
	{
	    PackageManager pm = con.getPackageManager();
	    try 
	    {
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        return true;
	    } 
	    catch (PackageManager.NameNotFoundException e) 
	    {
	        return false;
	    }
	}
	
	/**
	 * The store app's scheme comes first, then the web page over HTTPS and HTTP.
	 */
	public static String[] getAppLinks(String app_package_name)
	{
		ArrayList<String> res = new ArrayList<String>();
		
		res.add("market://details?id=" + app_package_name); // android play store direct link
		res.add("https://play.google.com/store/apps/details?id=" + app_package_name);
		res.add("http://play.google.com/store/apps/details?id=" + app_package_name);
		
		return res.toArray(new String[0]);
	}	
	
	/**
	 * Returns null on success or the thrown exception, so callers can try a fallback.
	 */
	public static Throwable OpenLinkSafe(String link, Context con)
	{
		try
		{
			OpenLink(link, con);
			return null;
		}
		catch(Throwable ex)
		{
			return ex;
		}
	}
	
	public static void OpenLink(String link, Context con)
	{
		 Intent intent1 = new Intent();
		 intent1.setAction(Intent.ACTION_VIEW);
		 intent1.addCategory(Intent.CATEGORY_BROWSABLE);
		 intent1.setData(Uri.parse(link));
		 con.startActivity(intent1);	
	}

	/**
	 * A package without a launch intent yields null, and the resulting failure is ignored like any
	 * other.
	 */
	public static void OpenApp(Context con, String package_name)
	{
		try
		{
			con.startActivity(con.getPackageManager().getLaunchIntentForPackage(package_name));
		}
		catch(Throwable ignored)
		{}
	}
	
	/**
	 * Using the same value as mask turns these five flags on and leaves every other window flag
	 * unchanged.
	 */
	public static void SetWindowWakeFlags(Activity activity)
	{
	    Window wnd = activity.getWindow();
	    int needed_flags = 
	    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	    		|
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN
	    		|
	    		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
	    		|
	    		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	    	 	|
	    	 	WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
	    wnd.setFlags(needed_flags, needed_flags);    
	}

	/**
	 * Hours 5-11 are morning, 13-18 midday, and every other hour, including 12 and 0-4, evening. A
	 * midday hour Monday to Friday becomes Break, so 15:00 on Wednesday gives Break and on
	 * Saturday MidDay.
	 */
	public static ExerciseType GetInitialExerciseType()
	{
	    Calendar c = Calendar.getInstance();

	    int currentHour24hr = c.get(Calendar.HOUR_OF_DAY);
	    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

	    boolean morning = currentHour24hr > 4 && currentHour24hr < 12;
	    boolean midday = currentHour24hr > 12 && currentHour24hr < 19;
	    // Computed before midday is cleared below, so the office case does not count as evening.
	    boolean evening = !morning && !midday;
	    
	    boolean working_day = dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.FRIDAY;
	    boolean in_office = working_day && midday;
	    if(in_office)
	    	midday = false;
	    

	    
		if(evening)
			return ExerciseType.Evening;
	 
		if(morning)
			return ExerciseType.Morning;	

		if(midday)
			return ExerciseType.MidDay;
		
		if(in_office)
			return ExerciseType.Break;
		
		return ExerciseType.Evening;
	}

	/**
	 * Matches IndexToExerciseType, so the two round-trip for all four types.
	 */
	public static int ExerciseTypeToIndex(ExerciseType exerciseType)
	{
		switch(exerciseType)
		{
			case Morning:
				return 0;
			case Evening:
				return 2;
			case MidDay:
				return 1;
			case Break:
				return 3;
			default:
				return 0;
		}
	}
	
	public static ExerciseType IndexToExerciseType(int selectedItemPosition)
	{
		switch(selectedItemPosition)
		{
			case 0:
				return ExerciseType.Morning;
			case 1:
				return ExerciseType.MidDay;
			case 2:
				return ExerciseType.Evening;
			case 3:
				return ExerciseType.Break;
			default:
				// Indexes outside 0-3 fall back to the type for the current time.
				return GetInitialExerciseType();
		}
	}

	public static void OpenAppLink(Context con, String package_name)
	{
		// Stops at the first link that opens without throwing; if all fail nothing happens.
		for(String link : getAppLinks(package_name))
		  if(OpenLinkSafe(link, con) == null)
		    return;
	}

	// -----------------------------------------------
	// you should cancel all alarms from new 
	// depending on past days of the week
	// -----------------------------------------------
	public static void CancelReminder(Context context, boolean isAlarm, ReminderInfo reminder)
	{
		// One PendingIntent per entry of C.DAYS_OF_THE_WEEK with request code GetIntID() plus that
		// entry; AlarmManager cancels only broadcasts whose request code and receiver class match.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		for(int day : C.DAYS_OF_THE_WEEK)
		{
			Intent intentAlarm = 
					new Intent(context.getApplicationContext(), isAlarm ? AlarmReceiver.class : ReminderReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 
					reminder.GetIntID() + day, 
					intentAlarm, 
					PendingIntent.FLAG_UPDATE_CURRENT);

			am.cancel(pendingIntent);
		}
	}
	
	// returns true if the current version of the application is PRO, false otherwise
	public static boolean IsProVersion(Context context) 
	{
		String appPackage = context.getPackageName();
		// A substring test on the package name decides pro status.
		return appPackage.contains("com.example.eye_exercises.pro");
	}	  
	  
}
