/*
 * Tests FileManagerActivity against a Docs folder on Robolectric's external storage. Before each
 * test the folder is seeded with a Sub folder, a zip and a text file, and it is passed in as the
 * "appCfg_bcp_path" extra. The rows and row helpers read the label from the second child of each
 * LinearLayout in data_rows, which ties them to that row layout. Dialog steps go through
 * ShadowDialog's latest dialog, and each change is followed by a looper idle so the relisting has
 * run before files and rows are checked.
 */
package gmin.app.weekplan.schoolplan.lt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        // mkdirs and createNewFile leave entries that already exist as they are, so every test
        // starts from the same three seeded entries.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        new File(dir, "Sub").mkdirs();
        new File(dir, "a_weekplan_bcp.zip").createNewFile();
        new File(dir, "notes.txt").createNewFile();
    }

    /**
     * Every test opens the activity through this helper, so the starting folder is always dir;
     * extras the caller already set, such as mode and suffix, are kept.
     */
    private FileManagerActivity open(Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), FileManagerActivity.class);
        intent.putExtra("appCfg_bcp_path", dir.getPath());
        return Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
    }

    /** Label of each listed row. */
    private List<String> rows(Activity a) {
        LinearLayout rows = a.findViewById(R.id.data_rows);
        List<String> names = new ArrayList<>();
        // Children that are not LinearLayouts are skipped; in those that are, child 1 holds the
        // label.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof LinearLayout)
                names.add(((TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(1)).getText().toString());
        return names;
    }

    private View row(Activity a, String label) {
        LinearLayout rows = a.findViewById(R.id.data_rows);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof LinearLayout
                    && ((TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(1)).getText().toString().equals(label))
                return rows.getChildAt(i);
        // An AssertionError names the missing label in the report instead of letting a null
        // surface later in the test.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void listsCreatesFolderAndReturnsIt() {
        FileManagerActivity a = open(new Intent());
        // Besides the seeded entries, the list begins with a Default row and a .. row, in the
        // exact order the assertion fixes.
        assertEquals(List.of("Default", "..", "a_weekplan_bcp.zip", "notes.txt", "Sub"), rows(a));

        a.findViewById(R.id.add_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_edit)).setText(" New ");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Idling lets the posted relist run before the rows are read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(dir, "New").isDirectory());
        assertTrue(rows(a).contains("New"));

        // Tapping Sub and then OK returns Sub's own path, not the path of the folder being shown.
        row(a, "Sub").performClick();
        a.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(new File(dir, "Sub").getPath(),
                shadowOf(a).getResultIntent().getStringExtra(a.getString(R.string.appCfg_bcp_path)));
    }

    @Test
    public void pickModeListsMatchingFilesAndReturnsThePicked() {
        // In pickMode with suffix ".zip", the add button is hidden, non-matching files are not
        // listed, and a single tap finishes with that file's path without OK.
        FileManagerActivity a = open(new Intent().putExtra("md", FileManagerActivity.pickMode).putExtra("sf", ".zip"));
        assertEquals(View.GONE, a.findViewById(R.id.add_btn).getVisibility());
        assertFalse(rows(a).contains("notes.txt"));

        row(a, "a_weekplan_bcp.zip").performClick();
        assertTrue(a.isFinishing());
        assertEquals(new File(dir, "a_weekplan_bcp.zip").getPath(),
                shadowOf(a).getResultIntent().getStringExtra(a.getString(R.string.appCfg_bcp_path)));
    }

    private void rename(Activity a, String from, String to) {
        row(a, from).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rename_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_edit)).setText(to);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileMenuRenamesAndRelistsButNotOntoAnExistingName() throws Exception {
        FileManagerActivity a = open(new Intent());
        // notes.txt gets five bytes, so a rename over the empty zip would show up as a change in
        // the zip's length.
        java.nio.file.Files.write(new File(dir, "notes.txt").toPath(), "notes".getBytes());
        rename(a, "notes.txt", "a_weekplan_bcp.zip");
        assertEquals(0, new File(dir, "a_weekplan_bcp.zip").length());   // the other file is kept
        assertTrue(new File(dir, "notes.txt").exists());

        rename(a, "notes.txt", "plan.txt");
        assertTrue(new File(dir, "plan.txt").exists());
        assertTrue(rows(a).contains("plan.txt"));
        assertFalse(rows(a).contains("notes.txt"));
    }

    @Test
    public void longPressOnFolderOpensMenuWithoutEnteringIt() {
        FileManagerActivity a = open(new Intent());
        View sub = row(a, "Sub");
        // A down event, two seconds of looper time, then an up event at 2000 ms form a long press;
        // fm_path must still describe dir, so the press did not also enter Sub.
        sub.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        sub.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(dir.getPath(), a.findViewById(R.id.fm_path).getContentDescription().toString());
    }

    @Test
    public void cancelReturnsNothing() {
        FileManagerActivity a = open(new Intent());
        a.findViewById(R.id.cancel_btn).performClick();
        // Cancel sets RESULT_CANCELED; no result path is checked.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
