/*
 * Checks the main screen's week grid: the left bar has one row per distinct start time, and each
 * row has seven columns starting at today's weekday. Cells holding an entry are ColorSwatchButtons
 * carrying that entry's database id. Further tests cover the footer bar opened by a tap, Back
 * handling, a long press opening only the editor, and a start time already passed today being
 * placed in next week. Rows, texts and weekdays come from ScheduleTestKit helpers, with day(n)
 * giving the column n places from today.
 */
package app.schedule.ui;

import static gmin.app.weekplan.schoolplan.lt.ScheduleTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import gmin.app.weekplan.schoolplan.lt.ActEditScheduleItem;
import gmin.app.weekplan.schoolplan.lt.MainActivity;
import gmin.app.weekplan.schoolplan.lt.R;

/** The week grid of the main screen; tapping an entry (footer bar, Back). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleGridTest {

    @Test
    public void oneRowPerStartTimeWithColumnsFromToday() throws Exception {
        // A profile with its own colour, used as the group of the nameless gym entry further down.
        long sport = addProfile("Sport", 0, 0xFF00AA00);
        long math = addEntry("Math", 900, 1, 0, -1, day(0), day(1));
        long gym = addEntry("", 900, sport, 0, 845, day(3));
        long art = addEntry("Art", 1030, 1, 0, -1, day(6));
        addEntry("Quiet", 900, 2, 1, -1, day(2)); // audio entry: not in the calendar view
        MainActivity main = startMain();

        LinearLayout times = main.findViewById(R.id.empl_left_bar_ll);
        // Both calendar entries at 9:00 share one row, so two start times give two rows, and the
        // audio entry at 9:00 adds none.
        assertEquals(2, times.getChildCount());
        assertEquals("9:00", text(times.getChildAt(0)));
        assertEquals("10:30", text(times.getChildAt(1)));
        LinearLayout nine = row(main, 0);
        // Every row has seven cells, and days without an entry hold a view that is not a swatch,
        // as column 2 shows.
        assertEquals(7, nine.getChildCount());
        assertEquals(math, ((ColorSwatchButton) nine.getChildAt(0)).getDbID());
        assertEquals("Math", text(nine.getChildAt(0)));
        // An entry set for two days fills both of those columns with the same id.
        assertEquals(math, ((ColorSwatchButton) nine.getChildAt(1)).getDbID());
        assertFalse(nine.getChildAt(2) instanceof ColorSwatchButton);
        assertEquals(gym, ((ColorSwatchButton) nine.getChildAt(3)).getDbID());
        assertEquals("Sport", text(nine.getChildAt(3))); // no name: its group's name
        LinearLayout half = row(main, 1);
        assertEquals(art, ((ColorSwatchButton) half.getChildAt(6)).getDbID());
        assertFalse(half.getChildAt(0) instanceof ColorSwatchButton);
    }

    @Test
    public void tapShowsEntryInFooterBarAndBackOnlyHidesIt() throws Exception {
        addEntry("Math", 900, 1, 0, 845, day(0), day(2));
        MainActivity main = startMain();
        View bar = main.findViewById(R.id.fotter_bar_ll);
        assertEquals(View.GONE, bar.getVisibility());

        View cell = row(main, 0).getChildAt(0);
        cell.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Math", text(main.findViewById(R.id.footer_name_tv)));
        assertEquals("Math notes", text(main.findViewById(R.id.footer_desc_tv)));
        // The footer shows the start time and then 845 as 8:45, with some separator between them.
        assertTrue(text(main.findViewById(R.id.footer_time_tv)).matches("9:00 .* 8:45"));
        assertTrue(cell.isSelected());
        // Selection marks every cell of the tapped entry, here in columns 0 and 2.
        assertTrue(row(main, 0).getChildAt(2).isSelected()); // same entry, other day

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back only hides the bar and clears selection, returning false; the second
        // returns true and finishes the activity.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(cell.isSelected() || main.isFinishing());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.isFinishing());
    }

    /**
     * Sends one synthetic touch at x with y fixed at 1; down is the gesture's start time and at is
     * this event's time.
     */
    private static void touch(View v, int action, long down, long at, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, 1, 0));
    }

    @Test
    public void longPressOpensOnlyTheEditor() throws Exception {
        addEntry("Math", 900, 1, 0, -1, day(0));
        MainActivity main = startMain();
        View cell = row(main, 0).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        touch(cell, MotionEvent.ACTION_DOWN, t, t, 1);
        touch(cell, MotionEvent.ACTION_MOVE, t, t + 10, 2); // the finger trembles a little
        // Advancing the looper by one second lets the long-press timeout fire while the finger is
        // still down.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(cell, MotionEvent.ACTION_UP, t, t + 1000, 2);
        idle();
        assertEquals(ActEditScheduleItem.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The release after a long press must not count as a tap as well, so the footer stays
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.fotter_bar_ll).getVisibility());
    }

    @Test
    public void timeAlreadyPassedTodayIsNextWeek() {
        // day(0) is today's weekday and minute code 0 is midnight, which has already passed today,
        // so the computed time falls a week ahead and is later than now.
        assertTrue(DateTimeFormats.getTimeMillisForDay(0, day(0)) > System.currentTimeMillis()); // 0:00 today
    }
}
