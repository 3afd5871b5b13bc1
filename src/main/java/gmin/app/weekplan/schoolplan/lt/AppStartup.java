package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;

import app.schedule.ui.AppConfigs;
import reminder.AlarmScheduler;

/**
 * Work done once when the main screen is created: sets today's alarms afresh.
 */
public class AppStartup {

    public static void run(Activity activity) {
        // The settings (run state) must exist before the scheduler reads them; on a first start
        // MainActivity creates them only after this call.
        new AppConfigs(activity);
        new AlarmScheduler().rescheduleAll(activity.getApplicationContext());
    }
}
