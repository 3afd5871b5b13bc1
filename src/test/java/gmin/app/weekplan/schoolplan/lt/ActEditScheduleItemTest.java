/*
 * Drives ActEditScheduleItem from the main screen. The add button or a long click on a cell opens
 * it with request code 19392, the fields are filled in, and giveBack hands the editor's result to
 * the main screen so the grid reloads. Stored rows are read with entry and count from
 * ScheduleTestKit. Alarms are checked through the shadow AlarmManager after
 * ServiceHpAv.scheduleAlarms runs. The tests cover validation toasts, choosing a group,
 * audio-volume entries with their start-time alarm, editing and deleting behind a confirm dialog,
 * and the presets set when a long click hits an empty cell.
 */
package gmin.app.weekplan.schoolplan.lt;

import static gmin.app.weekplan.schoolplan.lt.ScheduleTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import app.schedule.ui.*;
import gmin.app.weekplan.schoolplan.lt.rmd.ServiceHpAv;

/** Adding, editing and deleting schedule entries from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ActEditScheduleItemTest {

    /**
     * Opens the time picker for the given button, sets the hour and minute pickers, confirms, and
     * returns the picked time to the editor. The minute picker counts five-minute steps, so 1
     * becomes :05 and 11 becomes :55, as the asserted values 805 and 755 show.
     */
    private static void pickTime(Activity ed, int btn, int h, int fiveMin) {
        ed.findViewById(btn).performClick();
        TimePickerDlgAct tp = follow(ed, TimePickerDlgAct.class, 12763);
        ((NumberPicker) tp.findViewById(R.id.hour_np)).setValue(h);
        ((NumberPicker) tp.findViewById(R.id.minute_np)).setValue(fiveMin);
        tp.findViewById(R.id.ok_btn).performClick();
        giveBack(ed, tp);
    }

    /**
     * Ticks a checkbox without a click; setChecked still notifies any change listener.
     */
    private static void tick(Activity ed, int id) { ((CheckBox) ed.findViewById(id)).setChecked(true); }

    @Test
    public void addEntryWithTimeWeekdayAndGroupShowsInGrid() throws Exception {
        long sport = addProfile("Sport", 0, 0xFF00AA00);
        shadowOf(ctx().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(ctx().getPackageName(), true);
        MainActivity main = startMain();
        main.findViewById(R.id.main_add_round_btn).performClick();
        ActEditScheduleItem ed = follow(main, ActEditScheduleItem.class, 19392);
        ((EditText) ed.findViewById(R.id.name_etv)).setText("Chess");
        pickTime(ed, R.id.time_btn, 8, 1);
        assertEquals("8:05", text(ed.findViewById(R.id.time_btn)));

        ed.findViewById(R.id.ok_btn).performClick(); // no weekday ticked
        // A validation failure shows the field's label with its colon replaced by " !".
        assertEquals(s(R.string.text_DaysC).replace(":", " !"), ShadowToast.getTextOfLatestToast());
        tick(ed, DAY_CBS[day(0)]);
        tick(ed, R.id.rmd_cb);
        pickTime(ed, R.id.rmd_time_btn, 9, 0); // reminder after the start
        ed.findViewById(R.id.ok_btn).performClick();
        assertEquals(s(R.string.text_Remind).replace(":", " !"), ShadowToast.getTextOfLatestToast());
        // Both rejected saves leave the table empty.
        assertEquals(0, count(0));

        // 7:55, five minutes before the 8:05 start, is accepted as a reminder time.
        pickTime(ed, R.id.rmd_time_btn, 7, 11);
        ((LinearLayout) ed.findViewById(R.id.vol_profile_btn_ll)).getChildAt(0).performClick();
        // With the group button pressed, the dialog lists the groups to choose from.
        LinearLayout groups = ShadowDialog.getLatestDialog().findViewById(R.id.profile_list_ll);
        assertEquals(2, groups.getChildCount()); // "Group", "Sport"; no audio profile
        // Picking Sport makes it the entry's profile, as the stored profile id confirms below.
        groups.getChildAt(1).performClick();
        idle();
        ed.findViewById(R.id.ok_btn).performClick();
        // The editor returns the new row's id in the id extra.
        long id = shadowOf(ed).getResultIntent().getLongExtra("id", -1);
        ContentValues row = entry(id);
        assertEquals("Chess", row.getAsString(s(R.string.tc_sch_name)));
        assertEquals(805, iv(row, R.string.tc_sch_hrmin));
        assertEquals(755, iv(row, R.string.tc_sch_rtcalarm_hrmin));
        assertEquals(sport, iv(row, R.string.tc_sch_profile_id));
        assertEquals(1, iv(row, DAY_COLS[day(0)]));

        giveBack(main, ed);
        assertEquals(id, ((ColorSwatchButton) row(main, 0).getChildAt(0)).getDbID());
    }

    /** An alarm is set for entry sid at hhmm (today's or a next weekday's), handing on its profile. */
    private static void assertAlarmAt(long sid, int hhmm, long pid) {
        // Schedules alarms directly, then looks for any alarm whose fire intent carries sid and
        // pid and whose trigger has the wanted hour and minute; the alarm's date is not checked.
        ServiceHpAv.scheduleAlarms(ctx(), new Intent().setAction("HAAO").putExtra("at", 1)); // next days too
        boolean found = false;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(ctx().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fire = shadowOf(a.operation).getSavedIntent();
            java.util.Calendar at = java.util.Calendar.getInstance();
            at.setTimeInMillis(a.triggerAtTime);
            // hhmm is rebuilt as hour times 100 plus minute, so 14:10 gives 1410.
            found |= fire.getLongExtra("sid", -1) == sid && fire.getLongExtra("pid", -1) == pid
                    && at.get(java.util.Calendar.HOUR_OF_DAY) * 100 + at.get(java.util.Calendar.MINUTE) == hhmm;
        }
        assertTrue(found);
    }

    @Test
    public void audioVolumeEntryStartsWithAudioProfileAndAlarmsAtItsStartTime() throws Exception {
        new AppConfigs(ctx()); // run state "1"
        MainActivity main = startMain();
        // Switching the data type first makes the add button create an audio-volume entry.
        main.findViewById(R.id.menu_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.app_opt_datatype).performClick();
        idle();
        main.findViewById(R.id.main_add_round_btn).performClick();
        ActEditScheduleItem ed = follow(main, ActEditScheduleItem.class, 19392);
        // Hour 14 with two five-minute steps gives 14:10.
        pickTime(ed, R.id.time_btn, 14, 2);
        // Ticking every weekday means a matching alarm exists whichever day the test runs.
        for (int cb : DAY_CBS) tick(ed, cb);
        ed.findViewById(R.id.ok_btn).performClick();
        long id = shadowOf(ed).getResultIntent().getLongExtra("id", -1);
        assertEquals(2, iv(entry(id), R.string.tc_sch_profile_id)); // the audio profile, not the group
        assertAlarmAt(id, 1410, 2);

        giveBack(main, ed);
        row(main, 0).getChildAt(0).performLongClick();
        ed = follow(main, ActEditScheduleItem.class, 19392);
        // Moving the start of an audio entry to 7:45 moves its alarm too, which is stored in the
        // alarm column.
        pickTime(ed, R.id.time_btn, 7, 9);
        ed.findViewById(R.id.ok_btn).performClick();
        assertEquals(745, iv(entry(id), R.string.tc_sch_rtcalarm_hrmin));
        assertAlarmAt(id, 745, 2);
    }

    @Test
    public void longClickEntryEditsOrDeletesIt() throws Exception {
        long id = addEntry("Math", 900, 1, 0, -1, day(0));
        MainActivity main = startMain();
        row(main, 0).getChildAt(0).performLongClick();
        ActEditScheduleItem ed = follow(main, ActEditScheduleItem.class, 19392);
        assertEquals("Math", text(ed.findViewById(R.id.name_etv)));
        ((EditText) ed.findViewById(R.id.name_etv)).setText("Physics");
        ed.findViewById(R.id.ok_btn).performClick();
        giveBack(main, ed);
        assertEquals("Physics", text(row(main, 0).getChildAt(0)));

        row(main, 0).getChildAt(0).performLongClick();
        ed = follow(main, ActEditScheduleItem.class, 19392);
        ed.findViewById(R.id.delete_btn).performClick();
        // Cancel in the confirm dialog keeps the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        idle();
        assertEquals(1, count(0));
        ed.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        // A deleted id yields an empty ContentValues.
        assertEquals(0, entry(id).size());
        giveBack(main, ed);
        // With no entries left the grid has no rows, so row returns null.
        assertNull(row(main, 0));
    }

    @Test
    public void longClickEmptyCellPresetsRowTimeAndLocksTakenDays() throws Exception {
        addEntry("Math", 1015, 1, 0, -1, day(0));
        MainActivity main = startMain();
        // Column 1 of the 10:15 row is empty, and a long click on it presets the row's time in the
        // editor.
        row(main, 0).getChildAt(1).performLongClick();
        ActEditScheduleItem ed = follow(main, ActEditScheduleItem.class, 19392);
        assertEquals("10:15", text(ed.findViewById(R.id.time_btn)));
        CheckBox taken = ed.findViewById(DAY_CBS[day(0)]);
        // Today's box is ticked and disabled because Math already uses 10:15 today.
        assertTrue(taken.isChecked() && !taken.isEnabled());
        ed.findViewById(R.id.ok_btn).performClick(); // a locked day alone is no choice
        // The count stays at 1, so nothing was saved.
        assertEquals(1, count(0));

        // Ticking the next day gives a real choice, and saving creates a second row that fills
        // column 1.
        tick(ed, DAY_CBS[day(1)]);
        ed.findViewById(R.id.ok_btn).performClick();
        giveBack(main, ed);
        assertEquals(2, count(0));
        assertTrue(row(main, 0).getChildAt(1) instanceof ColorSwatchButton);
    }
}
