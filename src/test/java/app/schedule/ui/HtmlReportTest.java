/*
 * Checks the HTML schedule report end to end: entries are inserted through the query helpers, and
 * the report is started either from the main screen's menu or by calling HtmlReport.createReport
 * directly. Each test then reads the written file and the intent that opens it in ActHtmlViewerCL.
 * The folder stored under appCfg_bcp_path decides where the file goes, so each test first puts
 * that setting into a known state. The setting is either unset (a folder picker is launched),
 * pointing at a plain file (writing fails) or empty (the external storage root is used).
 * Started-activity queues are cleared or drained so that the viewer intent found belongs to this
 * report.
 */
package app.schedule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.webkit.WebView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import gmin.app.lib.modcsappcommon.ActHtmlViewerCL;
import gmin.app.weekplan.schoolplan.lt.MainActivity;
import gmin.app.weekplan.schoolplan.lt.R;

@RunWith(RobolectricTestRunner.class)
public class HtmlReportTest {

    /**
     * Inserts one schedule row that is active on a single weekday: dayColumn is the string
     * resource naming that weekday's column, which is set to 1. hrmin is hours times 100 plus
     * minutes, so 930 is 9:30. The row takes the id of the first profile that
     * ProfileQuery.findFirst returns, so a profile must already exist when this runs.
     */
    static void addEntry(Activity act, DbHelper db, String name, int hrmin, int dayColumn) {
        ContentValues cv = new ContentValues();
        cv.put(act.getString(R.string.tc_sch_name), name);
        cv.put(act.getString(R.string.tc_sch_hrmin), hrmin);
        cv.put(act.getString(dayColumn), 1);
        cv.put(act.getString(R.string.tc_sch_profile_id), ProfileQuery.findFirst(0, act, db).getAsLong(act.getString(R.string.tc_id)));
        ScheduleQuery.insert(cv, act, db);
    }

    /**
     * Opens the options dialog from the menu icon and clicks the item in the most recently shown
     * dialog. It then drains the main looper so that work posted by the click has run before the
     * caller checks results.
     */
    static void clickMenuItem(Activity act, int itemId) {
        act.findViewById(R.id.menu_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void save2fileAsksForFolderThenWritesReportAndOpensViewer() throws Exception {
        // Makes any AsyncTask started while saving run inline on the calling thread, so the file
        // can be read as soon as the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        DbHelper db = new DbHelper(act);
        addEntry(act, db, "Mathematics II", 930, R.string.tc_sch_mon);
        addEntry(act, db, "Art", 1100, R.string.tc_sch_fri);

        // No folder yet: the item asks for one (17032).
        clickMenuItem(act, R.id.app_opt_save2file);
        // With no folder chosen, the save item starts a folder picker for a result, and the result
        // must come back under request code 17032.
        ShadowActivity.IntentForResult ask = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(17032, ask.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.intent.getAction());

        // The folder comes back: access is kept and the item runs again.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:WeekPlan");
        // receiveResult reuses the original request intent, so the picked tree URI is delivered as
        // RESULT_OK under that same request code.
        shadowOf(act).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();

        // The folder path is read back from the stored configuration, not derived from the tree
        // URI, so the check follows whatever path the app saved.
        String bcp = AppConfigs.getValue(act, db, act.getString(R.string.appCfg_bcp_path));
        Calendar now = Calendar.getInstance();
        // The name is Rpt_ followed by today's four-digit year and two-digit month and day, placed
        // in an HTML subfolder of that path.
        File report = new File(bcp, "HTML/Rpt_" + String.format("%tY%tm%td", now, now, now) + ".html");
        String html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.startsWith("<!DOCTYPE html>"));
        // "Mathematics II" has 15 characters; its first 12 are "Mathematics " with the trailing
        // space, so the match needs that space before the closing bracket.
        assertTrue(html.contains(">Mathematics <"));   // labels are cut to 12 characters
        assertTrue(html.contains(">Art<"));
        // The time cell is checked with the app's own formatter, so the assertion holds whatever
        // hour format the locale produces.
        assertTrue(html.contains(">" + DateTimeFormats.formatHourMinuteCode(act, 930) + "<"));
        assertTrue(html.endsWith("</body></html>"));

        // Other activities may start before the viewer, so the queue is drained until an intent
        // aimed at ActHtmlViewerCL appears. If none does, the queue runs empty, the next intent is
        // null and the loop throws.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (viewer.getComponent() == null || !viewer.getComponent().getClassName().equals(ActHtmlViewerCL.class.getName()))
            viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The viewer receives the report as a file URI string in the fp extra.
        assertEquals(Uri.fromFile(report).toString(), viewer.getStringExtra("fp"));

        // Starting the viewer with that same intent checks that it loads the URI into a WebView,
        // expected as the first child of the content root.
        ActHtmlViewerCL shown = Robolectric.buildActivity(ActHtmlViewerCL.class, viewer).setup().get();
        WebView web = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Uri.fromFile(report).toString(), shadowOf(web).getLastLoadedUrl());
        db.close();
    }

    @Test
    public void unwritableFolderShowsNotSavedAndOpensNothing() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        DbHelper db = new DbHelper(act);
        // A regular temp file stands in as the folder, so an HTML subfolder cannot be created
        // beneath it.
        File notAFolder = File.createTempFile("bcp", ".txt");
        AppConfigs.putValue(act, db, act.getString(R.string.appCfg_bcp_path), notAFolder.getAbsolutePath());
        // Clears earlier starts so that the null check below only sees what createReport starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // On failure createReport returns the not-saved message instead of a file name and also
        // shows that message in an alert dialog.
        assertEquals(act.getString(R.string.text_file_not_saved), HtmlReport.createReport(act, db));
        assertEquals(act.getString(R.string.text_file_not_saved),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        db.close();
    }

    @Test
    public void emptyFolderSettingWritesAndOpensReportUnderStorageRoot() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        DbHelper db = new DbHelper(act);
        // An empty setting makes the report fall back to the external storage root, as the path
        // built below shows.
        AppConfigs.putValue(act, db, act.getString(R.string.appCfg_bcp_path), "");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // On success the return value is the bare file name, which is joined to HTML/ under the
        // storage root to find the file.
        String name = HtmlReport.createReport(act, db);
        File report = new File(android.os.Environment.getExternalStorageDirectory(), "HTML/" + name);
        assertTrue(report.isFile());
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.fromFile(report).toString(), viewer.getStringExtra("fp"));
        db.close();
    }
}
