/*
 * Drives DatePickerAct through an Intent that carries the source view id ("svi") and a starting
 * year, zero-based month and day. The tests then read back the title text, the day buttons in the
 * month table, and the result Intent set when a day or the today button is chosen. The open, title
 * and day helpers are shared by all four tests, and results are read from the Robolectric shadow
 * of the finishing activity.
 */
package gmin.app.weekplan.schoolplan.lt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** Month picker: arrows, today button, a day tap. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerActTest {

    /**
     * The month is zero-based as in Calendar, so open(2024, 0, 15) starts on January 2024.
     */
    private static DatePickerAct open(int y, int m, int d) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DatePickerAct.class)
                .putExtra("svi", R.id.rmd_date_btn).putExtra("y", y).putExtra("m", m).putExtra("d", d);
        return Robolectric.buildActivity(DatePickerAct.class, i).setup().get();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.top_center_tv)).getText().toString();
    }

    /**
     * Scans every row and cell of the month table for a Button with exactly this label and returns
     * null when the month has no such day; cells that are not Buttons are passed over.
     */
    private static Button day(Activity a, String text) {
        TableLayout t = a.findViewById(R.id.month_days_table);
        for (int r = 0; r < t.getChildCount(); r++) {
            TableRow row = (TableRow) t.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View v = row.getChildAt(c);
                if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
            }
        }
        return null;
    }

    @Test
    public void arrowsChangeMonthAndDayTapReturnsDate() {
        DatePickerAct a = open(2024, 0, 15);
        assertEquals("Jan 2024", title(a));
        // Two steps right and one step left end one month after January, which is the Feb 2024
        // checked below.
        a.findViewById(R.id.date_arr_right).performClick();
        a.findViewById(R.id.date_arr_right).performClick();
        a.findViewById(R.id.date_arr_left).performClick();
        assertEquals("Feb 2024", title(a));
        assertNotNull(day(a, "29"));          // leap year
        // February 2024 ends on the 29th, so the table holds no button labelled 30.
        assertNull(day(a, "30"));
        day(a, "29").performClick();

        assertTrue(a.isFinishing());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(R.id.rmd_date_btn, r.getIntExtra("svi", -1));
        assertEquals(2024, r.getIntExtra("y", 0));
        // Month 1 is February in the zero-based scheme; "fd" holds the day the picker was opened
        // with (15), next to the newly chosen day 29.
        assertEquals(1, r.getIntExtra("m", 0));
        assertEquals(29, r.getIntExtra("d", 0));
        assertEquals(15, r.getIntExtra("fd", 0));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void wholeWeekFitsOnA320dpScreen() {
        // The qualifier gives a 320 dp wide screen; each row's last cell must end within the
        // display width in pixels.
        DatePickerAct a = open(2026, 11, 17);     // Dec 2026: its Saturdays in the last column
        int screen = a.getResources().getDisplayMetrics().widthPixels;
        TableLayout t = a.findViewById(R.id.month_days_table);
        for (int r = 0; r < t.getChildCount(); r++) {
            TableRow row = (TableRow) t.getChildAt(r);
            View last = row.getChildAt(row.getChildCount() - 1);
            int[] at = new int[2];
            last.getLocationOnScreen(at);
            assertTrue("row " + r, at[0] + last.getWidth() <= screen);
        }
    }

    @Test
    public void arrowsStopAtYear2100() {
        // Opened on Dec 2100, the right arrow leaves the title unchanged while the left arrow
        // still moves back a month.
        DatePickerAct a = open(2100, 11, 1);
        a.findViewById(R.id.date_arr_right).performClick();
        assertEquals("Dec 2100", title(a));
        a.findViewById(R.id.date_arr_left).performClick();
        assertEquals("Nov 2100", title(a));
    }

    @Test
    public void todayButtonReturnsToday() {
        DatePickerAct a = open(1999, 5, 3);
        a.findViewById(R.id.go_today_btn).performClick();
        Calendar now = Calendar.getInstance();
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(now.get(Calendar.YEAR), r.getIntExtra("y", 0));
        assertEquals(now.get(Calendar.MONTH), r.getIntExtra("m", -1));
        assertEquals(now.get(Calendar.DAY_OF_MONTH), r.getIntExtra("d", 0));
        // "fy" keeps the year the picker was opened on (1999), while y, m and d hold today's date.
        assertEquals(1999, r.getIntExtra("fy", 0));
    }
}
