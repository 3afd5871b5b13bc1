/*
 * Rebuilds the list of finished entries each time the screen comes to the front. showRows clears
 * the container, reads every row that HistoryTable.getEntries returns, and adds one vertical block
 * per row: a styled heading line, then plain lines added through addLine. Because this work runs
 * in onResume, changes made while another screen was in front appear on return. The OK button only
 * closes the screen.
 */
package gmin.app.weekplan.schoolplan.lt.history;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import app.schedule.ui.DateTimeFormats;
import app.schedule.ui.DbHelper;
import app.schedule.ui.HistoryTable;
import app.schedule.ui.QueryRow;
import app.schedule.ui.ThemeHelper;
import gmin.app.weekplan.schoolplan.lt.R;

/**
 * History screen: the finished to-do entries, newest first, each with its completion time, name,
 * description, due time (when it had one) and closing comment.
 */
public class ActHistoryLog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_history_log);

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first one after onCreate, so the list never
        // shows stale rows.
        showRows();
    }

    private void showRows() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.hist_rows_ll);
        // Clearing the container first matters: without it, each resume would append a second copy
        // of every row.
        ll.removeAllViews();
        int pad = getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding);

        // One helper serves the whole loop and is closed only after the last row has been built.
        DbHelper dbh = new DbHelper(this);
        for (QueryRow r : HistoryTable.getEntries(this, dbh)) {
            ContentValues cv = r.getValues();
            // One Calendar per row is set to the completion time for the heading, then reused for
            // the due time.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(cv.getAsLong(getString(R.string.tc_hist_complete_ts)));

            LinearLayout item = new LinearLayout(this);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(pad, pad, pad, pad);

            TextView name = new TextView(this);
            ThemeHelper.applyTextStyle(this, name, R.style.dataForm_labelStyle);
            // The heading is the done label, the completion date and time, two spaces, then the
            // name, for example "Done <date time>  Essay".
            name.setText(getString(R.string.td_hist_done) + " " + DateTimeFormats.formatDateTime(this, cal)
                    + "  " + cv.getAsString(getString(R.string.tc_hist_item_name)));
            item.addView(name);

            addLine(item, cv.getAsString(getString(R.string.tc_hist_item_desc)));
            // A due value of -1 adds no due line. Any other value reuses cal, whose completion
            // time has already been used in the heading.
            long due = cv.getAsLong(getString(R.string.tc_hist_td_due_ts));
            if (due != -1) {
                cal.setTimeInMillis(due);
                addLine(item, getString(R.string.td_hist_due) + " " + DateTimeFormats.formatDateTime(this, cal));
            }
            String comment = cv.getAsString(getString(R.string.tc_hist_comment));
            // This check is needed because the label prefix would make even an empty comment
            // non-empty, so addLine alone would not skip it.
            if (comment != null && comment.length() > 0) {
                addLine(item, getString(R.string.td_hist_comment) + " " + comment);
            }
            ll.addView(item);
        }
        dbh.close();
    }

    /** Adds a text line to the row; empty text adds nothing. */
    private void addLine(LinearLayout item, String text) {
        // Null and empty text are both skipped, so rows without a description get no blank line.
        if (text == null || text.length() == 0) {
            return;
        }
        TextView tv = new TextView(this);
        tv.setText(text);
        item.addView(tv);
    }
}
