/*
 * Drives the settings screen ActAppConfig: each setting button opens a dialog or picker, and
 * stored values are read back through AppConfigs and shared preferences. Backup and restore go
 * through the storage access framework, served by a registered ExternalStorageProvider, so picked
 * tree and document URIs map onto real files under external storage. AsyncTask work runs inline
 * and the main looper is idled after every click, so results are in place when asserted. backup()
 * and restore() form the shared path. backup picks a folder on first use and returns the single
 * zip found there, and restore hands that zip back as the chosen document.
 */
package gmin.app.weekplan.schoolplan.lt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.externalstorage.ExternalStorageProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.lingala.zip4j.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.schedule.ui.AppConfigs;
import app.schedule.ui.DbHelper;
import app.schedule.ui.ThemeHelper;

@RunWith(RobolectricTestRunner.class)
public class ActAppConfigTest {

    /**
     * The base of the content URIs returned as picker results; the provider registered in setUp
     * resolves them.
     */
    private static final String DOCS = "content://" + ExternalStorageProvider.AUTHORITY;
    private ActivityController<ActAppConfig> controller;
    private ActAppConfig act;

    @Before
    public void setUp() {
        // Runs AsyncTask bodies on the calling thread, so a backup or restore completes within the
        // click that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the provider under its authority, so URIs built from DOCS resolve to files on
        // external storage.
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(ActAppConfig.class).setup();
        act = controller.get();
    }

    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Opens a helper just for this read and closes it afterwards, so no database handle is kept
     * between assertions.
     */
    private String cfg(int key) {
        DbHelper db = new DbHelper(act);
        String v = AppConfigs.getValue(act, db, act.getString(key));
        db.close();
        return v;
    }

    private String text(int id) { return ((TextView) act.findViewById(id)).getText().toString(); }

    private void click(int id) { act.findViewById(id).performClick(); idle(); }

    /**
     * Acts on the most recently shown dialog, so it must follow the click that opened that dialog.
     */
    private void clickInDialog(int id) { ShadowDialog.getLatestDialog().findViewById(id).performClick(); idle(); }

    private void setPassword(String pass) {
        // The password field opens an edit dialog, and the typed text is saved only when that
        // dialog's OK is pressed.
        click(R.id.bcp_password_et);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_edit)).setText(pass);
        clickInDialog(R.id.ok_btn);
    }

    /** Backup button; the first time the folder picker opens and the user picks "Backups". */
    private File backup() {
        click(R.id.bcp_btn);
        File dir = new File(Environment.getExternalStorageDirectory(), "Backups");
        // The picker is expected only while the Backups folder does not exist yet; the folder is
        // created on disk first so that the provider can resolve the tree URI.
        if (!dir.isDirectory()) {
            dir.mkdirs();
            // peek leaves the intent in the queue, unlike get.
            Intent pick = shadowOf(act).peekNextStartedActivity();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
            // %3A is an encoded colon, so the returned URI names the Backups folder on the primary
            // volume.
            shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse(DOCS + "/tree/primary%3ABackups")));
            idle();
        }
        // The assertion needs exactly one zip, so each test makes at most one backup into this
        // folder.
        File[] zips = dir.listFiles((d, n) -> n.endsWith(act.getString(R.string.text_bcp_zipFileSuffix)));
        assertEquals(1, zips.length);
        return zips[0];
    }

    private void restore(File zip) {
        click(R.id.rst_btn);
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // %2F is an encoded slash, so the document is the zip file inside Backups.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                Uri.parse(DOCS + "/document/primary%3ABackups%2F" + zip.getName())));
        idle();
    }

    @Test
    public void settingsShowAndStoreValues() {
        // The default alert period shows as 5 s, and the run-state toggle starts switched on.
        assertEquals("5 s", text(R.id.alertPeriod_btn));
        assertTrue(((ToggleButton) act.findViewById(R.id.runState_btn)).isChecked());

        click(R.id.alertPeriod_btn);
        // The 15000 ms option stores milliseconds and displays seconds.
        clickInDialog(R.id.per_15000ms);
        assertEquals("15000", cfg(R.string.appCfg_alertPeriodMs));
        assertEquals("15 s", text(R.id.alertPeriod_btn));

        click(R.id.rmdVol_btn);
        Dialog vol = ShadowDialog.getLatestDialog();
        // The seek bar is set to its maximum, which should store that raw maximum and display 100
        // %, so the percentage is progress over maximum.
        int max = ((SeekBar) vol.findViewById(R.id.vol_sb)).getMax();
        ((SeekBar) vol.findViewById(R.id.vol_sb)).setProgress(max);
        clickInDialog(R.id.ok_btn);
        assertEquals(max + "", cfg(R.string.appCfg_rmdVolume));
        assertEquals("100 %", text(R.id.rmdVol_btn));

        // Clears earlier service starts so that the next one is the start caused by the toggle.
        shadowOf(act.getApplication()).clearStartedServices();
        click(R.id.runState_btn);
        // Turning the toggle off stores run state 0 and starts the background service with action
        // HACA.
        assertEquals("0", cfg(R.string.appCfg_appRunState));
        Intent work = shadowOf(act.getApplication()).getNextStartedService();
        assertEquals("HACA", work.getAction());

        // the password field keeps at most 32 characters
        setPassword("0123456789012345678901234567890123456789");
        // The 40-character input is cut to 32 characters, and the shown text equals the value kept
        // in shared preferences named after the package.
        assertEquals(32, text(R.id.bcp_password_et).length());
        assertEquals(text(R.id.bcp_password_et), act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE)
                .getString(act.getString(R.string.appBackupPass_shPrefName), null));

        click(R.id.uiThemeSel_btn);
        AlertDialog themes = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing the second entry of the theme list stores theme id 1.
        shadowOf(themes).clickOnItem(1);
        idle();
        assertEquals(1, ThemeHelper.getThemeId(act));
    }

    @Test
    public void ringtonePickedAndOkStoresIt() {
        click(R.id.rmdAlert_btn);
        // The ringtone picker is peeked, not taken, so receiveResult can reuse its intent.
        Intent picker = shadowOf(act).peekNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Gives the shadow MediaPlayer media info for this URI; without it, the shadow rejects the
        // data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(act, tone), new ShadowMediaPlayer.MediaInfo());
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The picked tone is stored only on OK, which also finishes the screen with RESULT_OK.
        click(R.id.ok_btn);
        assertEquals(tone.toString(), cfg(R.string.appCfg_rmdToneUriStr));
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }

    @Test
    public void backupWritesPasswordZipIntoChosenFolder() throws Exception {
        setPassword("secret");
        File zip = backup();
        // A password set before the backup makes the zip encrypted.
        assertTrue(new ZipFile(zip).isEncrypted());
        // The picked tree is converted to a file path and stored as the backup folder.
        assertEquals(zip.getParent(), cfg(R.string.appCfg_bcp_path));
        TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text1);
        // The result dialog shows the path relative to the storage root.
        assertEquals("/Backups/" + zip.getName(), shown.getText().toString());
    }

    @Test
    public void failedBackupShowsFailure() throws Exception {
        // NotDir is a regular file, so creating Backups beneath it fails.
        new File(Environment.getExternalStorageDirectory(), "NotDir").createNewFile();
        click(R.id.bcp_btn);
        shadowOf(act).receiveResult(shadowOf(act).peekNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse(DOCS + "/tree/primary%3ANotDir%2FBackups")));
        idle();
        TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text1);
        assertEquals(act.getString(R.string.text_failed), shown.getText().toString());
    }

    @Test
    public void restoreReplacesDataAndRestarts() {
        File zip = backup();
        DbHelper db = new DbHelper(act);
        // Changing a value after the backup lets the restore be seen through its return to the
        // default of 5000.
        AppConfigs.putValue(act, db, act.getString(R.string.appCfg_alertPeriodMs), "30000");
        db.close();

        restore(zip);
        assertEquals("5000", cfg(R.string.appCfg_alertPeriodMs));
        // The screen finishes and restarts itself after a short delay, so the looper is advanced
        // by 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(act.isFinishing());
        assertEquals(ActAppConfig.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreWithWrongPasswordFails() {
        setPassword("right");
        File zip = backup();
        setPassword("wrong");
        DbHelper db = new DbHelper(act);
        AppConfigs.putValue(act, db, act.getString(R.string.appCfg_alertPeriodMs), "30000");
        db.close();

        restore(zip);
        // With the wrong password the restore shows a failure toast and leaves the current value
        // of 30000 in place.
        assertEquals(act.getString(R.string.text_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("30000", cfg(R.string.appCfg_alertPeriodMs));
    }

    @Test
    public void restoreOfAZipWithoutDataFails() throws Exception {
        File zip = backup();
        // Overwrites the backup with text that is not a zip.
        try (FileOutputStream out = new FileOutputStream(zip)) { out.write("not a zip".getBytes()); }
        restore(zip);
        assertEquals(act.getString(R.string.text_failed), ShadowToast.getTextOfLatestToast());
        // A failed restore does not restart the screen.
        assertFalse(act.isFinishing());
    }

    @Test
    public void paidInfoShowsUnpaidAndVersion() {
        assertEquals("v1.0", text(R.id.appVersion_tv));
        // The paid-info button opens PurchaseProdAct, which shows the not-purchased text when
        // nothing has been bought.
        click(R.id.paid_info_btn);
        Intent paid = shadowOf(act).getNextStartedActivity();
        PurchaseProdAct p = Robolectric.buildActivity(PurchaseProdAct.class, paid).setup().get();
        assertEquals(p.getString(R.string.cfg_text_adFreeNotPurchased),
                ((TextView) p.findViewById(R.id.adfree_state_tv)).getText().toString());

        // The store button opens a market URI whose id is the package name.
        click(R.id.appStore_btn);
        assertEquals("market://details?id=" + act.getPackageName(),
                shadowOf(act).getNextStartedActivity().getDataString());
    }
}
