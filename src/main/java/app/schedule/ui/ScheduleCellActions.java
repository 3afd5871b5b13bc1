package app.schedule.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import gmin.app.weekplan.schoolplan.lt.R;

/**
 * What a tap on the main screen's grid does: the tapped entry is shown in the footer bar
 * (R.id.fotter_bar_ll) and its cells stay highlighted until the bar is closed. The instance part
 * sets up the form screens opened from the main screen.
 */
public class ScheduleCellActions {

    private static final int[] DAY_COLUMNS = {R.string.tc_sch_sun, R.string.tc_sch_mon, R.string.tc_sch_tue,
            R.string.tc_sch_wed, R.string.tc_sch_thu, R.string.tc_sch_fri, R.string.tc_sch_sat};
    private static final int[] DAY_NAMES = {R.string.text_weekday_Sun, R.string.text_weekday_Mon,
            R.string.text_weekday_Tue, R.string.text_weekday_Wed, R.string.text_weekday_Thu,
            R.string.text_weekday_Fri, R.string.text_weekday_Sat};

    /** Hides the footer bar; tapping the bar closes it again. */
    public static void initCells(final Activity activity) {
        View bar = activity.findViewById(R.id.fotter_bar_ll);
        bar.setVisibility(View.GONE);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCells(activity);
            }
        });
    }

    /**
     * Shows entry id in the footer bar: its colour, start and reminder time, title (the group's
     * name when the entry has none), weekdays and description. A missing row only closes the bar.
     */
    public static void openCell(Activity activity, long id) {
        DbHelper db = new DbHelper(activity);
        ContentValues item = ScheduleQuery.getById(id, activity, db);
        ContentValues profile = item.size() == 0 ? new ContentValues()
                : ProfileQuery.getProfile(item.getAsLong(activity.getString(R.string.tc_sch_profile_id)), activity, db);
        db.close();

        refreshCells(activity);
        if (item.size() == 0) return;

        String title = item.getAsString(activity.getString(R.string.tc_sch_name));
        if ((title == null || title.isEmpty()) && profile.size() > 0)
            title = profile.getAsString(activity.getString(R.string.tc_vp_name));

        String time = DateTimeFormats.formatHourMinuteCode(activity,
                item.getAsInteger(activity.getString(R.string.tc_sch_hrmin)));
        int reminder = item.getAsInteger(activity.getString(R.string.tc_sch_rtcalarm_hrmin));
        if (reminder != -1)
            time += "   " + activity.getString(R.string.text_Remind) + " "
                    + DateTimeFormats.formatHourMinuteCode(activity, reminder);

        StringBuilder days = new StringBuilder();
        for (int day = 0; day < 7; day++) {
            Integer set = item.getAsInteger(activity.getString(DAY_COLUMNS[day]));
            if (set != null && set == 1) {
                if (days.length() > 0) days.append(", ");
                days.append(activity.getString(DAY_NAMES[day]));
            }
        }

        String desc = item.getAsString(activity.getString(R.string.tc_sch_desc));

        if (profile.size() > 0)
            activity.findViewById(R.id.footer_color_v).setBackgroundColor(
                    profile.getAsInteger(activity.getString(R.string.tc_vp_color_b)));
        ((TextView) activity.findViewById(R.id.footer_time_tv)).setText(time);
        ((TextView) activity.findViewById(R.id.footer_name_tv)).setText(title);
        ((TextView) activity.findViewById(R.id.footer_days_tv)).setText(days.toString());
        TextView descTv = (TextView) activity.findViewById(R.id.footer_desc_tv);
        descTv.setText(desc);
        descTv.setVisibility(desc == null || desc.isEmpty() ? View.GONE : View.VISIBLE);

        highlight((ViewGroup) activity.findViewById(R.id.schedule_rows_tl), id);
        activity.findViewById(R.id.fotter_bar_ll).setVisibility(View.VISIBLE);
    }

    /** Closes the footer bar and takes the highlight off every cell of the grid. */
    public static void refreshCells(Activity activity) {
        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.fotter_bar_ll);
        bar.setVisibility(View.GONE);
        highlight((ViewGroup) activity.findViewById(R.id.schedule_rows_tl), -1);
    }

    /** Highlights the swatches carrying id (all of them off for -1), searching nested rows. */
    private static void highlight(ViewGroup group, long id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ColorSwatchButton)
                ((ColorSwatchButton) child).setHighlighted(((ColorSwatchButton) child).getDbID() == id);
            else if (child instanceof ViewGroup)
                highlight((ViewGroup) child, id);
        }
    }

    /**
     * Form screens open with the soft keyboard hidden until a field is tapped, and the form
     * shrinks above the keyboard instead of being covered by it.
     */
    public void init(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
