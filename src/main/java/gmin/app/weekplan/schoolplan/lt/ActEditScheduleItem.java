/*
 * Edits or creates one weekly schedule entry (name, description, start time, optional reminder, a
 * set of weekdays and a linked profile), writes it through ScheduleQuery, then reschedules every
 * alarm and refreshes the list widgets. onCreate reads the launch extras and wires the buttons,
 * and onStart calls loadSchedule. loadSchedule fills the form from the database once per launch,
 * guarded by dataLoaded, and on later calls only redraws the time and profile buttons. Times are
 * kept twice: as hour*100+minute codes that get stored, and as millisecond values used for display
 * and as the date base for picker results. The time picker and the profile editor report back
 * through onActivityResult, told apart by request code, while form state lives in static fields
 * that onCreate mostly resets.
 */
package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import gmin.app.weekplan.schoolplan.lt.wdg.ListWidgetProvider;

import java.util.Calendar;

import common.AdRequestBuilder;
import app.schedule.ui.ConfirmDialog;
import app.schedule.ui.DbHelper;
import app.schedule.ui.DateTimeFormats;
import common.ProfilePicker;
import app.schedule.ui.ProfileQuery;
import common.PremiumChecker;
import app.schedule.ui.ScheduleCellActions;
import app.schedule.ui.ScheduleQuery;
import app.schedule.ui.ColorSwatchButton;
import app.schedule.ui.ThemeHelper;
import power.WakeLockHelper;
import reminder.AlarmScheduler;

/**
 * Holds all form state for one edit session; a launch without an "isav" extra is cancelled in
 * onCreate, and a new entry with no matching profile is cancelled in loadSchedule.
 */
public class ActEditScheduleItem extends Activity  {

    /**
     * 1 puts the screen in audio-volume mode; saveSchedule compares it with 0 for the reminder
     * rule and with 1 for the stored reminder, and onCreate rereads it from the intent on each
     * launch.
     */
    private static int isAudioProfile;
    /**
     * -1 means a new entry: the delete button is hidden and saveSchedule inserts instead of
     * updating, then keeps the new row id here.
     */
    private static long editItemId;
    /**
     * initialProfileId is the profile the entry had when first loaded and is what onActivityResult
     * checks after the profile editor returns; profileId is the current choice that saveSchedule
     * stores. -1 means none yet, which makes showProfileButton draw nothing.
     */
    private static long  initialProfileId = -1, profileId = -1;
    /**
     * Set at the end of loadSchedule so that later calls (from onStart, configuration changes or
     * returning pickers) only redraw buttons and never overwrite what the user has changed.
     */
    private static boolean dataLoaded;
    /**
     * Times as hour*100+minute codes, as built in loadSchedule: 14:05 is 1405. A
     * reminderHourMinute of -1 means no reminder, and saveSchedule forces -1 when the reminder box
     * is unticked.
     */
    private static int timeHourMinute = 1200, reminderHourMinute = -1;
    private DbHelper dbHelper;
    private Activity activity = this;
    private AdView adView;
    private ScheduleCellActions keyboardSetup;


    /**
     * Three parallel tables indexed 0 = Sunday to 6 = Saturday: the day check boxes, their labels,
     * and the string resources whose text is the database column for that day, read by
     * saveSchedule and applyDayChecks.
     */
    private final int[] dayCheckBoxIds = new int[]{R.id.sun_cb, R.id.mon_cb, R.id.tue_cb, R.id.wed_cb, R.id.thu_cb, R.id.fri_cb, R.id.sat_cb};
    private final int[] dayLabelIds = new int[]{R.id.sun_lbl_tv, R.id.mon_lbl_tv, R.id.tue_lbl_tv, R.id.wed_lbl_tv, R.id.thu_lbl_tv, R.id.fri_lbl_tv, R.id.sat_lbl_tv};
    private final int[] dayNameIds = new int[]{
            R.string.tc_sch_sun,
            R.string.tc_sch_mon,
            R.string.tc_sch_tue,
            R.string.tc_sch_wed,
            R.string.tc_sch_thu,
            R.string.tc_sch_fri,
            R.string.tc_sch_sat,
    };



    Handler handler = new Handler();
    /**
     * Millisecond forms of the two times, -1 when unset. They carry a calendar date as well as the
     * time, so picker results keep the start's date; updateTimeButtons formats them.
     */
    long startTimeMillis = -1 , reminderTimeMillis = -1;


    /**
     * Runs when the delete confirmation closes; only the OK button (msg.arg1) acts, and only for
     * an existing entry. After the row is deleted every alarm is rescheduled and the list widgets
     * are told to refresh before finishing with RESULT_OK.
     */
    final Handler.Callback deleteCallback = new Handler.Callback() {
        @Override public boolean handleMessage(Message msg) {
            if (msg.arg1 != R.id.ok_btn) return false;

            if (editItemId != -1) {
                int isAudioVolume = isAudioProfile == 1 ? isAudioProfile : 0;
                Intent data = new Intent();
                data.putExtra("at", new Integer(isAudioVolume));
                ScheduleQuery.delete(editItemId, activity, dbHelper );
                new AlarmScheduler().rescheduleAll(getApplicationContext());
                notifyWidgetUpdate(activity);
                setResult(RESULT_OK);
                finish();
            }
            return false;
        }
    };

    // =================

    private void applyIntentExtras( Intent intent ) {

        // Without "hm" (or with -1) the start time is left for loadSchedule's default.
        if( intent.getIntExtra( "hm", -1 ) != -1 ) {
            // The default 1200 is never used here, since the extra was just seen to be present;
            // the time is then set on today's date with seconds cleared.
            timeHourMinute = intent.getIntExtra( "hm", 1200 );
            int[] timeHM = DateTimeFormats.splitHourMinuteCode( timeHourMinute );
            final Calendar calendar = Calendar.getInstance();
            calendar.set( Calendar.SECOND, 0 );
            calendar.set( Calendar.HOUR_OF_DAY, timeHM[0] );
            calendar.set( Calendar.MINUTE, timeHM[1] );
            startTimeMillis = calendar.getTimeInMillis();
        }

        // Each weekday flag that is present (any value but -1) pre-ticks and locks its box. Locked
        // boxes are still saved as 1, but saveSchedule's at-least-one-day test counts only enabled
        // boxes, so the user must tick another day as well.
        if( intent.getIntExtra("bsu", -1 ) != -1 )
            lockDayChecked( R.id.sun_cb );
        if( intent.getIntExtra("bmo", -1 ) != -1 )
            lockDayChecked( R.id.mon_cb );
        if( intent.getIntExtra("btu", -1 ) != -1 )
            lockDayChecked( R.id.tue_cb );
        if( intent.getIntExtra("bwe", -1 ) != -1 )
            lockDayChecked( R.id.wed_cb );
        if( intent.getIntExtra("bth", -1 ) != -1 )
            lockDayChecked( R.id.thu_cb );
        if( intent.getIntExtra("bfr", -1 ) != -1 )
            lockDayChecked( R.id.fri_cb );
        if( intent.getIntExtra("bsa", -1 ) != -1 )
            lockDayChecked( R.id.sat_cb );
    }

    /**
     * Ticks the box and disables it so it cannot be unticked; the 0.8 alpha shows it as greyed.
     */
    private void lockDayChecked( int id ) {
        ((CheckBox) findViewById(id)).setEnabled(false );
        ((CheckBox) findViewById(id)).setAlpha(0.8f);
        ((CheckBox) findViewById(id)).setChecked(true );
    }

    /**
     * Writes the short weekday names into the labels in the same Sunday-first order as
     * dayLabelIds; every index 0 to 6 hits a case, so s is always replaced.
     */
    private void updateDayLabels() {
        String s = "";
        for( int day = 0; day < dayCheckBoxIds.length; day++ ) {
            switch (day) {
                case 0: s = activity.getString(R.string.text_weekday_Sun); break;
                case 1: s = activity.getString(R.string.text_weekday_Mon); break;
                case 2: s = activity.getString(R.string.text_weekday_Tue); break;
                case 3: s = activity.getString(R.string.text_weekday_Wed); break;
                case 4: s = activity.getString(R.string.text_weekday_Thu); break;
                case 5: s = activity.getString(R.string.text_weekday_Fri); break;
                case 6: s = activity.getString(R.string.text_weekday_Sat); break;
            }
            ((TextView) findViewById(dayLabelIds[day])).setText(s);
        }
    }

    /**
     * Validates the form, builds one ContentValues row keyed by column names read from string
     * resources, then updates or inserts it, rescheduling all alarms and refreshing widgets before
     * returning the row id as "id" with RESULT_OK.
     */
    private void saveSchedule() {

        // A reminder later than the start is refused for non-audio entries: a start of 0830 with a
        // reminder of 0845 gives 845 > 830, so a message is shown and nothing is saved. Equal
        // times pass.
        if( isAudioProfile == 0 && ((CheckBox) findViewById(R.id.rmd_cb )).isChecked()
             && reminderHourMinute > timeHourMinute) {
            ThemeHelper.showMessage( activity, activity.getString(R.string.text_Remind).replace(":", " !" ));
            return;
        }

        // At least one enabled, ticked day is required; days locked by applyIntentExtras are
        // disabled and do not count.
        boolean isDaySelected = false;
        for (int day = 0; day < 7; day++) {
            CheckBox cb = (CheckBox) activity.findViewById(dayCheckBoxIds[day]);
            if ( cb.isEnabled() &&  true == cb.isChecked()) {
                isDaySelected = true;
                break;
            }
        }

        if( isDaySelected == false ) {
            ThemeHelper.showMessage( activity, activity.getString(R.string.text_DaysC).replace(":", " !" ));
            return;
        }



        ContentValues itemValues = new ContentValues();
        itemValues.put(activity.getString(R.string.tc_sch_is4audiovol ), isAudioProfile);
        int isAudioVolume = isAudioProfile == 1 ? isAudioProfile : 0;
        Intent data = new Intent();
        data.putExtra("at", new Integer(isAudioVolume));


        // Empty text is stored as an empty string, so both columns always get a value.
        String text =  (( EditText) findViewById( R.id.name_etv )).getText().toString() ;
        if( text == null || text.isEmpty() ) text = "" ;
        itemValues.put(activity.getString(R.string.tc_sch_name ), text );

        text =  (( EditText) findViewById( R.id.desc_etv )).getText().toString() ;
        if( text == null || text.isEmpty() ) text = "" ;
        itemValues.put(activity.getString(R.string.tc_sch_desc ), text );

        // Unticking the reminder discards any time picked earlier, so the stored value is -1.
        if(( (CheckBox) findViewById(R.id.rmd_cb) ).isChecked() == false )
            reminderHourMinute = -1;
        // An audio-volume entry has no reminder row: its alarm is its start time.
        if (isAudioProfile == 1)
            reminderHourMinute = timeHourMinute;
        itemValues.put(activity.getString(R.string.tc_sch_hrmin ), timeHourMinute );
        itemValues.put(activity.getString(R.string.tc_sch_rtcalarm_hrmin ), reminderHourMinute );

        itemValues.put(activity.getString(R.string.tc_sch_profile_id ), profileId );

        CheckBox cb;

        // Every day column is written as 1 or 0, including locked days, so an update fully
        // replaces the previous weekday set.
        for ( int day = 0; day < 7; day++) {
            cb = (CheckBox) activity.findViewById(dayCheckBoxIds[day]);
            if (true == cb.isChecked() )
                itemValues.put(activity.getString(dayNameIds[day]), 1);
            else
                itemValues.put(activity.getString(dayNameIds[day]), 0);
        }

        // On insert, editItemId becomes the new row id, which is what the result intent carries.
        if (editItemId != -1L ) {
            ScheduleQuery.update(editItemId,itemValues, activity, dbHelper );
        } else {
            editItemId = ScheduleQuery.insert(itemValues, activity, dbHelper );
        }
        // Alarms are rebuilt after the write so the change takes effect at once.
        new AlarmScheduler().rescheduleAll(getApplicationContext());
        notifyWidgetUpdate(activity);
        Intent intent = new Intent();
        intent.putExtra( "id", editItemId );
        setResult(RESULT_OK, intent );
        finish();
    }

    /**
     * Fills the form. A new entry gets the first profile of the current kind and a default start
     * time, and an existing entry is read by id; both branches run only while dataLoaded is false.
     * The tail always redraws the time buttons, the reminder button state and the profile button
     * from the current fields, which is why the pickers and the profile editor call this again.
     */
    private void loadSchedule() {

        // onPause closes and nulls the helper, so each entry point reopens it first.
        if (dbHelper == null)
            dbHelper = new DbHelper( activity );


        if (editItemId == -1 && false == dataLoaded) {
            ContentValues profile = ProfileQuery.findFirst(isAudioProfile, activity, dbHelper );
            // No profile of this kind exists, so the entry cannot be created and the screen is
            // cancelled; dataLoaded stays false.
            if (profile == null || profile.size() == 0) {
                setResult(RESULT_CANCELED );
                finish();
                return;
            }
            initialProfileId = profileId = profile.getAsLong(getString(R.string.tc_id));


            // Default start is now plus two minutes with seconds cleared: at 09:58:40 the calendar
            // becomes 09:58:00, then 10:00:00, giving code 1000.
            if( startTimeMillis == -1 ) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.add(Calendar.MINUTE, 2);
                timeHourMinute = calendar.get( Calendar.HOUR_OF_DAY ) * 100 + calendar.get( Calendar.MINUTE );
                startTimeMillis = calendar.getTimeInMillis();
            }
        }

        /*UPDATE SCHEDULE, LOAD IN UI*/
            if (editItemId != -1L && false == dataLoaded ) {
            ContentValues scheduleItem;

            scheduleItem = ScheduleQuery.getById(editItemId, activity, dbHelper );
            // A missing row leaves the form at its defaults but still ends with dataLoaded set.
            if ( scheduleItem != null && scheduleItem.size() > 0 ) {

                (( EditText) findViewById( R.id.name_etv )).setText( scheduleItem.getAsString( activity.getString(R.string.tc_sch_name)) );
                (( EditText) findViewById( R.id.desc_etv )).setText( scheduleItem.getAsString( activity.getString(R.string.tc_sch_desc)) );


                timeHourMinute = scheduleItem.getAsInteger( activity.getString(R.string.tc_sch_hrmin ));
                reminderHourMinute = scheduleItem.getAsInteger( activity.getString(R.string.tc_sch_rtcalarm_hrmin ));

                // Both times are placed on today's date; only hour and minute come from the stored
                // codes.
                final Calendar calendar = Calendar.getInstance();
                final int[] timeHM = DateTimeFormats.splitHourMinuteCode( timeHourMinute );
                calendar.set( Calendar.HOUR_OF_DAY, timeHM[0] );
                calendar.set( Calendar.MINUTE, timeHM[1] );
                // reminderTimeMillis is set only when a reminder is stored; else it stays -1 ("-").
                startTimeMillis = calendar.getTimeInMillis();

                // The reminder reuses the same calendar, so it shares the start's date.
                if( reminderHourMinute != -1 ) {
                    final int[] reminderHM = DateTimeFormats.splitHourMinuteCode( reminderHourMinute );
                    calendar.set( Calendar.HOUR_OF_DAY, reminderHM[0] );
                    calendar.set( Calendar.MINUTE, reminderHM[1] );
                    reminderTimeMillis = calendar.getTimeInMillis();

                    (( CheckBox) findViewById( R.id.rmd_cb )).setChecked( true );
                } else
                    (( CheckBox) findViewById( R.id.rmd_cb )).setChecked( false );

                applyDayChecks( scheduleItem );

                initialProfileId = profileId = scheduleItem.getAsLong( activity.getString(R.string.tc_sch_profile_id ) );
            }
        }


        ((TextView) findViewById( R.id.time_btn )).setText(
                DateTimeFormats.formatHourMinuteCode ( activity, timeHourMinute ));
        ((TextView) findViewById( R.id.rmd_time_btn )).setText(
                reminderHourMinute != -1? DateTimeFormats.formatHourMinuteCode( activity, reminderHourMinute ) : "-");
        // The reminder time button is usable only while the reminder box is ticked; the check box
        // listener set in onCreate keeps this in step afterwards.
        if(( (CheckBox) findViewById(R.id.rmd_cb) ).isChecked() )
            ((Button) findViewById( R.id.rmd_time_btn )).setEnabled( true );
        else
            ((Button) findViewById( R.id.rmd_time_btn )).setEnabled( false );


        showProfileButton();

        dataLoaded = true;
    }

    /**
     * Redraws both time buttons from the millisecond values rather than the codes; a
     * reminderTimeMillis of -1 shows "-".
     */
    private void updateTimeButtons() {
        final Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis( startTimeMillis );
        ((Button) findViewById( R.id.time_btn )).setText( DateTimeFormats.formatTime( getApplicationContext(), calendar ));

        if( reminderTimeMillis != -1 ) {
            calendar.setTimeInMillis( reminderTimeMillis );
            ((Button) findViewById( R.id.rmd_time_btn )).setText( DateTimeFormats.formatTime( getApplicationContext(), calendar ));
        } else
            ((Button) findViewById( R.id.rmd_time_btn )).setText( "-" );
    }

    /**
     * Ticks each day box whose column holds 1 and clears the others, finding the column through
     * dayNameIds.
     */
    private void applyDayChecks( ContentValues scheduleItem ) {
        for (int day = 0; day < dayCheckBoxIds.length; day++) {
            if( 1 == scheduleItem.getAsInteger( activity.getString(dayNameIds[day]) ))
                ( (CheckBox) findViewById(dayCheckBoxIds[day]) ).setChecked( true );
            else
                ( (CheckBox) findViewById(dayCheckBoxIds[day]) ).setChecked( false );
        }
    }



    // -------------------------------------

    /*
    Handles results from the profile editor and the time picker.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // A cancelled picker or editor changes nothing.
        if (resCode != RESULT_OK) return;

        // Result from the profile editor, which both the add and the edit profile buttons start
        // with this request code.
        if ( reqCode == 17392 ) {

            // When both "dtd" and "id" come back, the returned id is compared with the profile the
            // entry started with.
            if( data.hasExtra( "dtd") && data.hasExtra("id"))  {
                long id = data.getLongExtra("id", -1 );

                //if the initial profile was deleted, go back
                if( id == initialProfileId  ) {
                    // The result carries id -1, and the widgets are refreshed because the entry's
                    // profile is gone.
                    Intent result = new Intent();
                    result.putExtra("id", -1 );
                    notifyWidgetUpdate(activity);
                    setResult(RESULT_OK, result);
                    finish();
                    return;
                }
                else { // check if profile exists
                    if (dbHelper == null)
                        dbHelper = new DbHelper( activity );

                    // The starting profile is looked up again; if it no longer exists the screen
                    // finishes the same way as above.
                    ContentValues profile = ProfileQuery.getProfile( initialProfileId, activity, dbHelper );
                    if (profile == null || profile.size() == 0) {
                        Intent result = new Intent();
                        result.putExtra("id", -1 );
                        notifyWidgetUpdate(activity);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                    // Otherwise the selection reverts to the starting profile rather than the
                    // returned id.
                    id = initialProfileId;
                }
                profileId = id;
            } else profileId = data.getLongExtra("id", 0 );

            // Without "dtd" the returned id (0 if absent) becomes the selection. loadSchedule then
            // only redraws, since dataLoaded is already true, so the new profile shows without
            // losing form edits.
            loadSchedule();
        }
        else if ( reqCode == 12763 ) {

            // Time picker result: "svi" names the button that opened the picker, and "h" and "m"
            // are the chosen hour and minute.
            if( data.hasExtra("svi") && (data.hasExtra("h") && data.hasExtra("m") ) ) {

                Calendar cal = Calendar.getInstance();


                // The start keeps its current date, takes the new hour and minute, and both its
                // millisecond and code forms are updated.
                if( data.getIntExtra("svi", -1  ) == R.id.time_btn ) {
                    cal.setTimeInMillis( startTimeMillis );
                    cal.set( Calendar.HOUR_OF_DAY, data.getIntExtra("h", 0 ));
                    cal.set( Calendar.MINUTE, data.getIntExtra("m", 0 ));
                    startTimeMillis = cal.getTimeInMillis();
                    timeHourMinute = DateTimeFormats.toHourMinuteCode(data.getIntExtra("h", 0 ),data.getIntExtra("m", 0 ));
                }

                else if( data.getIntExtra("svi", -1  ) == R.id.rmd_time_btn ) {
                    // The reminder is built on the start's date, not on the old reminder's date.
                    cal.setTimeInMillis( startTimeMillis );
                    cal.set( Calendar.HOUR_OF_DAY, data.getIntExtra("h", 0 ));
                    cal.set( Calendar.MINUTE, data.getIntExtra("m", 0 ));
                    reminderTimeMillis = cal.getTimeInMillis();
                    reminderHourMinute = DateTimeFormats.toHourMinuteCode(data.getIntExtra("h", 0 ),data.getIntExtra("m", 0 ));
                }
                else
                    return;

                // Only the button text is refreshed; the reminder check box and the profile are
                // untouched.
                updateTimeButtons();
            }
        }
        else return;
    }

    /**
     * Redraws the form; with dataLoaded already set, nothing is reread from the database.
     */
    @Override   public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dbHelper == null)
            dbHelper = new DbHelper( activity );

        loadSchedule();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeHelper.applyTheme( this );

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_edit_schedule_item);


        /*
        AD
         */
        if ( PremiumChecker.isAdFree(activity) == false ) {
            // Ads load only without ad-free status; otherwise the view is hidden and adView stays
            // null, which the lifecycle methods check.
            final AdRequestBuilder ado = new AdRequestBuilder();
            adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(ado.build(activity));
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.adView).setVisibility(View.GONE);
        /*
        AD
         */



        editItemId = getIntent().getLongExtra("id", -1L );
        // No "id" extra means a new entry, which has nothing to delete.
        if( editItemId == -1 )
            findViewById( R.id.delete_btn ).setVisibility( View.GONE );

        isAudioProfile = getIntent().getIntExtra( "isav", -1 );
        // "isav" is required; without it the screen is cancelled before any listener is set.
        if( isAudioProfile == -1 ) {       setResult( RESULT_CANCELED );
            finish();
            return;   }



        // Static fields outlive the activity instance, so each launch clears state left by an
        // earlier one; otherwise a leftover dataLoaded of true would skip loading.
        initialProfileId = -1;
        profileId = -1;
        dataLoaded = false;
        reminderHourMinute = -1;
        reminderTimeMillis = -1;


        dbHelper = new DbHelper(activity);




        // Add opens the profile editor with id -1, and edit passes the current profileId. Both
        // return through onActivityResult with the same request code.
        findViewById( R.id.add_profile_btn ).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Intent intent = new Intent(activity, ActEditVolProfile.class );
                        intent.putExtra("id",-1L);
                        intent.putExtra("isav", isAudioProfile);
                        startActivityForResult(intent, 17392);
                    }
                });

        findViewById( R.id.edit_profile_btn ).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        Intent intent = new Intent(activity, ActEditVolProfile.class );
                        intent.putExtra("id", profileId );
                        intent.putExtra("isav", isAudioProfile);
                        startActivityForResult(intent, 17392);
                    }
                });

        ((Button) findViewById( R.id.time_btn )).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis( startTimeMillis );

                        // The picker is seeded from the stored code, and "svi" tells
                        // onActivityResult which time the result belongs to.
                        int[] timeHM = DateTimeFormats.splitHourMinuteCode( timeHourMinute );

                        Intent intent = new Intent(activity, TimePickerDlgAct.class);
                        intent.putExtra("h", timeHM[0] );
                        intent.putExtra("m", timeHM[1] );
                        intent.putExtra( "mg", 5 );
                        intent.putExtra( "svi", R.id.time_btn );
                        intent.putExtra( "tt", "" );


                        startActivityForResult(intent, 12763);
                    }
                });


        // Audio-volume entries have no name, description or reminder, so those inputs are hidden
        // and the reminder check box listener is not set.
        if (isAudioProfile == 1) {
            ((TextView)( findViewById( R.id.profile_lbl ))).setText( getString( R.string.text_AudioProfile ) );
            findViewById( R.id.name_tv ).setVisibility( View.GONE );
            findViewById( R.id.name_etv ).setVisibility( View.GONE );

            findViewById( R.id.rmd_ll ).setVisibility( View.GONE );
            findViewById( R.id.desc_lbl ).setVisibility( View.GONE );
            findViewById( R.id.desc_etv ).setVisibility( View.GONE );
        }
        else  {
            ((CheckBox) findViewById(R.id.rmd_cb)).setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if( isChecked )
                                ( (Button) findViewById( R.id.rmd_time_btn )).setEnabled( true );
                            else
                                ( (Button) findViewById( R.id.rmd_time_btn )).setEnabled( false );
                        }
                    });
            ((TextView) findViewById(R.id.profile_lbl)).setText(getString(R.string.text_Group).replace(":", ""));
        }



        ((Button) findViewById( R.id.rmd_time_btn )).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        final WakeLockHelper wakeLockHelper = new WakeLockHelper();
                        // A reminder needs the app exempt from battery optimisation. If it is not
                        // exempt, a confirmation is shown whose callback requests the exemption,
                        // and the picker does not open on this click.
                        if( wakeLockHelper.isExempt( activity ) == false ) {
                            ThemeHelper.showConfirmation( activity, activity.getString(R.string.text_batteryOptimiserOFFrequired ), null, new Handler.Callback() {
                                @Override public boolean handleMessage(Message msg) {
                                    wakeLockHelper.requestExempt( activity ); return false;
                                }
                            });
                            return;
                        }

                        // With no reminder yet, the picker starts at the start time rounded down
                        // to a multiple of 300000 ms (five minutes), and both reminder fields are
                        // set from it before the picker opens.
                        if( reminderHourMinute == -1 ) {
                            final Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis((startTimeMillis / 300000L) * 300000L );
                            reminderHourMinute = (calendar.get( Calendar.HOUR_OF_DAY ) * 100) + calendar.get( Calendar.MINUTE );
                            reminderTimeMillis = calendar.getTimeInMillis();
                        }

                        int[] timeHM = DateTimeFormats.splitHourMinuteCode( reminderHourMinute );

                        Intent intent = new Intent(activity, TimePickerDlgAct.class);
                        intent.putExtra("h", timeHM[0] );
                        intent.putExtra("m", timeHM[1] );
                        intent.putExtra( "mg", 5 );
                        intent.putExtra( "svi", R.id.rmd_time_btn );
                        intent.putExtra( "tt", "" );


                        startActivityForResult(intent, 12763);
                    }
                });

        // Runs after setContentView because it ticks and locks the day boxes by view id.
        applyIntentExtras( getIntent() );

        // Cancel reports RESULT_CANCELED explicitly.
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED );
                finish();
            }
        });

        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation reports its pressed button to deleteCallback.
                ConfirmDialog.show(v,
                        "?", deleteCallback, false );
            }
        });

        findViewById( R.id.ok_btn ).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        saveSchedule();
                    }
                });

        updateDayLabels();

        keyboardSetup = new ScheduleCellActions();
        keyboardSetup.init( activity );
    }

    /**
     * Releases the ad and the database helper; either may be null.
     */
    @Override   protected void onDestroy() {
        super.onDestroy();
        if ( adView != null) adView.destroy();
        if( dbHelper != null ) dbHelper.close();
    }

    /**
     * Back finishes without setting a result, which Android reports as RESULT_CANCELED.
     */
    @Override   public boolean onKeyDown( int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    @Override protected void onPause() {
        super.onPause();

        // The helper is closed whenever the screen leaves the foreground, and onResume, onStart,
        // loadSchedule and onActivityResult recreate it when null.
        if( dbHelper != null ) { dbHelper.close(); dbHelper = null; }

        if (adView != null) {  adView.pause(); }
    }

    @Override protected void onResume() {
        super.onResume();

        if (dbHelper == null)
            dbHelper = new DbHelper( activity );

        if (adView != null) {   adView.resume();  }
    }

    @Override protected void onStart() {
        super.onStart();

        // Ad visibility is rechecked on each start, so a change in ad-free status shows here.
        if ( PremiumChecker.isAdFree(activity) == false  )
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.adView).setVisibility(View.GONE);


        if (dbHelper == null)
            dbHelper = new DbHelper( activity );

        // Called on every start, including returns from other screens; dataLoaded keeps this from
        // reloading stored values over the user's edits.
        loadSchedule();
    }

    /**
     * Tells every ListWidgetProvider instance that its list view data changed so it queries the
     * schedule again, working through the application context.
     */
    void notifyWidgetUpdate( Context context ) {

        // notify widgets
        context = context.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetManager.getAppWidgetIds(new ComponentName(context, ListWidgetProvider.class)),
                R.id.widget_listv );
    }


    // ==================================

    // recreates the profile button with the current color and name
    private void showProfileButton() {
        // Nothing is drawn until a profile is chosen, and an unknown id leaves any previous button
        // in place.
        if( profileId != -1 ) {

            ContentValues profile = ProfileQuery.getProfile(profileId, activity, dbHelper );
            if (profile == null || profile.size() == 0)
                return;

            final ColorSwatchButton profileBtn = new ColorSwatchButton(activity, profileId,
                    ThemeHelper.getThemeId(activity), activity.getResources().getDimensionPixelSize(R.dimen.edit_text_height),
                    profile.getAsInteger(activity.getString(R.string.tc_vp_color_b)),
                    profile.getAsInteger(activity.getString(R.string.tc_vp_color_b)),
                    R.drawable.absence_cal_cell_emp_off_selector, profile.getAsString( activity.getString(R.string.tc_vp_name)),
                    false, 0 );
            // Old views are removed before adding, so repeated calls leave one button.
            LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            ((LinearLayout) findViewById(R.id.vol_profile_btn_ll )).removeAllViews();
            ((LinearLayout) findViewById(R.id.vol_profile_btn_ll )).addView( profileBtn, pr );
            profileBtn.setClickable(true);
            profileBtn.setText( profile.getAsString(activity.getString( R.string.tc_vp_name)));
            profileBtn.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    // ProfilePicker gets the current kind, and its callback receives the chosen id
                    // in msg.obj. A null result leaves the choice unchanged; otherwise the id is
                    // stored and loadSchedule redraws this button.
                    ProfilePicker.pick( isAudioProfile, activity, dbHelper, new Handler.Callback() {
                        @Override   public boolean handleMessage(Message msg) {
                            if(msg.obj == null) return false;
                            profileId = (Long) msg.obj;
                            loadSchedule();
                            return false;
                        }
                    } );
                }
            } );
        }
    }


}
