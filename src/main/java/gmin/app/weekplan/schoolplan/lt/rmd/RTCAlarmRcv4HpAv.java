package gmin.app.weekplan.schoolplan.lt.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import reminder.AlarmScheduler;

/**
 * Receives the schedule-entry alarms (action HAAT, set by AlarmScheduler and ServiceHpAv) and
 * handles whatever is due.
 */
public class RTCAlarmRcv4HpAv extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"HAAT".equals(intent.getAction()))
            return;
        new AlarmScheduler().checkDueAlarms(context.getApplicationContext());
    }
}
