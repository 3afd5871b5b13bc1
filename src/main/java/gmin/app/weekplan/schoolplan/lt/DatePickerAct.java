/*
 * Shows a one-month calendar in which the user taps a day, then returns that date to the caller as
 * an activity result. onCreate reads the "svi" value and the preset year, month and day from the
 * intent. It moves the shared calendar field to that month and wires the arrow and today buttons.
 * onStart then draws the grid through buildMonthGrid, and changeMonth shifts calendar by a month
 * and redraws it. Each day button and the today button return the picked date in "y", "m" and "d",
 * the echoed "svi", and the opening date in "fy", "fm" and "fd". getWeekRowCount and addPaddingRow
 * give every month the height of six week rows.
 */
package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

import app.schedule.ui.DateTimeFormats;
import app.schedule.ui.SlotButton;
import app.schedule.ui.ThemeHelper;

public class DatePickerAct extends Activity {

    Activity activity = this;
    /**
     * The month being shown. onCreate moves it to the passed date and changeMonth shifts it;
     * buildMonthGrid and getWeekRowCount read only its year and month.
     */
    Calendar calendar = Calendar.getInstance();
    int selectedYear;
    int selectedMonth;
    /**
     * Comma-separated enabled weekdays where 1 is Monday and 7 is Sunday, as isWeekDayEnabled maps
     * them; with all seven listed, every day gets the enabled drawables.
     */
    String weekDays = "1,2,3,4,5,6,7";
    /**
     * Static defaults that onCreate replaces with theme colours; the weekday header uses red for
     * Sunday and white for the rest.
     */
    static int whiteTextColor = Color.WHITE;
    static int redTextColor = 0xFFFF5555;
    /**
     * Stays -1 unless the intent gives "d", and no day of month is -1, so no button is then marked
     * as selected. selectedMonth is zero-based like Calendar.MONTH.
     */
    int selectedDay = -1;

    public DatePickerAct() {
        new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(activity); // apply theme
        getTheme().applyStyle(R.style.picker_window_style, true);
        whiteTextColor = ThemeHelper.getColor(activity, R.attr.textWhiteColor);
        redTextColor = ThemeHelper.getColor(activity, R.attr.textRedColor);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.date_picker_act);
        // With no "svi", or "svi" of -1, onCreate stops here, so the title and button listeners
        // are never set, but onStart still draws the grid for the current month.
        if (!getIntent().hasExtra("svi")) {
            return;
        }
        if (getIntent().getIntExtra("svi", -1) == -1) {
            return;
        }
        Intent i = getIntent();
        selectedYear = i.getIntExtra("y", -1);
        selectedMonth = i.getIntExtra("m", -1);
        selectedDay = i.getIntExtra("d", -1);
        // The calendar moves only when all three parts are given; otherwise it keeps the current
        // date and month.
        if ((selectedYear != -1) && (selectedMonth != -1) && (selectedDay != -1)) {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.MONTH, selectedMonth);
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        }
        TextView title = ((TextView) findViewById(R.id.top_center_tv));
        title.setText(DateTimeFormats.formatMonthShort(calendar) + " " + calendar.get(Calendar.YEAR));

        // left and right arrows
        View.OnClickListener arrClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeMonth(v);
            }

        };
        findViewById(R.id.date_arr_left).setOnClickListener(arrClick);
        findViewById(R.id.date_arr_right).setOnClickListener(arrClick);

        findViewById(R.id.go_today_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar today = Calendar.getInstance();
                Intent intent = new Intent();
                // The result echoes "svi" and carries both today's date and the date the picker
                // opened with. Today is returned even if its weekday is not in weekDays.
                intent.putExtra("svi", getIntent().getIntExtra("svi", -1));
                intent.putExtra("y", today.get(Calendar.YEAR));
                intent.putExtra("m", today.get(Calendar.MONTH));
                intent.putExtra("d", today.get(Calendar.DAY_OF_MONTH));

                intent.putExtra("fy", selectedYear);
                intent.putExtra("fm", selectedMonth);
                intent.putExtra("fd", selectedDay);

                setResult(Activity.RESULT_OK, intent);
                finishPicker();
            }
        });
    }

    /**
     * Is enabled day of week.
     * @param weekDay Calendar day of week
     * @return true if the day of week is in the enabled list
     */
    private boolean isWeekDayEnabled(int weekDay) {
        // An empty list disables every weekday.
        if (weekDays.length() == 0) {
            return false;
        }
        String wdArr[] = weekDays.split(",");
        boolean isEnabled = false;
        for (int i1 = 0; i1 < wdArr.length; i1++) {
            int wdi = weekDay;
            // Calendar numbers Sunday 1 to Saturday 7. Mapping Sunday to 8 and subtracting one
            // gives Monday 1 through Sunday 7: Calendar.MONDAY (2) matches "1", and
            // Calendar.SUNDAY becomes 8 and matches "7".
            if (wdi == Calendar.SUNDAY) {
                wdi = 8;
            }
            // Integer.parseInt throws NumberFormatException for an entry that is not a bare
            // number, such as " 2" with a space.
            if (Integer.parseInt(wdArr[i1]) == (wdi - 1)) {
                isEnabled = true;
                break;
            }
        }
        return isEnabled;
    }

    /**
     * Called once above and once below the day rows so that shorter months fill the height of six
     * rows. A 4-row month gets two full-height rows (4 + 2), and a 5-row month gets two
     * half-height rows (5 + 0.5 + 0.5); a 6-row month gets none.
     */
    private void addPaddingRow(int weekRowCount, TableLayout ml, TableLayout.LayoutParams mlp, TableRow.LayoutParams param, TableRow.LayoutParams paramHalf, int padd) {
        if(weekRowCount < 6) {
            TableRow otherRow = new TableRow(this.getApplicationContext());
            otherRow.setPadding(padd, padd, padd, padd);
            // A placeholder with no text and no click listener, used only to take up height.
            Button btn = new SlotButton(this.getApplicationContext(), 1, 1, 1);
            ThemeHelper.applyTextStyle(this.activity, btn, R.style.dataForm_labelStyle);
            btn.setBackgroundColor(0x112233);
            btn.setPadding(0, 0, 0, 0);
            if(weekRowCount == 4) {
                otherRow.addView(btn, param);
            } else {
                otherRow.addView(btn, paramHalf);
            }
            ml.addView(otherRow, mlp);
        }
    }

    /**
     * Query by selected month draw month buttons grid.
     */
    private void buildMonthGrid() {
        final int btnPadding = (getResources()
                .getDimensionPixelSize(R.dimen.monthView_panel_btn_margins));
        // Side margin of each cell, 1.6 times the button padding truncated to int; for example 5
        // px gives 8 px.
        final int headerMargin = (int) (btnPadding * 1.6f);
        TableLayout.LayoutParams mlp = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mlp.setMargins(0, 0, 0, 0);
        TableRow.LayoutParams param = new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.setMargins(headerMargin, 0, headerMargin, 0);
        param.height = getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height);
        param.width = getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);
        TableRow.LayoutParams paramHalf = new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramHalf.setMargins(headerMargin, 0, headerMargin, 0);
        paramHalf.height = (int) (getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height) * 0.5f);
        paramHalf.width = getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);


        TableLayout ml = (TableLayout) findViewById(R.id.month_days_table);

        int dialogMargin = getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
        ml.setPadding(dialogMargin, dialogMargin, dialogMargin, dialogMargin);
        // Needed because onStart and every arrow tap rebuild the grid; without it, rows would pile
        // up.
        ml.removeAllViews();

        // Today's date is read before locCal is reused for the shown month.
        Calendar locCal = Calendar.getInstance();
        int todayYear = locCal.get(Calendar.YEAR);
        int todayMonth = locCal.get(Calendar.MONTH);
        int todayDay = locCal.get(Calendar.DAY_OF_MONTH);

        locCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        locCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        // All three fields are set before any get, so a current day of 31 never spills over when
        // the target month is shorter.
        locCal.set(Calendar.DATE, 1);
        locCal.set(Calendar.HOUR_OF_DAY, 1);
        int firstWeekDay = locCal.get(Calendar.DAY_OF_WEEK);

        TableRow row = new TableRow(this.getApplicationContext());

        // The labels start on Sunday and advance one day per cell, so the header runs Sunday to
        // Saturday to match the day rows.
        locCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        for(int i = 0; i < 7; i++) {
            TextView tv = new TextView(this.getApplicationContext());
            ThemeHelper.applyTextStyle(activity, tv, R.style.dataForm_labelStyle);
            tv.setContentDescription("dy" + i);
            tv.setPadding(0, 0, 0, 0);
            tv.setTextColor((locCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ? redTextColor : whiteTextColor);
            tv.setGravity(Gravity.CENTER);
            switch(locCal.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    tv.setText(activity.getString(R.string.text_weekday_Sun));
                    break;
                case Calendar.MONDAY:
                    tv.setText(activity.getString(R.string.text_weekday_Mon));
                    break;
                case Calendar.TUESDAY:
                    tv.setText(activity.getString(R.string.text_weekday_Tue));
                    break;
                case Calendar.WEDNESDAY:
                    tv.setText(activity.getString(R.string.text_weekday_Wed));
                    break;
                case Calendar.THURSDAY:
                    tv.setText(activity.getString(R.string.text_weekday_Thu));
                    break;
                case Calendar.FRIDAY:
                    tv.setText(activity.getString(R.string.text_weekday_Fri));
                    break;
                case Calendar.SATURDAY:
                    tv.setText(activity.getString(R.string.text_weekday_Sat));
                    break;
            }
            locCal.add(Calendar.DATE, 1);
            row.addView(tv, param);
        }
        ml.addView(row, mlp);
        int weekRowCount = 0;
        // The row count is computed once and reused for the bottom padding after the day rows.
        if((weekRowCount = getWeekRowCount()) < 6) {
            addPaddingRow(weekRowCount, ml, mlp, param, paramHalf, btnPadding);
        }

        // Reset because the header loop moved locCal seven days forward.
        locCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        locCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        locCal.set(Calendar.DATE, 1);
        locCal.set(Calendar.HOUR_OF_DAY, 1);
        // Rewinds to the Sunday on or before the 1st; a 1st on a Wednesday goes back three days,
        // giving three blank leading cells.
        while (locCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            locCal.add(Calendar.DAY_OF_MONTH, -1);
        }
        // true while the grid is still before the first day of the month
        boolean beforeFirst = true;
        // One listener shared by all in-month day buttons; blank leading cells never get it.
        View.OnClickListener dclick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("svi", getIntent().getIntExtra("svi", -1) );
                SlotButton b = (SlotButton) v;
                // The click handler reads back the year, month and day given to the SlotButton
                // constructor. These must stay in that order.
                intent.putExtra("y", b.year);
                intent.putExtra("m", b.month);
                intent.putExtra("d", b.day);


                intent.putExtra("fy", selectedYear);
                intent.putExtra("fm", selectedMonth);
                intent.putExtra("fd", selectedDay);

                setResult(Activity.RESULT_OK, intent);

                finishPicker();
            }
        };
        // 52 is only an upper bound. A month needs at most 6 rows of 7 cells, 42 in all, and the
        // break below ends the loop after the last day.
        for(int i = 0; i < 52; i++) {
            // Cells start on the Sunday before the 1st, so the first cell whose weekday equals the
            // 1st's weekday is the 1st itself; from there beforeFirst stays false.
            if(locCal.get(Calendar.DAY_OF_WEEK) == firstWeekDay) {
                beforeFirst = false;
            }
            // Every seventh cell adds the filled row and opens a new one; the final, possibly
            // partial, row is added after the loop.
            if(i % 7 == 0) {
                if(i > 0) {
                    ml.addView(row, mlp);
                }
                row = new TableRow(this.getApplicationContext());
                row.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
            }
            // Leading blank cells also get a SlotButton carrying the previous month's date, but no
            // text or listener.
            final Button btn = new SlotButton(this.getApplicationContext(), locCal.get(Calendar.YEAR), locCal.get(Calendar.MONTH), locCal.get(Calendar.DATE));
            ThemeHelper.applyTextStyle(activity, btn, R.style.dataForm_labelStyle);
            btn.setTextColor(Color.WHITE);
            btn.setPadding(0, 0, 0, 0);
            if(!beforeFirst) {
                btn.setTextColor(Color.WHITE);
                boolean isToday = (locCal.get(Calendar.YEAR) == todayYear) && (locCal.get(Calendar.MONTH) == todayMonth) && (locCal.get(Calendar.DAY_OF_MONTH) == todayDay);
                boolean isSelectedDate = (locCal.get(Calendar.YEAR) == selectedYear) && (locCal.get(Calendar.MONTH) == selectedMonth) && (locCal.get(Calendar.DAY_OF_MONTH) == selectedDay);

                // The background depends on whether the weekday is enabled and whether the day is
                // today. Disabled weekdays still get the click listener, so they can still be
                // picked.
                if(isWeekDayEnabled(locCal.get(Calendar.DAY_OF_WEEK))) {
                    if(isToday) {
                        btn.setBackgroundResource(ThemeHelper.getResourceId(activity, R.attr.datePickerToday_drawable));
                        btn.setTextColor(ThemeHelper.getColor(activity, R.attr.datePickerTDtextColor));
                        btn.setTypeface(null, Typeface.BOLD);
                    } else {
                        btn.setBackgroundResource(ThemeHelper.getResourceId(activity, R.attr.datePickerDay_drawable));
                        btn.setTextColor(ThemeHelper.getColor(activity, R.attr.textWhiteColor));
                    }
                } else {
                    if(isToday) {
                        btn.setBackgroundResource(ThemeHelper.getResourceId(activity, R.attr.datePickerDisabledToday_drawable));
                        btn.setTextColor(ThemeHelper.getColor(activity, R.attr.datePickerTDtextColor));
                        btn.setTypeface(null, Typeface.BOLD);
                    } else {
                        btn.setBackgroundResource(ThemeHelper.getResourceId(activity, R.attr.datePickerDisabledDay_drawable));
                        btn.setTextColor(ThemeHelper.getColor(activity, R.attr.textWhiteColor));
                    }
                }
                // The selected day's text colour overrides the earlier choice, but its marker
                // background is used only when it is not today, so today's drawable wins.
                if (isSelectedDate) {
                    btn.setTextColor(ThemeHelper.getColor(activity, R.attr.textRedColor2));
                    btn.setTypeface(null, Typeface.BOLD);
                    if(!isToday) {
                        if(isWeekDayEnabled(locCal.get(Calendar.DAY_OF_WEEK))) {
                            btn.setBackgroundResource(ThemeHelper.getResourceId(activity, R.attr.datePickerMarker1_drawable));
                        } else {
                            btn.setBackgroundResource(ThemeHelper.getResourceId(activity, R.attr.datePickerDisabledMarker1_drawable));
                        }
                    }
                }
                btn.setOnClickListener(dclick);
            } else {
                btn.setBackgroundColor(0x112233);
            }
            btn.setGravity(Gravity.CENTER);
            if(!beforeFirst) {
                btn.setText(locCal.get(Calendar.DAY_OF_MONTH) + "");
            }
            row.addView(btn, param);
            // The month is recorded before stepping. Once the step crosses into the next month
            // after the 1st, the last day has been drawn; in a 30-day month this happens right
            // after day 30.
            int m = locCal.get(Calendar.MONTH);
            locCal.add(Calendar.DATE, 1);
            if(!beforeFirst && locCal.get(Calendar.MONTH) != m) {
                break;
            }
        }
        // Adds the last row, which the loop leaves unattached.
        ml.addView(row, mlp);
        if(weekRowCount < 6) {
            addPaddingRow(weekRowCount, ml, mlp, param, paramHalf, btnPadding);
        }
        ml.refreshDrawableState();
    }

    /**
     * Click date arrows - left (previous month), right (next month).
     * @param v - arrow.
     * @return always false
     */
    private boolean changeMonth(View v) {
        // Any view other than the left arrow moves forward one month.
        int value = 1;
        if (v.getId() == R.id.date_arr_left) {
            value = -1;
        }
        // A copy is tested first so that a rejected step leaves calendar untouched.
        Calendar calTemp = Calendar.getInstance();
        calTemp.setTimeInMillis(calendar.getTimeInMillis());
        calTemp.add(Calendar.MONTH, value);
        // Navigation is kept within the years 1970 to 2100; a step outside returns without
        // redrawing.
        if (calTemp.get(Calendar.YEAR) < 1970) {
            return false;
        }
        if (calTemp.get(Calendar.YEAR) > 2100) {
            return false;
        }
        // When the target month is shorter, Calendar.add clamps the day of month, which is
        // harmless because only the year and month are used.
        calendar.add(Calendar.MONTH, value);
        TextView title = ((TextView) findViewById(R.id.top_center_tv));
        title.setText(DateTimeFormats.formatMonthShort(calendar) + " "
                + calendar.get(Calendar.YEAR));
        buildMonthGrid();
        return false;
    }

    /**
     * Query how many rows is current month.
     * @return number of week rows
     */
    private int getWeekRowCount() {
        // Mirrors the cell walk in buildMonthGrid but counts rows instead of drawing, so the two
        // must change together. A 28-day month starting on Sunday gives 4. A 31-day month starting
        // on Saturday has 6 blank cells plus 31 days, 37 cells, giving 6.
        Calendar lc = Calendar.getInstance();
        lc.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        lc.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        int firstMonthDay = 1;
        lc.set(Calendar.DAY_OF_MONTH, firstMonthDay);
        lc.set(Calendar.HOUR_OF_DAY, 1);
        int firstWeekDay = lc.get(Calendar.DAY_OF_WEEK);
        while(lc.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            lc.add(Calendar.DATE, -1);
        }
        boolean beforeFirst = true;
        // Starts at 1 for the first row; each later multiple of seven adds another.
        int weekRowCount = 1;
        for(int i = 0; i < 52; i++) {
            if(lc.get(Calendar.DAY_OF_WEEK) == firstWeekDay) {
                beforeFirst = false;
            }
            if((i % 7) == 0) {
                if(i > 0) {
                    weekRowCount++;
                }
            }
            int m = lc.get(Calendar.MONTH);
            lc.add(Calendar.DATE, 1);
            if(!beforeFirst && lc.get(Calendar.MONTH) != m) {
                return weekRowCount;
            }
        }
        return weekRowCount;
    }

    private void finishPicker() {
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The grid is drawn here, after onCreate has set calendar, and again each time the
        // activity restarts.
        buildMonthGrid();
    }
}
