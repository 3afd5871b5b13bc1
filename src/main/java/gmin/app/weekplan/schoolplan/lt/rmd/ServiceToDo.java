/*
 * Keeps exact reminder alarms for to-do entries. On a TDAO or TDCA intent, the worker thread holds
 * a static wake lock and, on API 26 and later, goes foreground. scheduleTodoAlarms reads entries
 * from now onward and passes up to three reminder times to setTodoAlarm. setTodoAlarm then
 * schedules, or for TDCA cancels, a broadcast to RTCAlarmRcv4ToDo keyed by the entry id.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import power.WakeLockHelper;

import app.schedule.ui.DbHelper;
import app.schedule.ui.QueryRow;
import app.schedule.ui.TodoRepo;

public class ServiceToDo extends IntentService
	{
	/**
	 * Shared by the static helpers and onDestroy; set to null after each release made here.
	 */
	private static PowerManager.WakeLock wakeLock;


	public static String getLockTag() { return "wpst:lt:ALS643k91aB"; }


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
			startForeground(108, notification);
			}
		}


	/**
	 * Hands the intent (action and extras) to this service. A copy goes, since callers change
	 * and send the same Intent again.
	 */
	public static void enqueueWork(final Context ctx, final Intent work)
		{
		ctx.startService(new Intent(work).setClass(ctx, ServiceToDo.class));
		}


	public ServiceToDo()
		{
		super("XTRTD");
		}


	public static void scheduleTodoAlarms(final Context ctx, final Intent src_intent)
		{
		Calendar calndr = Calendar.getInstance();
		DbHelper dbh = new DbHelper(ctx);
		int cnt = 0;
		ArrayList<QueryRow> rows = TodoRepo.queryEntries(System.currentTimeMillis(), Long.MAX_VALUE, ctx, dbh, 1);
		for (QueryRow row : rows)
			{
			long alarm_ts = row.getValues().getAsLong(ctx.getString(R.string.tc_td_rmd_ts));

			// -1 marks an entry with no reminder; reminders 15 s or less ahead are skipped, so
			// they are neither set nor cancelled.
			if (alarm_ts==-1) continue;
			if (alarm_ts<=System.currentTimeMillis()+15000) continue;
			calndr.setTimeInMillis(alarm_ts);
			setTodoAlarm(ctx, src_intent, row.getId(), calndr.getTimeInMillis());
			cnt++;
			if (cnt>2) break;// at most 3 nearest reminders
			}
		// Reached after a break as well, so the helper is closed on every normal exit.
		dbh.close();
		}


	public static void releaseWakeLock(final Context ctx)
		{
		if ((wakeLock!=null) && (wakeLock.isHeld()))
			{
			(new WakeLockHelper()).release(ctx, wakeLock);
			wakeLock = null;
			}
		}


	private static void setTodoAlarm(final Context ctx, final Intent source, final long todoId, final long ts)
		{
		AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intentToFire = new Intent(ctx, RTCAlarmRcv4ToDo.class);
		final Calendar calndr = Calendar.getInstance();
		calndr.setTimeInMillis(ts);
		// Dropping the seconds puts the trigger at the start of the stored minute, up to 59 s
		// before the stored time.
		calndr.set(Calendar.SECOND, 0);
		final long alarmTime = calndr.getTimeInMillis();
		// The request code and URI come from the id modulo Integer.MAX_VALUE; e.g. id 2147483650
		// gives 3, the same code as id 3.
		int id = (int) (todoId%Integer.MAX_VALUE);
		intentToFire.setData(Uri.parse("myalarms://"+id));
		intentToFire.putExtra("tid", new Long(todoId));
		intentToFire.putExtra("at", new Integer(2));
		intentToFire.setAction("TDAT");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Any action but TDCA schedules; TDCA cancels the PendingIntent with the same request
		// code, action and data.
		if (!source.getAction().equals("TDCA"))
			{
			new StringBuilder().append(" TD ").append(" Alarm_SET ");
			AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
			}
		else
			{
			new StringBuilder().append(" TD ").append(" Alarm_CANCEL ");
			alarmManager.cancel(pendingIntent);
			}

		Date nextExactAlarmTime = new Date(alarmTime);
		nextExactAlarmTime.toString();
		}


	public static void acquireWakeLock(final Context ctx)
		{
		// Takes a new lock only when none is held, so repeated calls keep a single lock.
		if ((wakeLock==null) || (!wakeLock.isHeld()))
			{
			wakeLock = (new WakeLockHelper()).acquire(ctx, getLockTag());
			}
		}


	@Override
	public void onDestroy()
		{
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

		if (intent.getAction().equals("TDAO") || intent.getAction().equals("TDCA"))
			{
			scheduleTodoAlarms(getApplicationContext(), intent);
			}

		releaseWakeLock(getApplicationContext());
		}
	}
