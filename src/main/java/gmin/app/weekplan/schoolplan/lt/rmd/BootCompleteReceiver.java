package gmin.app.weekplan.schoolplan.lt.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import reminder.AlarmScheduler;

/**
 * Sets the day's alarms afresh after a reboot (alarms do not survive one) and on the midnight
 * refresh alarm that AlarmScheduler sets for the next day.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    // the action of AlarmScheduler's midnight refresh alarm
    static final String ACTION_MIDNIGHT_REFRESH = "u_dj53k022eke092gd5";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || ACTION_MIDNIGHT_REFRESH.equals(action))
            new AlarmScheduler().rescheduleAll(context.getApplicationContext());
    }
}
