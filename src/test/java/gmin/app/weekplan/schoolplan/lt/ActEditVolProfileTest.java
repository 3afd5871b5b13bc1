/*
 * Robolectric tests open the schedule entry editor, then open the group editor from its add and
 * edit buttons. They check what the group editor shows and what it stores. They also check what
 * the entry editor shows once the result comes back. Moving from one screen to the next, and
 * handing results back, goes through the test kit's follow and giveBack helpers. One test also
 * passes through the colour picker, and another deletes a group that an entry uses.
 */
package gmin.app.weekplan.schoolplan.lt;

import static gmin.app.weekplan.schoolplan.lt.ScheduleTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Groups and audio profiles, edited from the schedule entry editor. */
@RunWith(RobolectricTestRunner.class)
public class ActEditVolProfileTest {

    /**
     * Passing -1 as the id opens the editor with no stored entry, as in the first test.
     */
    private static ActEditScheduleItem editor(long entryId, int isav) {
        Intent i = new Intent(ctx(), ActEditScheduleItem.class).putExtra("isav", isav).putExtra("id", entryId);
        return Robolectric.buildActivity(ActEditScheduleItem.class, i).setup().get();
    }

    /**
     * Text of the first child in the group button row, which the tests compare with the chosen
     * group's name.
     */
    private static String profileButton(Activity ed) {
        return text(((LinearLayout) ed.findViewById(R.id.vol_profile_btn_ll)).getChildAt(0));
    }

    /**
     * Clicks an add or edit button on the entry editor and follows the group editor it started
     * with request code 17392.
     */
    private static ActEditVolProfile open(Activity ed, int btn) {
        ed.findViewById(btn).performClick();
        return follow(ed, ActEditVolProfile.class, 17392);
    }

    @Test
    public void addGroupWithPickedColourBecomesTheEntrysGroup() {
        ActEditScheduleItem ed = editor(-1, 0);
        // Editing the entry's default group opens the group editor with its delete button hidden.
        assertEquals(View.GONE, open(ed, R.id.edit_profile_btn).findViewById(R.id.delete_btn).getVisibility());
        shadowOf(ed).getNextStartedActivityForResult(); // built-in group: not deletable, left
        ActEditVolProfile pe = open(ed, R.id.add_profile_btn);
        // A new group starts without volume controls and is stored with tc_vp_is4audiovol 0 below.
        assertEquals(View.GONE, pe.findViewById(R.id.vol_controls).getVisibility());
        ((EditText) pe.findViewById(R.id.name_etv)).setText("Sport");

        ((LinearLayout) pe.findViewById(R.id.color_btn_ll)).getChildAt(0).performClick();
        ColorPickerAct cp = follow(pe, ColorPickerAct.class, 1437);
        ((SeekBar) cp.findViewById(R.id.hue_sb)).setProgress(120);
        ((SeekBar) cp.findViewById(R.id.sat_sb)).setProgress(100);
        ((SeekBar) cp.findViewById(R.id.val_sb)).setProgress(100);
        // Hue 120 at saturation and value 100 is pure green (0xFF00FF00, which is Color.GREEN).
        // The stored colour is checked against that value.
        cp.findViewById(R.id.ok_btn).performClick();
        giveBack(pe, cp);

        pe.findViewById(R.id.ok_btn).performClick();
        // The group editor's result carries the new group's row id, which is used to read the
        // group back.
        ContentValues p = profile(shadowOf(pe).getResultIntent().getLongExtra("id", -1));
        assertEquals("Sport", p.getAsString(s(R.string.tc_vp_name)));
        assertEquals(Color.GREEN, iv(p, R.string.tc_vp_color_b));
        assertEquals(120, iv(p, R.string.tc_vp_color_h));
        assertEquals(0, iv(p, R.string.tc_vp_is4audiovol));
        giveBack(ed, pe);
        // Once the result reaches the entry editor, its group button names the new group.
        assertEquals("Sport", profileButton(ed));
    }

    @Test
    public void editAudioProfileVolumesFromTheEntry() {
        long loud = addProfile("Loud", 1, Color.RED);
        ActEditScheduleItem ed = editor(addEntry("", 700, loud, 1, -1, 1), 1);
        ActEditVolProfile pe = open(ed, R.id.edit_profile_btn);
        // For an entry in an audio group, opened with isav 1, the group editor shows the volume
        // controls with the stored settings.
        assertEquals(View.VISIBLE, pe.findViewById(R.id.vol_controls).getVisibility());
        assertTrue(((CheckBox) pe.findViewById(R.id.use_ring_cb)).isChecked());
        assertFalse(pe.findViewById(R.id.vol_msg_sb).isEnabled()); // not in use

        ((EditText) pe.findViewById(R.id.name_etv)).setText("Louder");
        ((CheckBox) pe.findViewById(R.id.use_ring_cb)).setChecked(false);
        // Unticking a use box disables its slider at once.
        assertFalse(pe.findViewById(R.id.vol_ring_sb).isEnabled());
        ((SeekBar) pe.findViewById(R.id.vol_music_sb)).setProgress(2);
        ((CheckBox) pe.findViewById(R.id.use_vibrate_cb)).setChecked(true);
        ((CheckBox) pe.findViewById(R.id.vibrate_cb)).setChecked(true);
        pe.findViewById(R.id.ok_btn).performClick();
        // The save writes to the same group row, so reading it back by the same id shows the new
        // values.
        ContentValues p = profile(loud);
        assertEquals(2, iv(p, R.string.tc_vp_vol_music));
        assertEquals(0, iv(p, R.string.tc_vp_ring_enabled));
        assertEquals(1, iv(p, R.string.tc_vp_vibrate));
        giveBack(ed, pe);
        assertEquals("Louder", profileButton(ed));
    }

    @Test
    public void deletingTheEntrysOwnGroupRemovesItsEntriesAndClosesTheEntryEditor() {
        long club = addProfile("Club", 0, Color.BLUE);
        long chess = addEntry("Chess", 1700, club, 0, 1650, 2);
        // Chess is in the new Club group, and Math is in group 1, which stays.
        long math = addEntry("Math", 1700, 1, 0, 1650, 2);
        ActEditScheduleItem ed = editor(chess, 0);
        ActEditVolProfile pe = open(ed, R.id.edit_profile_btn);
        pe.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        // Both the group row and the Chess entry that used it are gone, while Math keeps its row.
        assertEquals(0, profile(club).size());
        assertEquals(0, entry(chess).size());   // gone from grid, report, alarms and widget alike
        assertEquals("Math", entry(math).getAsString(s(R.string.tc_sch_name)));
        giveBack(ed, pe);
        assertTrue(ed.isFinishing());
        // The entry editor's own entry is gone, so it finishes and returns id -1.
        assertEquals(-1, shadowOf(ed).getResultIntent().getIntExtra("id", 0));
    }
}
