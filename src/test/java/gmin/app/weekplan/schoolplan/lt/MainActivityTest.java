/*
 * Starts MainActivity on a fresh Robolectric database and waits until the seven day headers appear
 * in date_buttons_ll. It then checks that their weekday names run from today onward, one day per
 * header.
 */
package gmin.app.weekplan.schoolplan.lt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7) to
     * index 6.
     */
    private static final int[] WEEKDAYS = {R.string.text_weekday_Sun, R.string.text_weekday_Mon,
            R.string.text_weekday_Tue, R.string.text_weekday_Wed, R.string.text_weekday_Thu,
            R.string.text_weekday_Fri, R.string.text_weekday_Sat};

    /** Runs the main looper until the background load has posted its views. */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds of 50 ms, about five seconds, and returns quietly if done never
        // holds; the caller's assertions then report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startsOnFreshDatabaseWithSevenDayHeadersFromToday() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout days = activity.findViewById(R.id.date_buttons_ll);
        idleUntil(() -> days.getChildCount() == 7);

        assertEquals(7, days.getChildCount());
        Calendar day = Calendar.getInstance();
        // day starts at today and advances one date per header, so Calendar handles the wrap from
        // Saturday back to Sunday.
        for (int i = 0; i < 7; i++) {
            TextView name = (TextView) ((LinearLayout) days.getChildAt(i)).getChildAt(0);
            assertEquals(activity.getString(WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]), name.getText().toString());
            day.add(Calendar.DATE, 1);
        }
    }
}
