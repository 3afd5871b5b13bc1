package gmin.app.weekplan.schoolplan.lt.history;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.schedule.ui.DbHelper;
import app.schedule.ui.HistoryTable;
import app.schedule.ui.ThemeHelper;
import gmin.app.weekplan.schoolplan.lt.R;

/**
 * Adds or edits the closing comment (tc_hist_comment) of history row "id". The form starts with
 * the stored comment; OK writes it and closes with RESULT_OK, cancel closes without writing.
 * "md" 1 means it was opened right after an entry was ticked done; the form is the same.
 */
public class DlgAddHistClosingComment extends Activity {

    long historyId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_add_hist_closing_comment);

        historyId = getIntent().getLongExtra("id", -1);

        DbHelper dbh = new DbHelper(this);
        ContentValues cv = HistoryTable.getEntry(historyId, this, dbh);
        dbh.close();
        ((TextView) findViewById(R.id.hist_item_tv)).setText(cv.getAsString(getString(R.string.tc_hist_item_name)));
        ((EditText) findViewById(R.id.hist_comment_etv)).setText(cv.getAsString(getString(R.string.tc_hist_comment)));

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ContentValues vals = new ContentValues();
                vals.put(getString(R.string.tc_hist_comment),
                        ((EditText) findViewById(R.id.hist_comment_etv)).getText().toString().trim());
                DbHelper dbh = new DbHelper(DlgAddHistClosingComment.this);
                HistoryTable.updateEntry(historyId, vals, DlgAddHistClosingComment.this, dbh);
                dbh.close();
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
