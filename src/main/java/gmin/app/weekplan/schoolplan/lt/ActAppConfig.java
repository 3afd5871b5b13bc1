/*
 * Settings screen for reminder sound, reminder volume, alert repeat period, run state, theme,
 * backup password and backup folder, and the place where backup and restore are started. Each time
 * the activity starts, refreshSettingsUi loads stored values into fields and onto the buttons.
 * Pickers and dialogs send their results back through the Handler callbacks and onActivityResult.
 * Most changes are written at once through AppConfigs into the DbHelper opened in onCreate. Backup
 * and restore run in BackupRestoreTask off the UI thread, and a successful restore restarts this
 * screen. The OK button saves the folder and ringtone fields and closes the database before
 * finishing.
 */
package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.documentfile.provider.DocumentFile;

import app.schedule.ui.AppConfigs;
import app.schedule.ui.BackupJob;
import app.schedule.ui.DateTimeFormats;
import app.schedule.ui.DbHelper;
import app.schedule.ui.NameEditDialog;
import app.schedule.ui.ScheduleDialogs;
import app.schedule.ui.ThemeHelper;
import app.schedule.ui.VolumeDialog;

import gmin.app.weekplan.schoolplan.lt.rmd.ServiceHpAv;
import gmin.app.weekplan.schoolplan.lt.rmd.ServiceToDo;

import misc.AppStoreHelper;
import dialog.ResultDialog;

import storage.FileShareHelper;

import reminder.AlarmScheduler;

import java.io.File;
import java.util.Calendar;

public class ActAppConfig extends Activity {

    private AppConfigs settingsStore            = null;
    /**
     * Opened in onCreate and used by every AppConfigs read and write here. saveAndFinish closes
     * it, and onDestroy closes it again if it is still set.
     */
    private DbHelper  settingsDb              = null;

    Activity   activity = this;

    /**
     * Holds the path returned by BackupJob.backup, which showBackupResult turns into a file name.
     * A null or empty value there shows the failure dialog.
     */
    String restorePath = null;
    Uri restoreUri = null;
    String backupDir = null;
    /**
     * -1 means not yet loaded, so refreshSettingsUi reads the stored period only while the field
     * still holds -1. A period picked in this session is kept across later onStart calls.
     */
    int alertPeriodMs = -1;
    private String bcpPath = null;
    String ringtoneName = null;
    String ringtoneUri = null;

    /**
     * Mode codes that BackupRestoreTask compares against its own mode field to choose between
     * backup and restore.
     */
    private static int backupMode  = 1;
    private static int restoreMode = 2;

    /**
     * Runs when the password edit dialog returns its text. It saves the text to the package's
     * SharedPreferences under the backup-password key and shows it in the password field.
     */
    Handler.Callback passwordCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A message whose obj is not a String is refused by returning false, and nothing is
            // stored.
            if( !(msg.obj instanceof String) ) return false;

            String password = (String)msg.obj;
            if( null == password ) password = "";

            // A password longer than 32 characters is stored as its first 31. For example, a
            // 40-character entry keeps characters 0 to 30.
            if( !password.isEmpty() && password.length() > 32 )
                password = password.substring( 0, 31 );

            SharedPreferences prefs =
                    activity.getSharedPreferences(activity.getPackageName(), MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getString(R.string.appBackupPass_shPrefName), password );
            // commit writes synchronously, so the new value is on disk before the field is
            // updated.
            editor.commit();

            TextView tv = findViewById( R.id.bcp_password_et );
            tv.setText( password );

            return true;
        }
    };

    /**
     * The volume dialog passes the chosen level in arg1, and showRmdVolume both stores it and
     * shows it.
     */
    Handler.Callback volumeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int volume = msg.arg1 ;
            showRmdVolume( volume );

            return true;
        }
    };

    Handler.Callback alertPeriodCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 carries the id of the option picked in the period dialog. An id not listed here
            // leaves alertPeriodMs unchanged, but the label is still redrawn and the value saved
            // again.
            switch( msg.arg1 ){
                case R.id.per_3000ms: alertPeriodMs = 3000; break;
                case R.id.per_5000ms: alertPeriodMs = 5000; break;
                case R.id.per_10000ms: alertPeriodMs = 10000; break;
                case R.id.per_15000ms: alertPeriodMs = 15000; break;
                case R.id.per_30000ms: alertPeriodMs = 30000; break;
            }

            Button btn = findViewById(R.id.alertPeriod_btn);
            btn.setText( activity.getString(periodLabelRes(alertPeriodMs)) );

            // Stored as a decimal string; for example, picking per_10000ms saves "10000".
            AppConfigs.putValue(activity, settingsDb, activity.getString(R.string.appCfg_alertPeriodMs),  alertPeriodMs+"" );

            return true;
        }
    };

    /**
     * Maps the five supported periods in milliseconds to their label strings; any other value
     * gives -1.
     */
    private int periodLabelRes(int ms) {
        switch (ms) {
            case 3000:  return R.string.text_3secs;
            case 5000:  return R.string.text_5secs;
            case 10000: return R.string.text_10secs;
            case 15000: return R.string.text_15secs;
            case 30000: return R.string.text_30secs;
            default:    return -1;
        }
    }

    /**
     * Runs a backup or a restore on a worker thread while the progress overlay is shown. The
     * outcome reaches the UI through the restorePath field and the succeeded flag, not through the
     * returned Integer.
     */
    class BackupRestoreTask extends AsyncTask<Void, Void, Integer> {
        int mode = 0;
        String waitMessage = null;
        boolean succeeded = false;
        public BackupRestoreTask( int backupOrRestore, String waitMsg ){
            waitMessage = waitMsg;
            mode = backupOrRestore;
        }

        @Override protected void onPreExecute() {
            TextView tv = findViewById( R.id.progress_spinner_tv );
            tv.setText( waitMessage );
            findViewById( R.id.running_circle_progress_rl ).setVisibility( View.VISIBLE );
        }

        /**
         * The returned value is always 1. Callers learn the result from restorePath for a backup
         * and from succeeded for a restore.
         */
        @Override protected Integer doInBackground(Void... values) {
            if( mode == backupMode ){
                restorePath = BackupJob.backup(bcpPath, activity, settingsDb);
            }
            else if( mode == restoreMode ){
                // stop reminders while the data is being replaced
                Intent intent = new Intent();
                // One Intent is reused for every request. Each putExtra overwrites "at", so the
                // enqueued requests carry 0 and 1 to ServiceHpAv and 2 to ServiceToDo.
                intent.setAction("HACA");
                intent.putExtra("at", new Integer(0));
                ServiceHpAv.enqueueWork( activity, intent);
                intent.putExtra("at", new Integer(1));
                ServiceHpAv.enqueueWork( activity, intent);

                intent.setAction("TDCA");
                intent.putExtra("at", new Integer(2) );
                ServiceToDo.enqueueWork( activity, intent );

                // Restores from restoreUri, which onActivityResult set from the picked file, using
                // BackupJob.restoreType.
                succeeded = BackupJob.restore(false,
                        BackupJob.restoreType, restoreUri, activity, settingsDb);

                // start reminders again
                intent.setAction("HAAO");
                intent.putExtra("at", new Integer(0));
                ServiceHpAv.enqueueWork( activity, intent);
                intent.putExtra("at", new Integer(1));
                ServiceHpAv.enqueueWork( activity, intent);

                intent.setAction("TDAO");
                intent.putExtra("at", new Integer(2) );
                ServiceToDo.enqueueWork( activity, intent );
            }

            return 1;
        }

        @Override protected void onPostExecute(final Integer success) {
            if( activity == null )
                return;

            // The overlay is hidden first so that neither the success text nor the failure message
            // is covered.
            findViewById( R.id.running_circle_progress_rl ).setVisibility( View.GONE );
            // A successful restore shows OK, then finishes after 200 ms and starts a new instance
            // of this activity with a fade. The new instance loads the restored settings in
            // onStart. A failed restore falls through to the failure message at the end.
            if( mode == restoreMode ){
                if( succeeded ) {
                    TextView tv = findViewById( R.id.progress_spinner_tv );
                    tv.setText(getResources().getString(R.string.text_ok));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.setResult(RESULT_OK);
                            activity.finish();

                            Intent intent = new Intent( activity, activity.getClass() );
                            activity.startActivity( intent );
                            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        }
                    }, 200);

                    return;
                }
            }
            else {
                if( mode != backupMode )
                    return;
                // showBackupResult shows its own dialog for both success and failure. Only an
                // exception thrown inside it leads to the generic failure message below.
                try {
                    showBackupResult();
                    return;
                }catch(Exception ex){}
            }

            ThemeHelper.showMessage(activity, activity.getString(R.string.text_failed));
        }
    }

    /**
     * Backup starts at once when a folder is already granted; otherwise the user is asked to
     * choose a folder first. Restore always opens a file chooser, starting in the granted folder
     * when there is one and with null otherwise. The method always returns true.
     */
    private boolean onBcpButtonClick( View button ){
        if( button.getId() == R.id.bcp_btn ){

            final FileShareHelper helper = new FileShareHelper();
            if( true == helper.hasFolderAccess( activity ) ){
                new BackupRestoreTask(backupMode, getResources().getString(R.string.text_backup_waitMsg))
                       .execute();
            }
            else{
                helper.chooseFolderForBackup( activity );
            }
        }
        else if( button.getId() == R.id.rst_btn ){
            final FileShareHelper helper = new FileShareHelper();
            Uri fileUri = helper.hasFolderAccess(activity) ? helper.getFolderUri( activity ) : null;
            helper.chooseRestoreFile( activity, fileUri );
        }
        return true;
    }

    /**
     * bcpPath is saved only when non-empty. The ringtone name and URI are always written, so the
     * "?" placeholder from refreshSettingsUi can be stored. The database is closed before
     * finishing.
     */
    private void saveAndFinish(){

        if( bcpPath != null && bcpPath.length() > 0 )
            AppConfigs.putValue(activity, settingsDb, activity.getString(R.string.appCfg_bcp_path),  bcpPath );

        AppConfigs.putValue(activity, settingsDb, getResources().getString(R.string.appCfg_rmdToneName),  ringtoneName );
        AppConfigs.putValue(activity, settingsDb, getResources().getString(R.string.appCfg_rmdToneUriStr), ringtoneUri );


        settingsDb.close();

        setResult(RESULT_OK);
        activity.finish();
    }

    /**
     * Called from onStart, so it runs on each return to the screen. A field that already holds a
     * value keeps it, and only fields still null or -1 are read from storage. Each stored number
     * parsed here must be an integer string, or Integer.parseInt throws.
     */
    private void refreshSettingsUi(){

        // Without a configuration set nothing is shown, and the fields stay unloaded.
        ContentValues configs = AppConfigs.getValues(activity);
        if( configs == null )
            return;

        int appRunState = Integer.parseInt( AppConfigs.getValue(activity, settingsDb, getString(R.string.appCfg_appRunState)) );
        // setChecked fires the run-state listener registered in onCreate whenever the state
        // actually changes. Turning the toggle on here therefore also queues the service work and
        // reschedules alarms.
        if( 1 == appRunState )
            ((ToggleButton)findViewById(R.id.runState_btn)).setChecked( true );
        else
            ((ToggleButton)findViewById(R.id.runState_btn)).setChecked( false );

        if( bcpPath == null )
            bcpPath = configs.getAsString( getResources().getString(R.string.appCfg_bcp_path) );


        // backupDir is set from bcpPath only once. The directory is created when it cannot be
        // read.
        if( backupDir == null ) {
            backupDir = bcpPath;
            File bcpPathDir = new File(backupDir);
            if (false == bcpPathDir.canRead())
                bcpPathDir.mkdirs();
        }

        bcpPath.trim().replace("/mnt","").length();
        File filesDir = new File( bcpPath );
        if( !filesDir.isDirectory() ) {
            try{ filesDir.mkdirs(); }catch(Exception ex){}
        }
        if( ringtoneName == null )
            ringtoneName = AppConfigs.getValue(activity, settingsDb, getString(R.string.appCfg_rmdToneName));
        if( ringtoneUri == null )
            ringtoneUri = AppConfigs.getValue(activity, settingsDb, getString(R.string.appCfg_rmdToneUriStr));

        // A missing or empty ringtone name is shown as "?".
        if( ringtoneName == null )
            ringtoneName = "?";
        else if( ringtoneName.isEmpty() ) ringtoneName = "?";

        Button btn = findViewById(R.id.rmdAlert_btn);
        btn.setText(ringtoneName);

        int volume  = Integer.parseInt( AppConfigs.getValue(activity, settingsDb, getString(R.string.appCfg_rmdVolume) ));
        final AudioManager audioManager =
                (AudioManager) activity.getApplicationContext().getSystemService( Context.AUDIO_SERVICE );
        int maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_RING );
        // Shown as a share of the ring stream maximum, truncated. For example, a stored volume of
        // 5 with a maximum of 7 gives 500 / 7 = 71.4, shown as "71 %".
        float volumePer = (float) volume * 100.0F;
        volumePer = volumePer  / maxVolume;
        btn = findViewById(R.id.rmdVol_btn);
        btn.setText( (int)volumePer + " %");

        if( alertPeriodMs == -1 ) {
            alertPeriodMs = Integer.parseInt(AppConfigs.getValue(activity, settingsDb, activity.getString(R.string.appCfg_alertPeriodMs)));
        }

        btn = findViewById(R.id.alertPeriod_btn);
        btn.setText( activity.getString(periodLabelRes(alertPeriodMs)) );
    }

    /* Máme vybraný zvuk pro upomínky, zobrazíme jeho hlasitost v % a uložíme tuto  */
    public void showRmdVolume( int volume )
    {
        // The level is persisted before it is displayed, so the stored value changes even if the
        // view update fails.
        AppConfigs.putValue( activity, settingsDb, activity.getString(R.string.appCfg_rmdVolume),  volume + "" );

        Button volBtn = findViewById( R.id.rmdVol_btn ) ;
        AudioManager audioManager = (AudioManager) activity.getApplicationContext()
                .getSystemService( Context.AUDIO_SERVICE );

        float maxVolume    = (float)audioManager.getStreamMaxVolume( AudioManager.STREAM_RING );
        // The float division keeps the fraction until the cast. For example, volume 3 with a
        // maximum of 7 gives 42.86, shown as "42 %".
        float volumePercent = (volume  * 100 ) / maxVolume ;


        volBtn.setText( (int)volumePercent + " %" );
    }

    /**
     * Shows the backup outcome in a dialog. The file is looked up by name inside the granted
     * folder, and its document URI feeds both the shown path and the share action. Without a
     * granted folder, or when the named file is not found in it, no dialog appears.
     */
    public void showBackupResult() {
        String fName = "";
        // The name is everything after the last separator. For example, "/a/b/plan.zip" gives
        // "plan.zip".
        if( restorePath != null && restorePath.contains(File.separator) ) {
            fName = restorePath.substring(restorePath.lastIndexOf(File.separator)+1);
        }

        FileShareHelper helper = new FileShareHelper();
        Uri dir = helper.getFolderUri( activity );

        if( dir == null ) return;

        DocumentFile dirFile = DocumentFile.fromTreeUri( activity, dir);
        // A failed backup has no file name; the folder stands in so the failure dialog still shows.
        DocumentFile backupFile = fName.isEmpty() ? dirFile : dirFile.findFile( fName );
        if ( backupFile == null ) return;

        final Uri fileUri = backupFile.getUri();

        // The shown path is the part of the URI path after its last ":", with a separator in
        // front. For example, a path ending in "x:Backup/plan.zip" becomes "/Backup/plan.zip".
        String fileFullPath = File.separator + fileUri.getPath().substring(fileUri.getPath().lastIndexOf(":") + 1);
        // The title label is picked from the part before the first ":": the device-storage label
        // when that part contains the dirUriStrPattern_primary string, and the SD-card label
        // otherwise.
        int dirLabelRes = fileUri.getPath().substring(0, fileUri.getPath().indexOf(":")).contains(
                getString(R.string.dirUriStrPattern_primary) ) ?
                R.string.text_DeviceStorageC : R.string.text_SDcardStorageC;
        String dirLabel = getString( dirLabelRes );

        final ResultDialog dialog = new ResultDialog(activity, R.style.custom_dialog_style );
        dialog.setContentView(R.layout.bcp_result_dlg);
        ThemeHelper.applyTheme(dialog);
        dialog.setCancelable(true);
        // A non-empty restorePath means the backup produced a file. Otherwise the text turns red,
        // the OK icon becomes a cancel icon and sharing is hidden.
        if( restorePath != null && !restorePath.isEmpty() ) {
            dialog.setTitle( dirLabel );
            TextView tv1 = ( (TextView) dialog.findViewById(R.id.alert_text1) );
            tv1.setMaxLines( 6 );
            tv1.setText( fileFullPath );
        }
        else{
            dialog.setTitle( " !" );
            ((TextView)dialog.findViewById(R.id.alert_text1)).
                    setTextColor( ThemeHelper.getColor(activity, R.attr.textRedColor));
            ((TextView)dialog.findViewById(R.id.alert_text1)).setText( getString(R.string.text_failed) );

            ((ImageButton)dialog.findViewById(R.id.ok_btn)).setImageResource( R.drawable.ic_cancel );
            dialog.findViewById(R.id.share_btn).setVisibility( View.GONE );
        }

        dialog.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Sends the backup file through a chooser, granting the receiver read access to
                // the URI. The subject joins the app name, the backup label and the current date
                // and time.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setDataAndType( fileUri, "application/x-binary" );

                share.putExtra(Intent.EXTRA_STREAM, fileUri );
                share.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                String whatShareMsg = getString(R.string.app_name) + " - "
                        + getString(R.string.text_BackupC) + "  "
                        + DateTimeFormats.formatDateTime(getApplicationContext(), Calendar.getInstance());
                share.putExtra(Intent.EXTRA_SUBJECT, whatShareMsg);
                startActivity( Intent.createChooser(share, getResources().getText(R.string.text_Send)));

                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or dialog returns here without changing anything.
        if( resultCode != RESULT_OK ) return;


        // A folder was chosen for general use. It is saved, and bcpPath is read back from the
        // configuration after the refresh, but only if access to that folder was granted.
        if( requestCode == 17032 ){
            FileShareHelper helper = new FileShareHelper();
            helper.saveFolder(activity, data);
            if( !helper.hasFolderAccess(activity) ) return;
            AppConfigs.refresh(activity);
            bcpPath = AppConfigs.getValue(activity, settingsDb, getString(R.string.appCfg_bcp_path));
        }
        else if( requestCode ==  17033 ){
            FileShareHelper helper = new FileShareHelper();
            helper.saveFolder(activity, data);
            if( !helper.hasFolderAccess(activity) ) return;
            AppConfigs.refresh(activity);
            bcpPath = AppConfigs.getValue(activity, settingsDb, getString(R.string.appCfg_bcp_path));
            new BackupRestoreTask(backupMode,
                    getResources().getString(R.string.text_backup_waitMsg)).execute();
        }
        else if( requestCode ==  17034 ){
            FileShareHelper helper = new FileShareHelper();
            restoreUri = helper.getPickedFileUri(activity, data);

            String restorePath = helper.getFileName(getApplicationContext(), restoreUri);
            if( restorePath.endsWith( getString(R.string.text_bcp_zipFileSuffix)) )
                new BackupRestoreTask(restoreMode, getResources().getString(R.string.text_restore_waitMsg)).execute();
        }
        else if( requestCode == 21123 ){ // backup path returned
            bcpPath =  data.getStringExtra( getResources().getString(R.string.appCfg_bcp_path) );
        }

        // The extra holding the returned path is required before a restore starts.
        if( requestCode == 21122 ) { // backup path returned, restore from it
            if (data.hasExtra(getResources().getString(R.string.appCfg_bcp_path))) {
                restorePath =  data.getStringExtra( getResources().getString(R.string.appCfg_bcp_path) );

                new BackupRestoreTask(restoreMode, getResources().getString(R.string.text_Wait)).execute();
            }
        }

        // Result of the ringtone picker started from the reminder-sound button. The title comes
        // from the Ringtone for the picked URI, and the URI is kept as a string so saveAndFinish
        // can store it.
        if( requestCode == 1121 )
        {
            Uri uri = (Uri) data.getParcelableExtra( RingtoneManager.EXTRA_RINGTONE_PICKED_URI );
            ringtoneName = (String) (Object) data.getParcelableExtra( RingtoneManager.EXTRA_RINGTONE_TYPE );
            Ringtone ringTone = RingtoneManager.getRingtone(getApplicationContext(), uri);
            ringtoneName = ringTone.getTitle( getApplicationContext() );
            ringtoneUri  = uri != null ? uri.toString() : null;

            // A ringtone without a title shows "-" on the button.
            if( ringtoneName != null )
                ((Button)findViewById(R.id.rmdAlert_btn)).setText(ringtoneName);
            else
                ((Button)findViewById(R.id.rmdAlert_btn)).setText("-");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme( activity );
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView( R.layout.act_app_config );

        // The DbHelper is built on the application context so that it does not keep this activity
        // alive.
        settingsStore = new AppConfigs( activity );

        settingsDb = new DbHelper( getApplicationContext() );
        Handler handler = new Handler( );

        ((Button)findViewById(R.id.uiThemeSel_btn) ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeHelper.selectTheme( activity );
            }
        });
        ThemeHelper.showThemeName(activity, (Button)findViewById(R.id.uiThemeSel_btn));

        View.OnClickListener onFilesPathChoosing = new View.OnClickListener() {
            @Override public void onClick( View v ) {
                FileShareHelper helper = new FileShareHelper();
                helper.chooseFolder( activity );
            }
        };
        findViewById( R.id.files_path ).setOnClickListener( onFilesPathChoosing );

        ((Button)findViewById(R.id.rmdAlert_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Request code 1121 must match the branch in onActivityResult that reads the
                // picked ringtone. Passing no existing URI opens the picker with nothing
                // preselected.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, activity.getString(R.string.text_rmdAudioName));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri)null);
                startActivityForResult(intent, 1121);
            }
        });

        ((Button)findViewById(R.id.rmdVol_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the stored volume, and its result comes back through
                // volumeCallback.
                int val = Integer.parseInt(
                        AppConfigs.getValue(activity, settingsDb, activity.getString(R.string.appCfg_rmdVolume)));

                VolumeDialog.showDialog(activity, settingsDb, val, ringtoneUri, volumeCallback);
            }
        } );

        ((Button)findViewById(R.id.alertPeriod_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The five option ids given here must match the cases in alertPeriodCallback,
                // which maps each to its period in milliseconds.
                ScheduleDialogs.showDialog( activity, alertPeriodCallback
                        , R.layout.sel_alert_period_dlg
                        , new int[]{R.id.per_3000ms, R.id.per_5000ms, R.id.per_10000ms, R.id.per_15000ms, R.id.per_30000ms}
                        , activity.getString(R.string.text_AlertPeriodC)
                        , Gravity.CENTER);
            }
        } );

        ((ToggleButton)findViewById(R.id.runState_btn)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        Intent intent;
                        String action;
                        // Stores "1" or "0" as the run state. It then queues a start or stop
                        // action to ServiceHpAv and the matching one to ServiceToDo on the same
                        // Intent, and finally reschedules all alarms.
                        if( isChecked ){
                            AppConfigs.putValue(activity, settingsDb, getString(R.string.appCfg_appRunState), "1" );
                            intent = new Intent();
                            intent.setAction("HAAO");
                            ServiceHpAv.enqueueWork( activity, intent);

                            action = "TDAO";
                        }else{
                            AppConfigs.putValue(activity, settingsDb, getString(R.string.appCfg_appRunState), "0");
                            intent = new Intent();
                            intent.setAction("HACA");
                            ServiceHpAv.enqueueWork( activity, intent);

                            action = "TDCA";
                        }
                        intent.setAction( action );
                        ServiceToDo.enqueueWork( activity, intent );

                        AlarmScheduler scheduler = new AlarmScheduler();
                        scheduler.rescheduleAll( getApplicationContext() );
                    }
                }
        );

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });


        findViewById(R.id.bcp_password_et).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current field text becomes the dialog's starting value, and passwordCallback
                // stores whatever the user confirms.
                TextView tv = findViewById(R.id.bcp_password_et);
                String str = tv.getText().toString();
                if( str == null ) str = "";

                NameEditDialog.showNameEdit(activity
                        ,
                        getString(R.string.text_PasswordC)
                        , str
                        , passwordCallback);
            }
        });

        findViewById(R.id.bcp_btn).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBcpButtonClick( v );
            }
        });

        findViewById(R.id.rst_btn).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBcpButtonClick( v );
            }
        });

        findViewById( R.id.paid_info_btn ).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(activity, PurchaseProdAct.class );
                startActivity( intent );
            }
        } );

        AppStoreHelper appStoreHelper = null ;
        // An exception from the store helper leaves the version text empty and the store button
        // without a handler, while the rest of the screen still works.
        try {
            appStoreHelper = new AppStoreHelper();
            appStoreHelper.showVersion(getApplicationContext(), (TextView) findViewById(R.id.appVersion_tv));
            final AppStoreHelper finalAppStoreHelper = appStoreHelper;
            findViewById(R.id.appStore_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalAppStoreHelper.openStore(activity, "", false);
                }
            });
        }catch(Exception ex){
        }

        // Shows the saved backup password, or an empty field when none has been stored.
        SharedPreferences prefs =
                getSharedPreferences(getPackageName(), MODE_PRIVATE);
        TextView tv = findViewById(R.id.bcp_password_et);
        tv.setText(  prefs.getString(getString(R.string.appBackupPass_shPrefName), "") );
    }

    @Override
    protected void onDestroy() {
        // settingsDb may already be closed by saveAndFinish, so this only guards against a null
        // field.
        if( settingsDb != null )
            settingsDb.close();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Settings are refreshed here rather than in onCreate, so values changed elsewhere appear
        // again on each return to this screen.
        super.onStart();

        refreshSettingsUi();
    }


}
