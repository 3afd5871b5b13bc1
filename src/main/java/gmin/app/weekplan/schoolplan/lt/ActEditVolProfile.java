/*
 * Edits one stored volume or group profile. onCreate reads the row id and a mode flag from the
 * launching Intent, builds the form and hooks its controls; onStart then fills the form from the
 * database once per instance through loadProfile. The colour is chosen in ColorPickerAct, started
 * for result with request code 1437, and the returned hue, saturation and brightness redraw a
 * swatch button. OK updates or inserts the row and returns its id, and a confirmed delete returns
 * the id with a "dtd" flag. The database helper is closed and nulled in onPause and recreated in
 * onResume, onStart or on a configuration change.
 */
package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.schedule.ui.ConfirmDialog;
import app.schedule.ui.ColorSwatchButton;
import app.schedule.ui.DbHelper;
import app.schedule.ui.ProfileQuery;
import app.schedule.ui.ScheduleCellActions;
import app.schedule.ui.ThemeHelper;

/**
 * Form state lives in the static fields below; the instance initializer and the deleteCallback
 * field run at construction, before onCreate.
 */
public class ActEditVolProfile extends Activity
{
    /**
     * These fields are static, so they are shared by every instance. onCreate resets profileId,
     * isAudioVol and dataLoaded, and on a fresh start the colour fields; the volume and vibrate
     * fields keep whatever the last instance left until loadProfile reads a row.
     */
    private static int isAudioVol;
    /**
     * Holds -1 until a row is loaded; type 0 or 2 hides the delete button, and type 2 also hides
     * the volume controls.
     */
    private static int profileType = -1;
    /**
     * These volume levels only carry database values into the sliders in loadProfile; saveProfile
     * reads the sliders directly and never these fields.
     */
    private static int musicVolume = -1;
    private static int ringVolume = -1;
    private static int msgVolume = -1;
    private static int systemVolume = -1;
    /**
     * Used only while loading, to set the vibrate checkbox; saving reads the checkbox.
     */
    private static int vibrateOn = -1;
    /**
     * A value of -1 in the three colour fields means no colour was chosen, and saveProfile stores
     * them as they are, so a new profile saved without picking a colour keeps -1 in all three
     * columns.
     */
    private static int colorHue = -1;
    private static int colorSaturation = -1;
    private static int colorBrightness = -1;

    /**
     * A value of -1 marks a new profile; after saveProfile inserts one, it holds the id the insert
     * returned.
     */
    private static long profileId;
    /**
     * Makes loadProfile read the row only once per onCreate, so returning from the colour picker
     * (which runs onStart again) does not overwrite the user's unsaved edits with database values.
     */
    private static boolean dataLoaded;

    /**
     * Alias for this, used inside the anonymous listeners where this would mean the listener.
     */
    private Activity activity = this;
    private DbHelper dbHelper;

    private ScheduleCellActions viewHelper;
    /**
     * Enables the control gated by the given "use" checkbox when it is checked, and dims it to
     * alpha 0.8 and disables it when not. It reads the checkbox's current state rather than a
     * passed flag, and an id that matches none of the five checkboxes does nothing.
     */
    private void updateToggleState(int whichToggle)
    {
        if(whichToggle == R.id.use_music_cb)
        {
            if(true == ((CheckBox)activity.findViewById(R.id.use_music_cb)).isChecked())
            {
                ((SeekBar)findViewById(R.id.vol_music_sb)).setAlpha(1.0f);
                ((SeekBar)findViewById(R.id.vol_music_sb)).setEnabled(true);
            }
            else
            {
                ((SeekBar)findViewById(R.id.vol_music_sb)).setAlpha(0.8f);
                ((SeekBar)findViewById(R.id.vol_music_sb)).setEnabled(false);
            }
            return;
        }

        if(whichToggle == R.id.use_ring_cb)
        {
            if(true == ((CheckBox)activity.findViewById(R.id.use_ring_cb)).isChecked())
            {
                ((SeekBar)findViewById(R.id.vol_ring_sb)).setAlpha(1.0f);
                ((SeekBar)findViewById(R.id.vol_ring_sb)).setEnabled(true);
            }
            else
            {
                ((SeekBar)findViewById(R.id.vol_ring_sb)).setAlpha(0.8f);
                ((SeekBar)findViewById(R.id.vol_ring_sb)).setEnabled(false);
            }
            return;
        }

        if(whichToggle == R.id.use_msg_cb)
        {
            if(true == ((CheckBox)activity.findViewById(R.id.use_msg_cb)).isChecked())
            {
                ((SeekBar)findViewById(R.id.vol_msg_sb)).setAlpha(1.0f);
                ((SeekBar)findViewById(R.id.vol_msg_sb)).setEnabled(true);
            }
            else
            {
                ((SeekBar)findViewById(R.id.vol_msg_sb)).setAlpha(0.8f);
                ((SeekBar)findViewById(R.id.vol_msg_sb)).setEnabled(false);
            }
            return;
        }

        if(whichToggle == R.id.use_system_cb)
        {
            if(true == ((CheckBox)activity.findViewById(R.id.use_system_cb)).isChecked())
            {
                ((SeekBar)findViewById(R.id.vol_system_sb)).setAlpha(1.0f);
                ((SeekBar)findViewById(R.id.vol_system_sb)).setEnabled(true);
            }
            else
            {
                ((SeekBar)findViewById(R.id.vol_system_sb)).setAlpha(0.8f);
                ((SeekBar)findViewById(R.id.vol_system_sb)).setEnabled(false);
            }
            return;
        }

        if(whichToggle == R.id.use_vibrate_cb)
        {
            if(true == ((CheckBox)activity.findViewById(R.id.use_vibrate_cb)).isChecked())
            {
                ((CheckBox)findViewById(R.id.vibrate_cb)).setAlpha(1.0f);
                ((CheckBox)findViewById(R.id.vibrate_cb)).setEnabled(true);
            }
            else
            {
                ((CheckBox)findViewById(R.id.vibrate_cb)).setAlpha(0.8f);
                ((CheckBox)findViewById(R.id.vibrate_cb)).setEnabled(false);
            }
            return;
        }
    }
    /**
     * Builds one ContentValues from the form, using column names taken from string resources. Each
     * slider's progress is stored even when its "use" box is off, so a stream with music at 5 and
     * its box unchecked saves vol_music 5 and music_enabled 0. The method then writes the row,
     * returns its id as the result and closes the screen.
     */
    private void saveProfile()
    {
        ContentValues cvals = new ContentValues();
        String profileName = ((EditText)findViewById(R.id.name_etv)).getText().toString();
        // An empty name is stored as an empty string.
        if(null == profileName || true == profileName.isEmpty())
            profileName = "";

        cvals.put(activity.getString(R.string.tc_vp_name), profileName);
        cvals.put(activity.getString(R.string.tc_vp_color_h), colorHue);
        cvals.put(activity.getString(R.string.tc_vp_color_s), colorSaturation);
        cvals.put(activity.getString(R.string.tc_vp_color_b), colorBrightness);
        // Saves the mode flag the screen was opened with, so an existing row keeps the mode passed
        // in the Intent.
        cvals.put(activity.getString(R.string.tc_vp_is4audiovol), isAudioVol);

        cvals.put(activity.getString(R.string.tc_vp_vol_music), ((SeekBar)findViewById(R.id.vol_music_sb)).getProgress());
        if(true == ((CheckBox)activity.findViewById(R.id.use_music_cb)).isChecked())
            cvals.put(activity.getString(R.string.tc_vp_music_enabled), 1);
        else
            cvals.put(activity.getString(R.string.tc_vp_music_enabled), 0);

        cvals.put(activity.getString(R.string.tc_vp_vol_ring), ((SeekBar)findViewById(R.id.vol_ring_sb)).getProgress());
        if(true == ((CheckBox)activity.findViewById(R.id.use_ring_cb)).isChecked())
            cvals.put(activity.getString(R.string.tc_vp_ring_enabled), 1);
        else
            cvals.put(activity.getString(R.string.tc_vp_ring_enabled), 0);

        cvals.put(activity.getString(R.string.tc_vp_vol_msg), ((SeekBar)findViewById(R.id.vol_msg_sb)).getProgress());
        if(true == ((CheckBox)activity.findViewById(R.id.use_msg_cb)).isChecked())
            cvals.put(activity.getString(R.string.tc_vp_msg_enabled), 1);
        else
            cvals.put(activity.getString(R.string.tc_vp_msg_enabled), 0);

        cvals.put(activity.getString(R.string.tc_vp_vol_system), ((SeekBar)findViewById(R.id.vol_system_sb)).getProgress());
        if(true == ((CheckBox)activity.findViewById(R.id.use_system_cb)).isChecked())
            cvals.put(activity.getString(R.string.tc_vp_system_enabled), 1);
        else
            cvals.put(activity.getString(R.string.tc_vp_system_enabled), 0);

        // The vibrate value and whether vibrate is applied at all are stored as two separate 0/1
        // columns.
        if(true == ((CheckBox)activity.findViewById(R.id.vibrate_cb)).isChecked())
            cvals.put(activity.getString(R.string.tc_vp_vibrate), 1);
        else
            cvals.put(activity.getString(R.string.tc_vp_vibrate), 0);
        if(true == ((CheckBox)activity.findViewById(R.id.use_vibrate_cb)).isChecked())
            cvals.put(activity.getString(R.string.tc_vp_vibrate_enabled), 1);
        else
            cvals.put(activity.getString(R.string.tc_vp_vibrate_enabled), 0);


        // An existing id is updated in place; otherwise the insert's returned id replaces -1, so
        // the result below carries the new row's id.
        if(profileId != -1)
            ProfileQuery.updateProfile(profileId, cvals, activity, dbHelper);
        else
            profileId = ProfileQuery.insertProfile(cvals, activity, dbHelper);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("id", profileId);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
    /**
     * When an id is set and the form has not been filled yet, loads the row and copies every
     * column into the form. If the row is missing or empty, it returns before the swatch is
     * redrawn. Every other call, including calls after the first load, ends by redrawing the
     * colour swatch.
     */
    private void loadProfile()
    {
        if(profileId != -1 && dataLoaded == false)
        {
            // Set before the query so that an empty or missing row is not queried again on the
            // next onStart.
            dataLoaded = true;

            ContentValues cvals = ProfileQuery.getProfile(profileId, activity, dbHelper);
            if(cvals != null && cvals.size() != 0)
            {
                ((EditText)findViewById(R.id.name_etv)).setText(cvals.getAsString(activity.getString(R.string.tc_vp_name)));
                profileType = cvals.getAsInteger(activity.getString(R.string.tc_vp_type));

                // Types 0 and 2 cannot be deleted from this screen.
                if(profileType == 0 || profileType == 2)
                    findViewById(R.id.delete_btn).setVisibility(View.GONE);

                musicVolume = cvals.getAsInteger(activity.getString(R.string.tc_vp_vol_music));
                // For each stream, an enabled flag of 1 checks its box and enables its slider, and
                // any other value unchecks the box and dims the slider. This repeats
                // updateToggleState by hand, and the checkbox listeners may apply the same state
                // again.
                if(1 == cvals.getAsInteger(activity.getString(R.string.tc_vp_music_enabled)))
                {
                    ((CheckBox)activity.findViewById(R.id.use_music_cb)).setChecked(true);
                    ((SeekBar)findViewById(R.id.vol_music_sb)).setAlpha(1.0f);
                    ((SeekBar)findViewById(R.id.vol_music_sb)).setEnabled(true);
                }
                else
                {
                    ((CheckBox)activity.findViewById(R.id.use_music_cb)).setChecked(false);
                    ((SeekBar)findViewById(R.id.vol_music_sb)).setAlpha(0.8f);
                    ((SeekBar)findViewById(R.id.vol_music_sb)).setEnabled(false);
                }

                ringVolume = cvals.getAsInteger(activity.getString(R.string.tc_vp_vol_ring));
                if(1 == cvals.getAsInteger(activity.getString(R.string.tc_vp_ring_enabled)))
                {
                    ((CheckBox)activity.findViewById(R.id.use_ring_cb)).setChecked(true);
                    ((SeekBar)findViewById(R.id.vol_ring_sb)).setAlpha(1.0f);
                    ((SeekBar)findViewById(R.id.vol_ring_sb)).setEnabled(true);
                }
                else
                {
                    ((CheckBox)activity.findViewById(R.id.use_ring_cb)).setChecked(false);
                    ((SeekBar)findViewById(R.id.vol_ring_sb)).setAlpha(0.8f);
                    ((SeekBar)findViewById(R.id.vol_ring_sb)).setEnabled(false);
                }

                msgVolume = cvals.getAsInteger(activity.getString(R.string.tc_vp_vol_msg));
                if(1 == cvals.getAsInteger(activity.getString(R.string.tc_vp_msg_enabled)))
                {
                    ((CheckBox)activity.findViewById(R.id.use_msg_cb)).setChecked(true);
                    ((SeekBar)findViewById(R.id.vol_msg_sb)).setAlpha(1.0f);
                    ((SeekBar)findViewById(R.id.vol_msg_sb)).setEnabled(true);
                }
                else
                {
                    ((CheckBox)activity.findViewById(R.id.use_msg_cb)).setChecked(false);
                    ((SeekBar)findViewById(R.id.vol_msg_sb)).setAlpha(0.8f);
                    ((SeekBar)findViewById(R.id.vol_msg_sb)).setEnabled(false);
                }

                systemVolume = cvals.getAsInteger(activity.getString(R.string.tc_vp_vol_system));
                if(1 == cvals.getAsInteger(activity.getString(R.string.tc_vp_system_enabled)))
                {
                    ((CheckBox)activity.findViewById(R.id.use_system_cb)).setChecked(true);
                    ((SeekBar)findViewById(R.id.vol_system_sb)).setAlpha(1.0f);
                    ((SeekBar)findViewById(R.id.vol_system_sb)).setEnabled(true);
                }
                else
                {
                    ((CheckBox)activity.findViewById(R.id.use_system_cb)).setChecked(false);
                    ((SeekBar)findViewById(R.id.vol_system_sb)).setAlpha(0.8f);
                    ((SeekBar)findViewById(R.id.vol_system_sb)).setEnabled(false);
                }

                vibrateOn = cvals.getAsInteger(activity.getString(R.string.tc_vp_vibrate));
                if(vibrateOn == 1)
                    ((CheckBox)activity.findViewById(R.id.vibrate_cb)).setChecked(true);
                else
                    ((CheckBox)activity.findViewById(R.id.vibrate_cb)).setChecked(false);

                if(1 == cvals.getAsInteger(activity.getString(R.string.tc_vp_vibrate_enabled)))
                {
                    ((CheckBox)activity.findViewById(R.id.use_vibrate_cb)).setChecked(true);
                    ((CheckBox)findViewById(R.id.vibrate_cb)).setAlpha(1.0f);
                    ((CheckBox)findViewById(R.id.vibrate_cb)).setEnabled(true);
                }
                else
                {
                    ((CheckBox)activity.findViewById(R.id.use_vibrate_cb)).setChecked(false);
                    ((CheckBox)findViewById(R.id.vibrate_cb)).setAlpha(0.8f);
                    ((CheckBox)findViewById(R.id.vibrate_cb)).setEnabled(false);
                }

                // Progress is set after all the toggles. A SeekBar clamps progress to its range,
                // so a stored level of 15 on a device whose music maximum (set in onCreate) is 7
                // shows 7.
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                ((SeekBar)findViewById(R.id.vol_music_sb)).setProgress(musicVolume);
                ((SeekBar)findViewById(R.id.vol_ring_sb)).setProgress(ringVolume);
                ((SeekBar)findViewById(R.id.vol_msg_sb)).setProgress(msgVolume);
                ((SeekBar)findViewById(R.id.vol_system_sb)).setProgress(systemVolume);

                // Colours are read last because refreshColorButton, called below, draws the swatch
                // from them.
                colorHue = cvals.getAsInteger(activity.getString(R.string.tc_vp_color_h));
                colorSaturation = cvals.getAsInteger(activity.getString(R.string.tc_vp_color_s));
                colorBrightness = cvals.getAsInteger(activity.getString(R.string.tc_vp_color_b));

                //profiles of type 2 have no audio controls
                if(profileType == 2)
                    findViewById(R.id.vol_controls).setVisibility(View.GONE);
            }
            else
            {
                return;
            }
        }

        refreshColorButton();
    }

    /**
     * Only the colour picker's reply (code 1437) is handled. A cancelled pick returns early and
     * leaves the current colours and swatch unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK)
            return;

        if(requestCode == 1437)
        {
            // The colour fields are replaced only when the expected extras are present, each value
            // defaulting to -1 if absent; in either case the swatch is redrawn.
            if(data.hasExtra("ch") && data.hasExtra("cs") && data.hasExtra("ch"))
            {
                colorHue = data.getIntExtra("ch", -1);
                colorSaturation = data.getIntExtra("cs", -1);
                colorBrightness = data.getIntExtra("cb", -1);
            }
            refreshColorButton();
        }
    }
    /**
     * Clears color_btn_ll and adds a fresh ColorSwatchButton, so repeated calls never stack
     * buttons. The swatch is labelled with the name text as it is at this moment, so later name
     * edits show only after the next redraw. Tapping it opens the picker preloaded with the
     * current hue, saturation and brightness.
     */
    private void refreshColorButton()
    {
        //draw the new color box
        Button colorBox = new ColorSwatchButton(activity, profileId,
                ThemeHelper.getThemeId(activity),
                getResources().getDimensionPixelSize(R.dimen.edit_text_height),
                colorBrightness, colorBrightness,
                R.drawable.absence_cal_cell_emp_off_selector, null, false, 0);
        // The swatch fills the row's width and wraps its height.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ((LinearLayout)findViewById(R.id.color_btn_ll)).removeAllViews();
        ((LinearLayout)findViewById(R.id.color_btn_ll)).addView(colorBox, lparams);
        colorBox.setClickable(true);
        String profileName = ((EditText)findViewById(R.id.name_etv)).getText().toString();
        if(null == profileName)
            profileName = "";
        colorBox.setText(profileName);
        colorBox.setContentDescription("color_btn");
        colorBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent pickerIntent = new Intent(activity, ColorPickerAct.class);
                pickerIntent.putExtra("ch", colorHue);
                pickerIntent.putExtra("cs", colorSaturation);
                pickerIntent.putExtra("cb", colorBrightness);
                // The request code must match the one checked in onActivityResult, or the picked
                // colour is ignored.
                startActivityForResult(pickerIntent, 1437);
            }
        });
    }

    /**
     * Android calls this instead of recreating the activity only for configuration changes the
     * manifest declares as handled. It ensures a helper exists and calls loadProfile, which after
     * the first load only redraws the swatch.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if(dbHelper == null)
            dbHelper = new DbHelper(activity);
        loadProfile();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);

        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_edit_volprofile);

        // A missing "id" extra means a new profile (-1).
        profileId = getIntent().getLongExtra("id", -1);
        // The "isav" extra is required: without it the screen cancels and returns at once, before
        // any control is hooked.
        isAudioVol = getIntent().getIntExtra("isav", -1);
        if(isAudioVol == -1)
        {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Mode 0 hides the volume controls and shows the group label with its colon removed; any
        // other value shows the audio-profile form.
        if(isAudioVol == 0)
        {
            findViewById(R.id.vol_controls).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.hdr_label)).setText(getString(R.string.text_Group).replace(":", ""));
        }
        else
        {
            findViewById(R.id.vol_controls).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.hdr_label)).setText(getString(R.string.text_AudioProfile));
        }

        // The static flag may still be true from an earlier instance, so it is cleared here so
        // that onStart loads the row for this one.
        dataLoaded = false;
        // A fresh start (not a re-creation) must not show the previous profile's colour.
        if(savedInstanceState == null)
            colorHue = colorSaturation = colorBrightness = -1;

        // After opening the database helper, each slider's maximum is set to its stream's device
        // maximum, so saved progress values are raw stream levels for this device.
        dbHelper = new DbHelper(activity);

        //set the range for audio controls
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        ((SeekBar)findViewById(R.id.vol_music_sb)).setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar)findViewById(R.id.vol_ring_sb)).setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        ((SeekBar)findViewById(R.id.vol_msg_sb)).setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
        ((SeekBar)findViewById(R.id.vol_system_sb)).setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));

        //hook the checkbox changer events
        ((CheckBox)activity.findViewById(R.id.use_music_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The listeners pass their own checkbox id, so each toggle re-evaluates only the
                // control it gates.
                updateToggleState(R.id.use_music_cb);
            }
        });
        ((CheckBox)activity.findViewById(R.id.use_ring_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateToggleState(R.id.use_ring_cb);
            }
        });
        ((CheckBox)activity.findViewById(R.id.use_msg_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateToggleState(R.id.use_msg_cb);
            }
        });
        ((CheckBox)activity.findViewById(R.id.use_system_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateToggleState(R.id.use_system_cb);
            }
        });
        ((CheckBox)activity.findViewById(R.id.use_vibrate_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateToggleState(R.id.use_vibrate_cb);
            }
        });

        //hook the cancel button
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel returns RESULT_CANCELED with no data, leaving the database untouched.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        //hide 'del' button if it's 'new' and select all items
        if(profileId == -1)
        {
            // A new profile cannot be deleted. All five toggles start checked, and their listeners
            // enable every slider and the vibrate box.
            findViewById(R.id.delete_btn).setVisibility(View.GONE);

            ((CheckBox)activity.findViewById(R.id.use_music_cb)).setChecked(true);
            ((CheckBox)activity.findViewById(R.id.use_ring_cb)).setChecked(true);
            ((CheckBox)activity.findViewById(R.id.use_msg_cb)).setChecked(true);
            ((CheckBox)activity.findViewById(R.id.use_system_cb)).setChecked(true);
            ((CheckBox)activity.findViewById(R.id.use_vibrate_cb)).setChecked(true);
        }

        //hook the delete button and show a confirm dialog
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The confirmation answer arrives through deleteCallback.
                ConfirmDialog.show(v, "?", deleteCallback, false);
            }
        });

        //hook the ok button to save the profile
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveProfile();
            }
        });

        // Created and initialised with this activity once the form is built.
        viewHelper = new ScheduleCellActions();
        viewHelper.init(activity);
    }
    /**
     * Back closes the screen without calling setResult, so the caller gets Android's default
     * RESULT_CANCELED; any other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                finish();
                return(true);
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Runs after onCreate and each time the screen returns to the foreground (for example, after
     * the colour picker). A helper closed in onPause is recreated before loadProfile needs it.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if(dbHelper == null)
            dbHelper = new DbHelper(activity);

        loadProfile();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(dbHelper != null)
            dbHelper.close();
    }
    /**
     * The helper is nulled as well as closed so that the null checks in onResume and onStart open
     * a new one.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if(dbHelper != null)
        {
            dbHelper.close();
            dbHelper = null;
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        if(dbHelper == null)
            dbHelper = new DbHelper(activity);
    }

    //unused handler instance
    {
        new Handler();
    }

    /**
     * Acts only when msg.arg1 holds the OK button's id and the profile already exists; any other
     * answer, or a new profile, leaves the screen open. It always returns false.
     */
    final Handler.Callback deleteCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if(msg.arg1 == R.id.ok_btn)
            {
                if(profileId != -1)
                {
                    ProfileQuery.deleteProfile(profileId, activity, dbHelper);

                    Intent resultIntent = new Intent();
                    // The "dtd" flag lets the caller tell a deletion from a save, since both
                    // return RESULT_OK with the id.
                    resultIntent.putExtra("id", new Long(profileId));
                    resultIntent.putExtra("dtd", new Boolean(true));
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }
            return(false);
        }
    };
}
