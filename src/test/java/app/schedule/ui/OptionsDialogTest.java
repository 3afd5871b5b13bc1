/*
 * Checks that the data-type item in the main screen's options menu switches the grid between
 * calendar entries and audio-volume entries. Rows are seeded and views read with ScheduleTestKit.
 * The item's label names the type it will switch to, and the new-entry item chooses its editor
 * mode from the type currently shown.
 */
package app.schedule.ui;

import static gmin.app.weekplan.schoolplan.lt.ScheduleTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import gmin.app.weekplan.schoolplan.lt.MainActivity;
import gmin.app.weekplan.schoolplan.lt.R;

/** The main screen's options menu: calendar entries / audio-volume entries. */
@RunWith(RobolectricTestRunner.class)
public class OptionsDialogTest {

    /**
     * Opens the options dialog and returns one item view from it; since each switch rebuilds the
     * screen, a fresh view is fetched after every switch.
     */
    private static View menuItem(MainActivity main, int id) {
        main.findViewById(R.id.menu_iv).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        return menu.findViewById(id);
    }

    @Test
    public void dataTypeSwitchesBetweenCalendarAndAudioEntries() throws Exception {
        // Math is a calendar entry in today's column, and Quiet is an audio entry (fourth argument
        // 1, profile 2) for the next day, so each view shows only one of them.
        long math = addEntry("Math", 900, 1, 0, -1, day(0));
        long quiet = addEntry("Quiet", 2200, 2, 1, -1, day(1));
        MainActivity main = startMain();
        assertEquals(math, ((ColorSwatchButton) row(main, 0).getChildAt(0)).getDbID());

        View type = menuItem(main, R.id.app_opt_datatype);
        // While calendar entries are shown, the item carries the audio-volume label with its colon
        // removed.
        assertEquals(s(R.string.text_VolumeC).replace(":", ""), text(type));
        type.performClick();
        idle();
        assertEquals(s(R.string.text_audioVolume).replace(":", ""), text(main.findViewById(R.id.hdr_label)));
        assertEquals("22:00", text(((android.view.ViewGroup) main.findViewById(R.id.empl_left_bar_ll)).getChildAt(0)));
        // Quiet sits in column 1 because columns start from today and it was added for day(1).
        assertEquals(quiet, ((ColorSwatchButton) row(main, 0).getChildAt(1)).getDbID());
        assertEquals("", text(row(main, 0).getChildAt(1))); // colour only

        menuItem(main, R.id.app_opt_newlist).performClick();
        idle();
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        // The isav extra is 1 when the editor will create an audio-volume entry.
        assertEquals(1, add.getIntExtra("isav", -1)); // a new audio-volume entry

        type = menuItem(main, R.id.app_opt_datatype);
        // In audio mode the item's label keeps its colon, unlike the header text set after the
        // switch.
        assertEquals(s(R.string.text_CalendarItems), text(type));
        type.performClick();
        idle();
        assertEquals(s(R.string.text_CalendarItems).replace(":", ""), text(main.findViewById(R.id.hdr_label)));
        assertEquals(math, ((ColorSwatchButton) row(main, 0).getChildAt(0)).getDbID());
    }
}
