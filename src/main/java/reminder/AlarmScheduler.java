/*
 * Turns today's schedule entries and pending to-do reminders into exact wake-up alarms, and
 * handles them once they are due. checkDueAlarms marks each due item fired and posts
 * notifications, switching on the alarm audio for HP entries and to-dos. It hands the last due AV
 * entry to a foreground service, then calls rescheduleAll. rescheduleAll cancels the previous
 * run's alarms and gives each upcoming item an index in time order, used as both request code and
 * data URI. It then adds a next-day refresh alarm and stores the count of indices used in
 * SharedPreferences, so the next run knows how many to cancel.
 */
package reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import gmin.app.weekplan.schoolplan.lt.R;
import gmin.app.weekplan.schoolplan.lt.rmd.AlarmAudioService;
import gmin.app.weekplan.schoolplan.lt.rmd.BootCompleteReceiver;
import gmin.app.weekplan.schoolplan.lt.rmd.RTCAlarmRcv4HpAv;
import gmin.app.weekplan.schoolplan.lt.rmd.RTCAlarmRcv4ToDo;
import gmin.app.weekplan.schoolplan.lt.rmd.ServiceAVtask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.schedule.ui.AppConfigs;
import app.schedule.ui.DateTimeFormats;
import app.schedule.ui.DbHelper;
import app.schedule.ui.QueryRow;
import app.schedule.ui.ScheduleQuery;
import app.schedule.ui.TodoRepo;

/**
 * Sets the alarms for today's schedule entries and for the to-do reminders, and handles them when they are due.
 * Alarm types: 0 - HP schedule entry, 1 - AV schedule entry, 2 - to-do reminder.
 */
public class AlarmScheduler {

    /**
     * One pending alarm. Instances sort by timestamp alone, so alarms at the same moment compare
     * equal and keep their list order under the stable List.sort.
     */
    class ScheduledAlarm implements Comparable<ScheduledAlarm>{

        public ScheduledAlarm(long dbId, long profileId, long ts, int rtcAlarmType) {
            this.dbId = dbId;
            this.profileId = profileId;
            this.timestamp = ts;
            this.alarmType = rtcAlarmType;
        }

        // record id in the schedule table or the to-do table, according to alarmType
        long dbId;
        // schedule profile id of the entry (-1 for a to-do)
        long profileId;
        // when to signal the alarm
        long timestamp;
        // 0 - HP alarm, 1 - AV alarm, 2 - to-do reminder alarm
        int alarmType;

        @Override
        public int compareTo(ScheduledAlarm alarm) {
            // Compares explicitly rather than returning a difference, which would overflow as an
            // int for timestamps far apart.
            if (this.timestamp < alarm.timestamp) {
                return -1;
            } else if (this.timestamp > alarm.timestamp) {
                return 1;
            } else
                return 0;
        }

        public long getDbId() { return dbId; }

        public long getProfileId() { return profileId; }

        public long getTimestamp() { return timestamp; }

        public int getAlarmType() { return alarmType; }

        @Override
        public String toString() {
            return "rmd_ts: " + timestamp + " rtcAlarmType: " + alarmType + "  dbID: "
            + dbId;
        }
    }

    // alarms closer than this to now (ms) are not scheduled
    private static final long SCHEDULING_EARLIEST_ADVANCE = 25000;

    /**
     * Used by the sort lambda in rescheduleAll; it only delegates to compareTo.
     */
    private static int compareAlarms(ScheduledAlarm lhs, ScheduledAlarm rhs) {
        return lhs.compareTo(rhs);
    }

    /**
     * Types 0 and 1 build the same intent for the HP/AV receiver, and type 2 builds one for the
     * to-do receiver. idx is both the PendingIntent request code and the host of the data URI, so
     * alarms at different indices never overwrite each other. FLAG_UPDATE_CURRENT lets a new alarm
     * at an index already in use replace the old extras.
     */
    private void scheduleAlarm(
        Context context, ScheduledAlarm alarm, int idx, boolean rescheuleNotAddToSchedulingList
    ) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = null;
        switch (alarm.getAlarmType()) {
            case 0: // HP alarm
                intent = new Intent(context, RTCAlarmRcv4HpAv.class);
                intent.setAction("HAAT");
                intent.putExtra("sid", alarm.getDbId());
                intent.putExtra("pid", alarm.getProfileId());
                break;
            case 1: // AV alarm
                intent = new Intent(context, RTCAlarmRcv4HpAv.class);
                intent.setAction("HAAT");
                intent.putExtra("sid", alarm.getDbId());
                intent.putExtra("pid", alarm.getProfileId());
                break;
            case 2: // to-do reminder
                intent = new Intent(context, RTCAlarmRcv4ToDo.class);
                intent.setAction("TDAT");
                intent.putExtra("tid", alarm.getDbId());
                break;
        }
        // PendingIntent matching ignores extras, so this per-index URI is what keeps the intents
        // apart; cancelAlarm rebuilds the same URI.
        intent.setData(Uri.parse("myalarms://" + idx));
        intent.putExtra("at", alarm.getAlarmType());
        PendingIntent pintent = PendingIntent.getBroadcast(
            context, idx, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String atName = "";
        switch (alarm.getAlarmType()) {
            case 0: // HP alarm
                atName = "HP ";
                break;
            case 1: // AV alarm
                atName = "AV ";
                break;
            case 2: // to-do reminder
                atName = "TD ";
                break;
        }

        // If an alarm with a matching PendingIntent is already set, it is replaced, so
        // rescheduling one index moves that alarm rather than adding a second one.
        androidx.core.app.AlarmManagerCompat.setExact(am, AlarmManager.RTC_WAKEUP, alarm.getTimestamp(), pintent);

    }

    /**
     * Sets an alarm for 00:00:12 of the next day, delivered to BootCompleteReceiver.
     */
    private void scheduleMidnightRefresh(Context context, int lastidx) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = null;
        intent = new Intent(context, BootCompleteReceiver.class);
        intent.setAction("u_dj53k022eke092gd5");
        // lastidx is one past the last item index, so this alarm does not collide with them;
        // cancelAlarm type 3 finds it by the same index.
        intent.setData(Uri.parse("myalarms://" + lastidx));
        PendingIntent pintent = PendingIntent.getBroadcast(
            context, lastidx, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Example: called at 14:30:05 on day D, the fields first give day D at 00:00:12, and
        // adding one day gives D+1 at 00:00:12. Milliseconds keep their current value.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        androidx.core.app.AlarmManagerCompat.setExact(am, AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);

    }

    /**
     * Posts the notification of a due schedule entry or to-do reminder; a to-do that is already done gets none.
     */
    private void notifyAlarm(Context context, DbHelper dbhelper, long dbId, int alarmType, int requestCode) {

        String ncId = "";

        ContentValues data = null;
        String nameColumn = "";
        String notificationText = "";

        // The type picks the table to load and the column that supplies the notification text.
        switch (alarmType) {
            case 0: // HP alarm
                data = ScheduleQuery.getById(dbId, context, dbhelper);
                nameColumn = context.getString(R.string.tc_sch_name);
                break;
            case 1: // AV alarm
                data = ScheduleQuery.getById(dbId, context, dbhelper);
                nameColumn = context.getString(R.string.tc_sch_name);
                break;
            case 2: // to-do reminder
                data = TodoRepo.getEntry(dbId, context, dbhelper);
                nameColumn = context.getString(R.string.tc_td_name);
                int isDone = data.getAsInteger(context.getString(R.string.tc_td_isdone)).intValue();
                if (isDone == 1)
                    return;
                break;
            default:
                // unknown type: notify with an empty text
                break;
        }
        // When no row was loaded, the text stays the empty string it started with.
        if (data != null) {
            notificationText = data.getAsString(nameColumn);
        }
        ncId = context.getString(R.string.text_NC_ID_Notifications_stbar);
        final String ncName = context.getString(R.string.text_NCname_Notifications_stbar);
        // requestCode becomes the notification id, so a later notification with the same id
        // replaces this one.
        NotificationHelper.postNotification(context, ncId, ncName, notificationText, requestCode, alarmType);

    }

    /**
     * Handles the schedule entries of today and the to-do reminders that are due, then reschedules the alarms.
     */
    public void checkDueAlarms(Context context) {
        Calendar calendar = Calendar.getInstance();
        int iDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        DbHelper dbhelper = new DbHelper(context);
        ContentValues data = new ContentValues();

        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // The run state is a bit mask: 0x01 allows HP entries and to-do reminders, and 0x02 allows
        // AV entries. A non-numeric stored value makes parseInt throw.
        int tempAppCfgRunState = Integer.parseInt(AppConfigs.getValue(context, dbhelper,
            context.getString(R.string.appCfg_appRunState)));
        // The settings store "1" (running) or "0": running sets both bits.
        if (tempAppCfgRunState == 1) tempAppCfgRunState = 0x03;

        sharedPref.getLong("pid", -1);
        sharedPref.getInt(context.getString(R.string.shPref_lastSetAlarmID), -1);

        String tc_hrmin = "";
        long prof_id = -1;
        // schedule entry and profile id of the due AV entry, if any
        long sch_id = -1;
        long sch_prof_id = -1;
        int isAudioVolume;
        // whether the alarm audio was switched on in this run
        boolean alarmAudioOn = false;

        // Only entries for today's day of week are read, and calendar keeps today's date, so each
        // entry's time is placed on today.
        List<QueryRow> sch4Today = ScheduleQuery.getForDayOfWeek(iDayOfWeek, context, dbhelper);
        // Gives each notification in this run its own id, counting from 0 across entries first and
        // then to-dos.
        int numToShow = 0;
        for (QueryRow row : sch4Today) {
            tc_hrmin = context.getString(R.string.tc_sch_rtcalarm_hrmin);
            prof_id = row.getValues().getAsLong(context.getString(R.string.tc_sch_profile_id));

            // Seconds are zeroed, but milliseconds keep their current value.
            int[] hrminv = DateTimeFormats.splitHourMinuteCode(row.getValues().getAsInteger(tc_hrmin));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, hrminv[0]);
            calendar.set(Calendar.MINUTE, hrminv[1]);

            // Example: an entry at 08:00 checked at 08:10 with last-fired time 0 is due. Once
            // marked, it stores about 08:10 as last-fired, which is after 08:00, so later checks
            // today skip it.
            long alarm_time = calendar.getTimeInMillis();

            long alarm_lastexec_time = row.getValues().getAsLong(
                context.getString(R.string.tc_sch_rtcalarm_lastfired_ts));

            // only entries whose time has passed and which have not fired since
            if (!(alarm_time <= System.currentTimeMillis() && alarm_time > alarm_lastexec_time)) {
                continue;
            }

            data.clear();

            isAudioVolume = row.getValues().getAsInteger(context.getString(R.string.tc_sch_is4audiovol));
            // An isAudioVolume of 0 marks an HP entry and any other value an AV entry, matching
            // alarm types 0 and 1 in rescheduleAll.
            if (isAudioVolume == 0) {
                // With bit 0x01 clear, a due HP entry is neither marked nor notified, so it
                // remains due for later checks today.
                if ((tempAppCfgRunState & 0x01) > 0) {
                    // mark as fired
                    data.put(
                        context.getString(R.string.tc_sch_is4audiovol),
                        row.getValues().getAsInteger(context.getString(R.string.tc_sch_is4audiovol)));
                    data.put(
                        context.getString(R.string.tc_sch_rtcalarm_lastfired_ts),
                        System.currentTimeMillis() + 0);
                    ScheduleQuery.update(row.getId(), data, context, dbhelper);
                    notifyAlarm(context, dbhelper, row.getId(), 0, numToShow++);
                    // toggleAlarmAudio with false switches the audio on, and the flag ensures this
                    // happens at most once per run, however many items are due.
                    if (!alarmAudioOn) {
                        toggleAlarmAudio(context, false);
                        alarmAudioOn = true;
                    }
                }
            } else if ((tempAppCfgRunState & 0x02) > 0) {
                // mark as fired
                data.put(
                    context.getString(R.string.tc_sch_is4audiovol),
                    row.getValues().getAsInteger(context.getString(R.string.tc_sch_is4audiovol)));
                data.put(
                    context.getString(R.string.tc_sch_rtcalarm_lastfired_ts),
                    System.currentTimeMillis() + 0);
                ScheduleQuery.update(row.getId(), data, context, dbhelper);
                // Each due AV entry overwrites these ids, so only the last one in list order
                // reaches the service below; earlier ones are still marked fired.
                sch_id = row.getId();
                sch_prof_id = prof_id;
            }
        }

        // ContextCompat calls startForegroundService on Android 8.0 and later and startService
        // before that.
        if (sch_id != -1) {
            Intent i = new Intent(context, ServiceAVtask.class);
            i.putExtra("sid", sch_id);
            i.putExtra("pid", sch_prof_id);
            i.putExtra("at", 1);
            androidx.core.content.ContextCompat
                .startForegroundService(context, i);
        }

        // Each reminder uses the same due test as the entries: its time has passed and is later
        // than its last-fired time.
        List<QueryRow> todos = TodoRepo.getReminders(context, dbhelper, 0);
        for (QueryRow row : todos) {
            // to-do reminders are off: handle none, then close and reschedule as below
            if ((tempAppCfgRunState & 0x01) == 0) {
                break;
            }
            long rmd_ts = row.getValues().getAsLong(context.getString(R.string.tc_td_rmd_ts));
            long rmd_lastexec_time = row.getValues().getAsLong(context.getString(R.string.tc_td_rmd_lastfired_ts));
            Calendar myCal = Calendar.getInstance();
            myCal.setTimeInMillis(rmd_ts);
            if (rmd_ts <= System.currentTimeMillis() && rmd_ts > rmd_lastexec_time) {
                data.clear();
                // mark as fired
                data.put(
                    context.getString(R.string.tc_td_rmd_lastfired_ts), System.currentTimeMillis());
                TodoRepo.updateEntry(row.getId(), data, context, dbhelper);
                notifyAlarm(context, dbhelper, row.getId(), 2, numToShow++);
                if (!alarmAudioOn) {
                    toggleAlarmAudio(context, false);
                    alarmAudioOn = true;
                }
            }
        }

        // Closed before rescheduleAll, which opens its own DbHelper.
        dbhelper.close();
        // Runs after every check, so items just handled drop out because their times are past, and
        // the refresh alarm is set again.
        rescheduleAll(context);
    }

    /**
     * Cancels the alarms set before, sets one alarm per upcoming schedule entry of today and per upcoming
     * to-do reminder in time order, then the next day's refresh alarm.
     */
    public void rescheduleAll(Context context) {
        Calendar calendar = Calendar.getInstance();
        int iDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        DbHelper dbhelper = new DbHelper(context);

        ArrayList<ScheduledAlarm> rscheduling_list = new ArrayList<ScheduledAlarm>();

        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        sharedPref.getLong("pid", -1);
        // The number of indices the last run used, refresh alarm included; -1 means nothing has
        // been stored yet.
        int previousAlarmCount = sharedPref.getInt(
            context.getString(R.string.shPref_lastSetAlarmID), -1);

        // Example: if the last run set three item alarms plus the refresh, it stored 4, so indices
        // 0 to 3 are cancelled under each receiver here. Type 0 also covers type 1, whose intent
        // differs only in an extra.
        if (previousAlarmCount != -1) {
            // cancel the alarms set by the previous run
            for (int i = 0; i < previousAlarmCount; i++) {
                // cancel matches the request code together with the intent's action, data and
                // component, so each index is cancelled as an entry, a to-do and a refresh alarm.
                cancelAlarm(context, 0, i);
                cancelAlarm(context, 2, i);
                cancelAlarm(context, 3, i);
            }
        }

        // Decoded the same way as in checkDueAlarms.
        int tempAppCfgRunState = Integer.parseInt(AppConfigs.getValue(context, dbhelper,
            context.getString(R.string.appCfg_appRunState)));
        // The settings store "1" (running) or "0": running sets both bits.
        if (tempAppCfgRunState == 1) tempAppCfgRunState = 0x03;

        String tc_hrmin = "";
        long prof_id = -1;
        int isAudioVolume;
        List<QueryRow> sch4Today = ScheduleQuery.getForDayOfWeek(
            iDayOfWeek, context, dbhelper);
        for (QueryRow row : sch4Today) {

            prof_id = row.getValues().getAsLong(context.getString(R.string.tc_sch_profile_id));

            tc_hrmin = context.getString(R.string.tc_sch_rtcalarm_hrmin);

            int[] hrminArr = DateTimeFormats.splitHourMinuteCode(row.getValues().getAsInteger(tc_hrmin));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, hrminArr[0]);
            calendar.set(Calendar.MINUTE, hrminArr[1]);

            long alarm_time = calendar.getTimeInMillis();

            long alarm_time2future = alarm_time - System.currentTimeMillis();

            // This skips past items as well as near ones; for example, an entry due in 20 s is
            // left out and one due in 30 s is kept.
            if (alarm_time2future < SCHEDULING_EARLIEST_ADVANCE) {
                continue;
            }

            isAudioVolume = row.getValues().getAsInteger(context.getString(R.string.tc_sch_is4audiovol));

            // A cleared bit leaves the entry out, so no alarm is set for it.
            if (isAudioVolume == 0) {
                if ((tempAppCfgRunState & 0x01) > 0) {
                    rscheduling_list.add(new ScheduledAlarm(row.getId(), prof_id, alarm_time, 0));
                }

            } else {
                if ((tempAppCfgRunState & 0x02) > 0) {
                    rscheduling_list.add(new ScheduledAlarm(row.getId(), prof_id, alarm_time, 1));
                }
            }
        }

        List<QueryRow> todos = TodoRepo.getReminders(context, dbhelper, 1);
        for (QueryRow row : todos) {

            long rmd_ts = row.getValues().getAsLong(context.getString(R.string.tc_td_rmd_ts));
            long alarm_time2future = rmd_ts - System.currentTimeMillis();
            if (alarm_time2future < SCHEDULING_EARLIEST_ADVANCE) {
                continue;
            }

            // To-dos carry profile id -1 and are added without testing the run-state bits.
            rscheduling_list.add(new ScheduledAlarm(row.getId(), -1, rmd_ts, 2));
        }

        // Below Android 7.0 the list is not sorted and keeps entries before to-dos in query order,
        // so indices follow that order instead of time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            rscheduling_list.sort((lhs, rhs) -> compareAlarms(lhs, rhs));
        }

        // Indices start at 0 and grow by one per item with no gaps, which is what the cancel loop
        // of the next run relies on.
        int idx = 0;
        for (ScheduledAlarm alarm : rscheduling_list) {
            scheduleAlarm(context, alarm, idx, false);
            idx++;
        }

        // The refresh alarm takes the first free index, one past the last item.
        scheduleMidnightRefresh(context, idx);

        // Example: with two items, idx is 2, the refresh uses index 2, and 3 is stored, covering
        // every index used. commit writes synchronously.
        sharedPref.edit().putInt(context.getString(R.string.shPref_lastSetAlarmID), idx + 1).commit();

        dbhelper.close();

    }

    /**
     * With false, this enables AlarmAudioService, stores "alen" as true and starts the service;
     * with true, it does the reverse and stops the service. commit stores the flag before the
     * service call is made.
     */
    private void toggleAlarmAudio(Context context, boolean turnOFFMode) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();

        Intent audioServiceIntent = new Intent(context, AlarmAudioService.class);
        if (!turnOFFMode) { // is on
            AlarmAudioService.enable(context);
            edit.putBoolean("alen", true);

            edit.commit();
            context.startService(audioServiceIntent);

        } else {
            AlarmAudioService.disable(context);
            edit.putBoolean("alen", false);

            edit.commit();
            context.stopService(audioServiceIntent);
        }
    }

    /**
     * Builds the intent scheduleAlarm (types 0 to 2) or scheduleMidnightRefresh (type 3) uses for
     * the given index, minus the id extras, which play no part in matching.
     */
    private void cancelAlarm(Context context, int alType, int idx) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = null;
        // Type 3 selects the refresh receiver, which scheduleAlarm never uses.
        switch (alType) {
            case 0: // HP alarm
                intent = new Intent(context, RTCAlarmRcv4HpAv.class);
                intent.setAction("HAAT");
                break;
            case 1: // AV alarm
                intent = new Intent(context, RTCAlarmRcv4HpAv.class);
                intent.setAction("HAAT");
                break;
            case 2: // to-do reminder
                intent = new Intent(context, RTCAlarmRcv4ToDo.class);
                intent.setAction("TDAT");
                break;
            case 3: // midnight refresh
                intent = new Intent(context, BootCompleteReceiver.class);
                intent.setAction("u_dj53k022eke092gd5");
                break;
        }
        // Same URI and request code as at scheduling time, so the PendingIntent matches; the "at"
        // extra plays no part in matching.
        intent.setData(Uri.parse("myalarms://" + idx));
        intent.putExtra("at", alType);
        PendingIntent pintent = PendingIntent.getBroadcast(
            context, idx, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String atName = "";
        switch (alType) {
            case 0: // HP alarm
                atName = "HP ";
                break;
            case 1: // AV alarm
                atName = "AV ";
                break;
            case 2: // to-do reminder
                atName = "TD ";
                break;
        }

        // Cancelling removes only an alarm set with a matching PendingIntent; an index with none
        // set leaves other alarms untouched.
        alarmManager.cancel(pintent);

    }
}
