/*
 * Keeps exact wake-up alarms for weekly schedule entries. On an HAAO or HACA intent, the worker
 * thread takes a wake lock and, on API 26 and later, goes foreground. scheduleAlarms then rebuilds
 * the static per-day lists from the database through rebuildDaySchedule and collectAlarms. It
 * walks forward from today over seven days and picks up to three entries that are still ahead. For
 * each one, setAlarm either schedules or cancels a broadcast to RTCAlarmRcv4HpAv. The wake lock
 * and the day lists are static, so every caller in the process shares them.
 */
package gmin.app.weekplan.schoolplan.lt.rmd;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.weekplan.schoolplan.lt.R;
import schedule.ScheduleAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import power.WakeLockHelper;

import app.schedule.ui.DateTimeFormats;
import app.schedule.ui.DbHelper;
import app.schedule.ui.QueryRow;
import app.schedule.ui.ScheduleQuery;

public class ServiceHpAv extends IntentService
	{
	/**
	 * Shared by the static acquire and release helpers and by onDestroy; set to null after each
	 * release made here.
	 */
	private static              PowerManager.WakeLock wakeLock = null;
	/**
	 * Seven lists indexed 0 = Sunday to 6 = Saturday, matching the day values set in
	 * rebuildDaySchedule; each list holds that weekday's alarms in the order collectAlarms
	 * appended them.
	 */
	static   ArrayList <ScheduleAlarm>              alarmsByDay[] = new ArrayList[] {new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
			new ArrayList<>(), new ArrayList<>(), new ArrayList<>()};


	/**
	 * Moves one time group into the day lists: times must have seven slots, and a null slot means
	 * that weekday has no entry at this hhmm.
	 */
	private static void collectAlarms(ScheduleAlarm[] times)
		{
		if (alarmsByDay==null) return;

		for (int d=0; d<=6; d++) if (times[d]!=null) alarmsByDay[d].add(times[d]);
		}


	public static String getLockTag() { return "wpst:lt:ALS643k92aC"; }


	private void createForegroundNotification()
		{
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			{
			String NOTIFICATION_CHANNEL_ID = getString(R.string.text_NC_ID_BgProcessing);
			String channelName = getString(R.string.text_NCname_BgProcessing);

			NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
			chan.setShowBadge(false);
			chan.setSound(null, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());

			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
			notificationManager.createNotificationChannel(chan);

			Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_ico);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
			Notification notification = notificationBuilder.setContentTitle(getString(R.string.app_name))
					.setAutoCancel(true).setPriority(Notification.PRIORITY_MIN)
					.setSmallIcon(R.drawable.stbar_bgtask).setLargeIcon(icon)
					.setSound(null, AudioManager.STREAM_NOTIFICATION)
					.setContentText(getString(R.string.text_dataPreparation).replace(":", ""))
					.build();
			// Both ServiceToDo and this class use notification id 108 and the same channel id.
			startForeground(108, notification);
			}
		}


	/**
	 * Hands the intent (action and extras) to this service. A copy goes, since callers change
	 * and send the same Intent again.
	 */
	public static void enqueueWork(final Context ctx, final Intent work)
		{
		ctx.startService(new Intent(work).setClass(ctx, ServiceHpAv.class));
		}


	public ServiceHpAv()
		{
		super("XTRHAV");
		}


	public static void scheduleAlarms(final Context ctx, final Intent src_intent)
		{
		int alarmType = -1;
		// Without an "at" extra the type stays -1, so rebuildDaySchedule leaves every day list
		// empty and no alarm is set or cancelled.
		if ((src_intent!=null) && (src_intent.hasExtra("at"))) alarmType= src_intent.getIntExtra("at", -1);

		//1. Rebuild the per-day alarm lists
		rebuildDaySchedule(ctx, alarmType);

		//2. Get the current week day index
		final Calendar now = Calendar.getInstance();
		final long tNow = now.getTimeInMillis();
		// Clock time packed as hhmm, e.g. 14:05 gives 1405, the same 24h format as the stored
		// alarm times.
		final int nowHourMinute = now.get(Calendar.HOUR_OF_DAY)*100+now.get(Calendar.MINUTE);
		int day = -1;
		// Finds today's 0..6 index; if dayOfWeekToIndex gives nothing in that range, the method
		// returns without touching any alarm.
		for (int d=0; d<=6; d++)
			{
			if (DateTimeFormats.dayOfWeekToIndex(now.get(Calendar.DAY_OF_WEEK))==d)
				{
				day = DateTimeFormats.dayOfWeekToIndex(now.get(Calendar.DAY_OF_WEEK));
				break;
				}
			}
		if (day==-1) return;

		//3. loop 7 days for nearest alarms
		//   set only 3 earliest future
		int cnt = 0;
		boolean isLoopNeeded = true;
		ScheduleAlarm alarms[] = new ScheduleAlarm[3];
		for (int p=0; p<3; p++) alarms[p] = null;
		// Visits today first, then the next days, wrapping from 6 to 0, so a start at 5 runs 5, 6,
		// 0, 1, 2, 3, 4; the walk ends once three alarms are chosen.
		for (int dayOffset = 0; dayOffset<7; dayOffset++)
			{
			if ((cnt>=3) || (!isLoopNeeded)) break;

			for (int p = 0; p<alarmsByDay[day].size(); p++)
				{
				int hrmin = alarmsByDay[day].get(p).hourMinute;
				long alarmMillis = DateTimeFormats.getTimeMillisForDay(hrmin, alarmsByDay[day].get(p).dayIndex);
				// An entry must be over 1 s ahead, and on today's pass (dayOffset == 0) its hhmm must
				// also be later than now.
				if ((hrmin!=-1) && (alarmMillis>System.currentTimeMillis()+1000))
					if (cnt<3)
						if (!((dayOffset==0) && (hrmin<=nowHourMinute)))
							{
							// Entries are taken in list order within a day, so the chosen ones are
							// the earliest only if each day's list is in time order.
							alarms[cnt] = alarmsByDay[day].get(p);
							cnt++;
							if (cnt>=3)
								{
								isLoopNeeded=false;
								break;
								}
							}
				}

			if (day<6) day = day+1;
			else day =0;
			}

		//4. set alarm for selected on day schedule times
		for (int p=0; p<3; p++) if (alarms[p]!=null) setAlarm(ctx, src_intent, alarms[p].scheduleId, alarms[p].profileId, alarms[p].hourMinute, alarms[p].dayIndex, alarmType);
		}


	/**
	 * Clears all seven lists; then, only for type 0 or 1, reads that type's rows and groups
	 * consecutive rows that share one hhmm. For each weekday the first enabled row in a group
	 * wins, and the group is flushed when the time changes and once more after the loop.
	 */
	private static void rebuildDaySchedule(final Context ctx, final int alarmType)
		{
		DbHelper dbh = new DbHelper(ctx);

		for (int d=0; d<=6; d++) alarmsByDay[d].clear();

		if ((alarmType!=1) && (alarmType!=0)) return;
		Calendar calndr = Calendar.getInstance();

		ScheduleAlarm times[] = new ScheduleAlarm[7];
		for (int d=0; d<7; d++) times[d] = null;

		int previousTime = -1;
		// Type 0 queries with 0 and type 1 with 1; the second argument is always 1.
		ArrayList<QueryRow> rows = ScheduleQuery.getSchedules((alarmType==0) ? 0 : 1, 1, ctx, dbh);
		for (QueryRow row : rows)
			{
			// For a first row whose time is not -1, this flushes an all-null array, which adds
			// nothing.
			if (previousTime!=row.getValues().getAsInteger(ctx.getString(R.string.tc_sch_rtcalarm_hrmin)))
				{
				collectAlarms(times);
				for (int d=0; d<7; d++) times[d] = null;
				}

			// Resets to Sunday for each row so that step d is weekday d, which keeps times[d] and
			// the stored day value equal.
			calndr.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

			for (int d=0; d<7; d++)
				{
				boolean on = false;
				int day = -1;
				switch (calndr.get(Calendar.DAY_OF_WEEK))
					{
					case Calendar.SUNDAY:
						day = 0;
						if (row.getValues().getAsInteger(ctx.getString(R.string.tc_sch_sun))==1) on = true; else on = false;
						break;

					case Calendar.MONDAY:
						day = 1;
						if (row.getValues().getAsInteger(ctx.getString(R.string.tc_sch_mon))==1) on = true; else on = false;
						break;

					case Calendar.TUESDAY:
						day = 2;
						if (row.getValues().getAsInteger(ctx.getString(R.string.tc_sch_tue))==1) on = true; else on = false;
						break;

					case Calendar.WEDNESDAY:
						day = 3;
						if (row.getValues().getAsInteger(ctx.getString(R.string.tc_sch_wed))==1) on = true; else on = false;
						break;

					case Calendar.THURSDAY:
						day = 4;
						if (row.getValues().getAsInteger(ctx.getString(R.string.tc_sch_thu))==1) on = true; else on = false;
						break;

					case Calendar.FRIDAY:
						day = 5;
						if (row.getValues().getAsInteger(ctx.getString(R.string.tc_sch_fri))==1) on = true; else on = false;
						break;

					case Calendar.SATURDAY:
						day = 6;
						if (row.getValues().getAsInteger(ctx.getString(R.string.tc_sch_sat))==1) on = true; else on = false;
						break;
					}

				// keep the first entry found for this day and time
				if ((on==true) && (times[d]==null))
					times[d] = new ScheduleAlarm(
						row.getId(),
						row.getValues().getAsLong(ctx.getString(R.string.tc_sch_profile_id)),
						day,
						row.getValues().getAsInteger(ctx.getString(R.string.tc_sch_rtcalarm_hrmin))/* hhmm in 24h fmt */ );

				calndr.add(Calendar.DATE, 1);
				}
			previousTime = row.getValues().getAsInteger(ctx.getString(R.string.tc_sch_rtcalarm_hrmin));
			}


		// The last group is flushed only when the final time is a valid hhmm in 0..2399; with no
		// rows, previousTime stays -1 and nothing is added.
		if ((previousTime>=0) && (previousTime<2400))
			{
			collectAlarms(times);
			for (int d=0; d<7; d++) times[d] = null;
			}

		for (int d=0; d<=6; d++)
			{
			for (int p=0; p<alarmsByDay[d].size(); p++)
				{
				}
			}
		}


	/**
	 * Releases and clears the shared lock; a lock that is no longer held stays in the field.
	 */
	public static void releaseWakeLock(final Context ctx)
		{
		if ((wakeLock!=null) && (wakeLock.isHeld()))
			{
			(new WakeLockHelper()).release(ctx, wakeLock);
			wakeLock = null;
			}
		}


	private static void setAlarm(final Context ctx, final Intent sourceIntent, final long scheduleId, final long profileId, final int hourMinute, final int dayIndex, final int alarmType)
		{
		AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intentToFire = new Intent(ctx, RTCAlarmRcv4HpAv.class);
		final long timeForAlarm = DateTimeFormats.getTimeMillisForDay(hourMinute, dayIndex);

		// Times within 100 ms of now are skipped in both set and cancel mode.
		if (timeForAlarm<=System.currentTimeMillis()+100) return;
		int[] hourAndMinute = DateTimeFormats.splitHourMinuteCode(hourMinute);
		// request code built from alarm type, day and time
		int id = alarmType*7*60*60*60 + dayIndex*60*60 + hourAndMinute[0]*60 +hourAndMinute[1];
		// The id is used as both the data URI and the request code, so a cancel rebuilds the same
		// PendingIntent as the earlier set. For example, type 1, day 2 at 07:30 gives 1*1512000 +
		// 2*3600 + 7*60 + 30 = 1519650.
		intentToFire.setData(Uri.parse("myalarms://"+id));
		intentToFire.putExtra("sid", new Long(scheduleId));
		intentToFire.putExtra("pid", new Long(profileId));
		intentToFire.putExtra("at", new Integer(alarmType));
		intentToFire.setAction("HAAT");
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
		// these.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Any action but HACA schedules; HACA cancels the alarm with the same id, so a cancel
		// reaches only the up to three entries scheduleAlarms picks at that moment.
		if (!sourceIntent.getAction().equals("HACA"))
			{
			new StringBuilder().append(" HPAV ").append(" Alarm_SET ");
			AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP, timeForAlarm, pendingIntent);
			}
		else
			{
			new StringBuilder().append(" HPAV ").append(" Alarm_CANCEL ");
			alarmManager.cancel(pendingIntent);
			}

		Date nextExactAlarmTime = new Date(timeForAlarm);
		nextExactAlarmTime.toString();
		}


	/**
	 * Takes a new lock only when none is held, so repeated calls keep a single lock.
	 */
	public static void acquireWakeLock(final Context ctx)
		{
		if ((wakeLock==null) || (!wakeLock.isHeld()))
			{
			wakeLock = (new WakeLockHelper()).acquire(ctx, ServiceHpAv.getLockTag());
			}
		}


	@Override
	public void onDestroy()
		{
		// Releases the shared lock if it is still held when the service is destroyed.
		if ((wakeLock!=null) && (wakeLock.isHeld()))
			{
			(new WakeLockHelper()).release(getApplicationContext(), wakeLock);
			wakeLock = null;
			}
		super.onDestroy();
		}


	@Override
	public void onHandleIntent(final Intent intent)
		{
		// Intents without an action are dropped before any lock or notification is taken.
		if (intent.getAction()==null) return;
		if (intent.getAction().isEmpty()) return;

		acquireWakeLock(getApplicationContext());
		createForegroundNotification();

		if (intent.getAction().equals("HAAO") || intent.getAction().equals("HACA"))
			{
			scheduleAlarms(getApplicationContext(), intent);
			}

		// The lock is held only while this one intent is handled.
		releaseWakeLock(getApplicationContext());
		}
	}
