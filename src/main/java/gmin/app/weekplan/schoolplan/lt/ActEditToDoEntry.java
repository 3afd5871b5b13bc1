package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import gmin.app.weekplan.schoolplan.lt.wdg.ListWidgetProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import common.AdRequestBuilder;
import common.PremiumChecker;
import app.schedule.ui.AppConfigs;
import app.schedule.ui.ConfirmDialog;
import app.schedule.ui.DateTimeFormats;
import app.schedule.ui.DbHelper;
import app.schedule.ui.ScheduleCellActions;
import app.schedule.ui.ThemeHelper;
import app.schedule.ui.TodoRepo;
import power.WakeLockHelper;
import reminder.AlarmScheduler;

public class ActEditToDoEntry extends Activity {
    /**
     * Self reference used inside the anonymous listeners and callbacks below, where "this" would
     * name the inner object.
     */
    Activity activity = this;

    private AdView adView;

    /**
     * Created when the activity object is constructed, so it posts to that thread's looper;
     * loadEntry uses it to set the text fields after the current message has been handled.
     */
    Handler handler = new Handler();

    private DbHelper dbHelper;

    private ScheduleCellActions keyboardSetup;

    /**
     * Milliseconds since the epoch, or -1 when no due date is set. save stores the value as it is,
     * and unchecking the due checkbox resets it to -1.
     */
    long dueTime = -1;
    /**
     * Uses the same -1 convention as dueTime; save rejects a set reminder that lies in the past or
     * after dueTime.
     */
    long reminderTime = -1;
    /**
     * Row id from the "id" extra. -1 marks a new entry, which hides the delete button and makes
     * save insert rather than update.
     */
    long taskId = -1;

    /**
     * Builds the delete callback before onCreate runs; the three layout params start as null and
     * are only filled in by onCreate.
     */
    public ActEditToDoEntry() {
        new Handler();
        matchWidthParams = null;
        wrapParams = null;
        iconParams = null;
        messageCallback =
                new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only the confirmation dialog's OK button, reported in arg1, leads to a
                        // delete; any other message is ignored.
                        if (msg.arg1 == R.id.ok_btn) {
                            // A new entry has no stored row, so there is nothing to delete and the
                            // activity stays open.
                            if (taskId != -1) {
                                // After removal, alarms are rescheduled and the widget list is
                                // refreshed before closing, in the same order that save uses.
                                TodoRepo.deleteEntry(taskId, activity, dbHelper);
                                (new AlarmScheduler()).rescheduleAll(getApplicationContext());

                                refreshWidget(activity);

                                finish();
                            }
                        }
                        return false;
                    }
                };
    }

    LinearLayout.LayoutParams matchWidthParams;
    LinearLayout.LayoutParams wrapParams;

    LinearLayout.LayoutParams iconParams;

    /**
     * Handed to ConfirmDialog by the delete button; the constructor defines what it does.
     */
    Handler.Callback messageCallback;

    /**
     * Runs two checks, then writes the whole form as one ContentValues. When either check fails
     * nothing is stored, and the activity stays open showing a message.
     */
    private void save() {
        // check reminder period
        boolean rmd = ((CheckBox) findViewById(R.id.rmd_cb)).isChecked();
        if (rmd) {
            // With no due date, dueTime is -1, so any set reminder is later than it and is
            // rejected. A reminder exactly equal to dueTime passes. Example: dueTime 5,000,000
            // with reminderTime 6,000,000 fails the second test.
            if ((reminderTime < System.currentTimeMillis()) || (reminderTime > dueTime)) {
                // reminder is in the past or after the due date
                String alertMsg = activity.getString(R.string.text_Remind).replace(":", " !");
                // The resource label, with its colon turned into " !", serves as the warning text.
                ThemeHelper.showMessage(activity, alertMsg);
                return;
            }
        }

        // The emptiness check uses the trimmed text, the same as the stored title.
        if (((EditText) findViewById(R.id.title_etv))
                .getText()
                .toString()
                .trim()
                .isEmpty()) {
            // Uses the same label-to-warning rewrite as the reminder check, this time with the
            // title label.
            String alertMsg = activity.getString(R.string.text_Title).replace(":", " !");
            ThemeHelper.showMessage(activity, alertMsg);
            return;
        }

        // Both texts are stored trimmed, and both timestamps go in as they are, -1 included, so
        // clearing a checkbox clears the stored value.
        ContentValues values = new ContentValues();
        values.put(
                activity.getString(R.string.tc_td_name),
                ((EditText) findViewById(R.id.title_etv)).getText().toString().trim());
        values.put(
                activity.getString(R.string.tc_td_desc),
                ((EditText) findViewById(R.id.descr_etv)).getText().toString().trim());
        values.put(activity.getString(R.string.tc_td_due_ts), dueTime);
        values.put(activity.getString(R.string.tc_td_rmd_ts), reminderTime);

        // An undated entry gets a new list position only when it is new or its stored row still
        // had a due date. An entry that was already undated keeps its place, because the column is
        // left out of the update. Dated entries always get position 0.
        if (dueTime == -1) {
            // entries without a due date get the next list position
            if ((taskId == -1)
                    || (-1
                            != TodoRepo.getEntry(taskId, activity, dbHelper)
                                    .getAsInteger(
                                            activity.getString(R.string.tc_td_due_ts))
                                    .intValue())) {
                // Example: if getLastListPos returns 4, the entry is stored with position 5.
                int pos = TodoRepo.getLastListPos(activity, dbHelper);
                values.put(
                        activity.getString(R.string.tc_td_list_pos), Integer.valueOf(pos + 1));
            }
        } else values.put(activity.getString(R.string.tc_td_list_pos), Integer.valueOf(0));

        // taskId decides between update and insert; alarm rescheduling and the widget refresh run
        // only after the row is written.
        if (taskId != -1) {
            TodoRepo.updateEntry(taskId, values, activity, dbHelper);
        } else {
            TodoRepo.insertEntry(values, activity, dbHelper);
        }
        (new AlarmScheduler()).rescheduleAll(getApplicationContext());

        refreshWidget(activity);

        // RESULT_OK tells the caller that an entry was stored; cancel and delete finish without
        // setting a result.
        setResult(Activity.RESULT_OK);

        finish();
    }

    /**
     * Copies the stored row into the form. It runs from onStart, so it repeats each time the
     * activity starts again. It drives the checkboxes, whose listeners from onCreate run whenever
     * their checked state changes.
     */
    private void loadEntry() {
        (findViewById(R.id.rmd_date_ll)).setVisibility(View.GONE);
        ((CheckBox) (findViewById(R.id.rmd_cb))).setChecked(false);

        // When getEntry gives null or an empty set, both date rows are hidden and the timestamps
        // keep their current values.
        ContentValues cv = TodoRepo.getEntry(taskId, activity, dbHelper);
        if (cv != null && (cv.size() > 0)) {
            String title = cv.getAsString(activity.getString(R.string.tc_td_name));
            String desc = cv.getAsString(activity.getString(R.string.tc_td_desc));

            // The texts are set on a later pass of the handler's queue, not at once; title and
            // desc are captured from this call.
            handler.post(
                    new Runnable() {
                        public void run() {
                            ((EditText) findViewById(R.id.title_etv)).setText(title);
                            ((EditText) findViewById(R.id.descr_etv)).setText(desc);
                        }
                    });

            // dueTime is read from the row before due_cb is checked. Checking fires the listener,
            // which would replace any value below 36000 with the rounded current time.
            dueTime = cv.getAsLong(activity.getString(R.string.tc_td_due_ts));
            long time = cv.getAsLong(activity.getString(R.string.tc_td_due_ts));
            LinearLayout ll_due = (LinearLayout) findViewById(R.id.due_date_ll);
            if (-1 != time) {
                ll_due.setVisibility(View.VISIBLE);
                dueTime = cv.getAsLong(activity.getString(R.string.tc_td_due_ts));
                ((CheckBox) (findViewById(R.id.due_cb))).setChecked(true);
            } else {
                ll_due.setVisibility(View.GONE);
                ((CheckBox) (findViewById(R.id.due_cb))).setChecked(false);
            }

            time = cv.getAsLong(activity.getString(R.string.tc_td_rmd_ts));
            LinearLayout ll_rmd = (LinearLayout) findViewById(R.id.rmd_date_ll);
            // reminderTime is likewise assigned before rmd_cb is checked, so the listener keeps
            // it. Unchecking rmd_cb at the top of the method has already run its listener, which
            // set reminderTime to -1 if the box had been checked.
            if (-1 != time) {
                ll_rmd.setVisibility(View.VISIBLE);
                reminderTime = cv.getAsLong(activity.getString(R.string.tc_td_rmd_ts));
                ((CheckBox) (findViewById(R.id.rmd_cb))).setChecked(true);
            } else {
                ll_rmd.setVisibility(View.GONE);
                ((CheckBox) (findViewById(R.id.rmd_cb))).setChecked(false);
            }

        } else {
            (findViewById(R.id.due_date_ll)).setVisibility(View.GONE);
            (findViewById(R.id.rmd_date_ll)).setVisibility(View.GONE);
        }

        // Labels are redrawn even for hidden rows; a timestamp of -1 shows the instant one
        // millisecond before the epoch.
        updateDueLabels();
        updateReminderLabels();
    }

    /**
     * Writes dueTime into the date and time buttons. The date shows day of month, short month name
     * and four-digit year in the default locale; the time comes from DateTimeFormats.
     */
    private void updateDueLabels() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dueTime);

        ((Button) findViewById(R.id.date_btn))
                .setText(
                        String.format(
                                Locale.getDefault(),
                                "%te %tb %tY",
                                new Object[] {c, c, c}));

        DateFormat.getTimeFormat(activity.getApplicationContext());
        ((Button) findViewById(R.id.time_btn))
                .setText(DateTimeFormats.formatTime(activity, c));
    }

    /**
     * Mirrors updateDueLabels for reminderTime, and also resets both reminder buttons to the
     * theme's textWhiteColor on every call.
     */
    private void updateReminderLabels() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(reminderTime);
        // Seconds are zeroed for display only; reminderTime itself is not changed.
        cal.set(Calendar.SECOND, 0);

        ((Button) findViewById(R.id.rmd_date_btn))
                .setTextColor(
                        ThemeHelper.getColor(
                                activity, R.attr.textWhiteColor));
        ((Button) findViewById(R.id.rmd_time_btn))
                .setTextColor(
                        ThemeHelper.getColor(
                                activity, R.attr.textWhiteColor));

        ((Button) findViewById(R.id.rmd_date_btn))
                .setText(
                        String.format(
                                Locale.getDefault(),
                                "%te %tb %tY",
                                new Object[] {cal, cal, cal}));

        DateFormat.getTimeFormat(activity.getApplicationContext());
        ((Button) findViewById(R.id.rmd_time_btn))
                .setText(DateTimeFormats.formatTime(activity, cal));
    }

    /**
     * Tells every placed ListWidgetProvider instance that the data behind widget_listv has
     * changed. The platform then asks each widget's list adapter to reload.
     */
    void refreshWidget(Context ctx) {
        Context context = ctx.getApplicationContext();

        AppWidgetManager appWidgetManager;
        appWidgetManager =
                AppWidgetManager.getInstance(context);
        appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetManager.getAppWidgetIds(
                        new ComponentName(context, ListWidgetProvider.class)),
                R.id.widget_listv);
    }

    /**
     * Applies a picked date or time to whichever timestamp the "svi" extra names; cancelled
     * pickers and results with missing extras change nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Calendar cal = null;

        // For date results, years outside 1971 to 2100 inclusive are dropped without any message.
        if (requestCode == 13926) {
            if (!intent.hasExtra("svi")
                    || !intent.hasExtra("y")
                    || !intent.hasExtra("m")
                    || !intent.hasExtra("d")
                    || ((intent.getExtras().getInt("y")) < 1971)
                    || (intent.getExtras().getInt("y") > 2100)) {
                return;
            }

            cal = Calendar.getInstance();

            if (intent.getIntExtra("svi", -1) == R.id.date_btn) {
                cal.setTimeInMillis(dueTime);
                // The month is 0-based, as sent when the picker was opened. Hour, minute and
                // milliseconds are kept from the previous value.
                cal.set(Calendar.YEAR, intent.getIntExtra("y", 2000));
                cal.set(Calendar.MONTH, intent.getIntExtra("m", 1));
                cal.set(Calendar.DAY_OF_MONTH, intent.getIntExtra("d", 1));
                cal.set(Calendar.SECOND, 0);

                // Example: a dueTime at 14:35:20 moved to another day becomes that day at
                // 14:35:00, and the labels are redrawn from it.
                dueTime = cal.getTimeInMillis();
                updateDueLabels();
            } else if (intent.getIntExtra("svi", -1) == R.id.rmd_date_btn) {
                // Applies the same update to the reminder. No check against dueTime happens here;
                // that only happens in save.
                cal.setTimeInMillis(reminderTime);
                cal.set(Calendar.YEAR, intent.getIntExtra("y", 2000));
                cal.set(Calendar.MONTH, intent.getIntExtra("m", 1));
                cal.set(Calendar.DAY_OF_MONTH, intent.getIntExtra("d", 1));
                cal.set(Calendar.SECOND, 0);

                reminderTime = cal.getTimeInMillis();
                updateReminderLabels();
            }

        } else if (requestCode == 12763) {
            // For time results, only the presence of "svi", "h" and "m" is checked, not their
            // range.
            if (!intent.hasExtra("svi") || !intent.hasExtra("h") || !intent.hasExtra("m")) {
                return;
            }

            cal = Calendar.getInstance();

            if (intent.getIntExtra("svi", -1) == R.id.time_btn) {
                cal.setTimeInMillis(dueTime);
                // Seconds are cleared, but the date part and milliseconds come from the previous
                // value.
                cal.set(Calendar.HOUR_OF_DAY, intent.getIntExtra("h", 0));
                cal.set(Calendar.MINUTE, intent.getIntExtra("m", 0));
                cal.set(Calendar.SECOND, 0);

                dueTime = cal.getTimeInMillis();
                updateDueLabels();
            } else if (intent.getIntExtra("svi", -1) == R.id.rmd_time_btn) {
                // Applies the same update to the reminder time. An "svi" that matches neither
                // button leaves both timestamps untouched.
                cal.setTimeInMillis(reminderTime);
                cal.set(Calendar.HOUR_OF_DAY, intent.getIntExtra("h", 0));
                cal.set(Calendar.MINUTE, intent.getIntExtra("m", 0));
                cal.set(Calendar.SECOND, 0);

                reminderTime = cal.getTimeInMillis();
                updateReminderLabels();
            }
        }
    }

    /**
     * Sets up the form once: ads, database helper, taskId and every listener. Loading the stored
     * row is left to onStart.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        // requestWindowFeature must be called before setContentView or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.act_edit_todo_entry);

        // The ad is loaded only for users without ad-free status. adView stays null otherwise, and
        // the lifecycle methods check for that.
        if (!PremiumChecker.isAdFree(activity)) {
            AdRequestBuilder adRequestFactory =
                    new AdRequestBuilder();

            adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(adRequestFactory.build(activity));
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else findViewById(R.id.adView).setVisibility(View.GONE);

        new AppConfigs(activity);
        dbHelper = new DbHelper(activity);
        taskId = getIntent().getLongExtra("id", -1L);

        // Reset here; loadEntry, called from onStart, fills them from the stored row.
        dueTime = -1;
        reminderTime = -1;

        ((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_Task));

        if (taskId == -1) {
            ((ImageButton) findViewById(R.id.delete_btn)).setVisibility(View.GONE);
        }

        ((ImageView) findViewById(R.id.ico_dt_title))
                .setOnClickListener(
                        new View.OnClickListener() {
                            // Appends the current date and time, formatted by the user's system
                            // settings and framed by asterisks, to the title.
                            public void onClick(View v) {
                                java.text.DateFormat datef = DateFormat.getDateFormat(activity.getApplicationContext());
                                java.text.DateFormat timef = DateFormat.getTimeFormat(activity.getApplicationContext());

                                ((EditText) findViewById(R.id.title_etv)).append(" * " + datef.format(new Date()) + "  " + timef.format(new Date()) + " *  ");
                            }
                        });
        ((ImageView) findViewById(R.id.ico_dt))
                .setOnClickListener(
                        new View.OnClickListener() {
                            // Appends the same stamp as the title icon, this time to the
                            // description.
                            public void onClick(View v) {
                                java.text.DateFormat datef = DateFormat.getDateFormat(activity.getApplicationContext());
                                java.text.DateFormat timef = DateFormat.getTimeFormat(activity.getApplicationContext());

                                ((EditText) findViewById(R.id.descr_etv)).append(" * "
                                        + datef.format(new Date())
                                        + "  "
                                        + timef.format(new Date())
                                        + " *  ");
                            }
                        });

        ((Button) findViewById(R.id.date_btn))
                .setOnClickListener(
                        new View.OnClickListener() {
                            // Passes the current due date as parts, with Calendar's 0-based month;
                            // onActivityResult writes the picked parts back using the same base.
                            public void onClick(View v) {
                                Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(dueTime);

                                Intent it_pickDate = new Intent(activity, DatePickerAct.class);
                                it_pickDate.putExtra("svi", R.id.date_btn);
                                it_pickDate.putExtra("y", c.get(Calendar.YEAR));
                                it_pickDate.putExtra("m", c.get(Calendar.MONTH));
                                it_pickDate.putExtra("d", c.get(Calendar.DAY_OF_MONTH));

                                startActivityForResult(it_pickDate, 13926);
                            }
                        });
        ((Button) findViewById(R.id.rmd_date_btn))
                .setOnClickListener(
                        new View.OnClickListener() {
                            // Opens the same picker for the reminder date; the "svi" value is what
                            // later routes the result to reminderTime.
                            public void onClick(View v) {
                                Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(reminderTime);
                                c.set(Calendar.SECOND, 0);

                                Intent it_pickDate =
                                        new Intent(activity, DatePickerAct.class);
                                it_pickDate.putExtra("svi", R.id.rmd_date_btn);
                                it_pickDate.putExtra("y", c.get(Calendar.YEAR));
                                it_pickDate.putExtra("m", c.get(Calendar.MONTH));
                                it_pickDate.putExtra("d", c.get(Calendar.DAY_OF_MONTH));

                                startActivityForResult(it_pickDate, 13926);
                            }
                        });

        ((Button) findViewById(R.id.time_btn))
                .setOnClickListener(
                        new View.OnClickListener() {
                            // Opens the time picker on the current due time. The "mg" and "tt"
                            // extras are passed to the picker but are not read back by
                            // onActivityResult.
                            public void onClick(View v) {
                                Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(dueTime);
                                c.set(Calendar.SECOND, 0);

                                Intent it_pickTime = new Intent(activity, TimePickerDlgAct.class);
                                it_pickTime.putExtra("h", c.get(Calendar.HOUR_OF_DAY));
                                it_pickTime.putExtra("m", c.get(Calendar.MINUTE));
                                it_pickTime.putExtra("mg", 5);
                                it_pickTime.putExtra("svi", R.id.time_btn);
                                it_pickTime.putExtra("tt", "");

                                startActivityForResult(it_pickTime, 12763);
                            }
                        });
        ((Button) findViewById(R.id.rmd_time_btn))
                .setOnClickListener(
                        new View.OnClickListener() {
                            // A reminder time is picked only once WakeLockHelper reports the app
                            // as exempt. Otherwise a confirmation about the battery optimiser
                            // appears, and confirming it requests the exemption. The picker does
                            // not open on that tap, so the user must tap again afterwards.
                            public void onClick(View v) {
                                final WakeLockHelper wakeLockHelper = new WakeLockHelper();
                                if (!wakeLockHelper
                                        .isExempt(activity)) {
                                    ThemeHelper.showConfirmation(
                                            activity,
                                            activity.getString(
                                                    R.string.text_batteryOptimiserOFFrequired),
                                            null,
                                            new Handler.Callback() {
                                                @Override
                                                public boolean handleMessage(Message message) {
                                                    wakeLockHelper.requestExempt(
                                                            activity);
                                                    return false;
                                                }
                                            });
                                    return;
                                }

                                Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(reminderTime);
                                c.set(Calendar.SECOND, 0);

                                Intent it_pickTime = new Intent(activity, TimePickerDlgAct.class);
                                it_pickTime.putExtra("h", c.get(Calendar.HOUR_OF_DAY));
                                it_pickTime.putExtra("m", c.get(Calendar.MINUTE));
                                it_pickTime.putExtra("mg", 5);
                                it_pickTime.putExtra("svi", R.id.rmd_time_btn);
                                it_pickTime.putExtra("tt", "");

                                startActivityForResult(it_pickTime, 12763);
                            }
                        });

        ((CheckBox) findViewById(R.id.due_cb))
                .setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                // Checking keeps a set value but starts an unset one (-1, or
                                // anything below 36000) at the current time rounded down to five
                                // minutes. Example: 1,000,123,456 ms becomes 3333 × 300000 =
                                // 999,900,000.
                                if (isChecked) {
                                    if (dueTime < 36000) {
                                        dueTime = System.currentTimeMillis() / 300000 * 300000;
                                    }
                                    (findViewById(R.id.due_date_ll)).setVisibility(View.VISIBLE);
                                } else {
                                    // Unchecking clears the value, so save then stores -1 for it.
                                    dueTime = -1;
                                    (findViewById(R.id.due_date_ll)).setVisibility(View.GONE);
                                }
                                updateDueLabels();
                            }
                        });
        ((CheckBox) findViewById(R.id.rmd_cb))
                .setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    // Applies the same rule as the due checkbox, this time to
                                    // reminderTime.
                                    if (reminderTime < 36000) {
                                        reminderTime = System.currentTimeMillis() / 300000 * 300000;
                                    }
                                    (findViewById(R.id.rmd_date_ll)).setVisibility(View.VISIBLE);
                                } else {
                                    reminderTime = -1;
                                    (findViewById(R.id.rmd_date_ll)).setVisibility(View.GONE);
                                }
                                updateReminderLabels();
                            }
                        });

        ((ImageView) findViewById(R.id.ico_hrsep))
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                ((EditText) findViewById(R.id.descr_etv)).append("\n------\n");
                            }
                        });

        ((ImageButton) findViewById(R.id.ok_btn))
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                save();
                            }
                        });
        // The delete listener is attached only for stored entries; for new ones the button is
        // already hidden.
        if (taskId != -1) {
            ((ImageButton) findViewById(R.id.delete_btn))
                    .setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The dialog reports its outcome to messageCallback, which
                                    // deletes only when its OK button was pressed.
                                    ConfirmDialog.show(
                                            v,
                                            "?",
                                            messageCallback,
                                            false);
                                }
                            });
        }
        ((ImageButton) findViewById(R.id.cancel_btn))
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                finish();
                            }
                        });

        keyboardSetup = new ScheduleCellActions();
        keyboardSetup.init(activity);

        // Builds three layout params from dimension resources, sharing the same top and left
        // margins and vertical centring.
        matchWidthParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        matchWidthParams.topMargin =
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
        matchWidthParams.bottomMargin = 1;
        matchWidthParams.leftMargin =
                activity.getResources().getDimensionPixelSize(R.dimen.formInputEntries_marginH);
        matchWidthParams.rightMargin = 1;

        matchWidthParams.gravity = Gravity.CENTER_VERTICAL;

        wrapParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapParams.topMargin =
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
        wrapParams.bottomMargin = 1;
        wrapParams.leftMargin =
                activity.getResources().getDimensionPixelSize(R.dimen.formInputEntries_marginH);
        wrapParams.rightMargin = 0;

        wrapParams.gravity = Gravity.CENTER_VERTICAL;

        // Icon size is 0.7 of the header icon width and half its height, truncated to whole
        // pixels; for example, a 45 px height gives 22.
        iconParams =
                new LinearLayout.LayoutParams(
                        (int)
                                (0.69999999999999996D
                                        * activity
                                                .getResources()
                                                .getDimensionPixelSize(
                                                        R.dimen.tblHdr_ico_w)),
                        (int)
                                (0.5D
                                        * activity
                                                .getResources()
                                                .getDimensionPixelSize(
                                                        R.dimen.tblHdr_ico_h)));
        iconParams.topMargin =
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
        iconParams.bottomMargin = 1;
        iconParams.leftMargin =
                activity.getResources().getDimensionPixelSize(R.dimen.formInputEntries_marginH);
        iconParams.rightMargin = 1;

        iconParams.gravity = Gravity.CENTER_VERTICAL;
    }

    /**
     * Hides the progress overlay, then releases the database helper and the ad view, each only if
     * onCreate created it.
     */
    protected void onDestroy() {
        ((RelativeLayout) activity.findViewById(R.id.running_circle_progress_rl))
                .setVisibility(View.GONE);
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pausing and resuming the ad follows the activity's own pause and resume, and is skipped when
     * no ad was loaded.
     */
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Ad visibility is set again on every start, then the form is reloaded from storage, which
     * also resets the checkboxes and labels.
     */
    protected void onStart() {
        super.onStart();
        if (!PremiumChecker.isAdFree(activity)) {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
        loadEntry();
    }
}
