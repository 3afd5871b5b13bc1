package gmin.app.weekplan.schoolplan.lt.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import reminder.AlarmScheduler;

/**
 * Receives the to-do reminder alarms (action TDAT, set by AlarmScheduler and ServiceToDo) and
 * handles whatever is due.
 */
public class RTCAlarmRcv4ToDo extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"TDAT".equals(intent.getAction()))
            return;
        new AlarmScheduler().checkDueAlarms(context.getApplicationContext());
    }
}
