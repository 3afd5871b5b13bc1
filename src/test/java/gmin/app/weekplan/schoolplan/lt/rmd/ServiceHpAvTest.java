/*
 * Checks that ServiceHpAv.enqueueWork and ServiceToDo.enqueueWork start their service with the
 * given intent. It also checks that running a service with an open action (HAAO, TDAO) schedules
 * alarms, while the matching cancel action (HACA, TDCA) removes them. The run helper chains the
 * enqueue, the recorded service start and a synchronous IntentService run. Alarms are read back
 * from the AlarmManager shadow through their saved PendingIntent extras and trigger times.
 */
package gmin.app.weekplan.schoolplan.lt.rmd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.schedule.ui.AppConfigs;
import app.schedule.ui.DbHelper;
import reminder.AlarmSchedulerTest;

/** enqueueWork hands the intent on; the services set or cancel the next three alarms. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHpAvTest {

    /**
     * The field is initialised for each test instance, after the runner has set up the
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the intent through enqueueWork, then runs what the service was given. */
    private Intent run(boolean hpAv, Intent work) {
        if (hpAv) ServiceHpAv.enqueueWork(app, work);
        else ServiceToDo.enqueueWork(app, work);
        Intent started = shadowOf(app).getNextStartedService();
        // Only the intent the shadow recorded is run, so the service is tested with what it
        // actually received rather than with the caller's object.
        if (hpAv) Robolectric.buildIntentService(ServiceHpAv.class, started).create().handleIntent();
        else Robolectric.buildIntentService(ServiceToDo.class, started).create().handleIntent();
        return started;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void serviceHpAv_setsNextThreeEntryAlarms_andHacaCancelsThem() {
        new AppConfigs(app);
        DbHelper db = new DbHelper(app);
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        // The noon entry must yield three alarms, each a HAAT for this sid that triggers at hour
        // 12.
        long sid = AlarmSchedulerTest.addEntry(app, db, "Maths", 0, 1, noon); // every weekday at 12:00

        Intent work = new Intent().setAction("HAAO").putExtra("at", 0);
        Intent started = run(true, work);
        assertEquals(ServiceHpAv.class.getName(), started.getComponent().getClassName());
        assertEquals("HAAO", started.getAction());
        assertEquals(3, alarms().getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            Intent fire = shadowOf(a.operation).getSavedIntent();
            assertEquals("HAAT", fire.getAction());
            assertEquals(sid, fire.getLongExtra("sid", -1));
            assertEquals(12, timeOf(a.triggerAtTime).get(Calendar.HOUR_OF_DAY));
        }

        // the caller changes and resends the same Intent: each service gets its own copy
        work.setAction("HACA");
        ServiceHpAv.enqueueWork(app, work);
        // Changing the action straight after enqueueing shows the recorded start kept HACA; the
        // service then clears all three alarms.
        work.setAction("HAAO");
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals("HACA", cancel.getAction());
        Robolectric.buildIntentService(ServiceHpAv.class, cancel).create().handleIntent();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void serviceToDo_setsReminderAlarms_andTdcaCancelsThem() {
        DbHelper db = new DbHelper(app);
        long now = System.currentTimeMillis();
        long a = AlarmSchedulerTest.addTodo(app, db, "Essay", now + 3600000L, 0);
        AlarmSchedulerTest.addTodo(app, db, "Soon", now + 5000L, 0); // within 15 s: no alarm
        // A time of -1 sets no reminder, and "Soon" falls inside the 15 s window, so only "Essay"
        // gets an alarm.
        AlarmSchedulerTest.addTodo(app, db, "None", -1, 0);

        run(false, new Intent().setAction("TDAO").putExtra("at", 2));
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm set = alarms().getScheduledAlarms().get(0);
        assertEquals(a, shadowOf(set.operation).getSavedIntent().getLongExtra("tid", -1));
        // The trigger time is checked to land on a whole minute, with seconds at 0.
        assertEquals(0, timeOf(set.triggerAtTime).get(Calendar.SECOND));

        run(false, new Intent().setAction("TDCA").putExtra("at", 2));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    /**
     * Turns an alarm's epoch-millisecond trigger into a local Calendar for the hour and second
     * checks.
     */
    private static Calendar timeOf(long ts) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ts);
        return c;
    }
}
