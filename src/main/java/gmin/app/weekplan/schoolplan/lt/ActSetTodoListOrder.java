package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import app.schedule.ui.DbHelper;
import app.schedule.ui.QueryRow;
import app.schedule.ui.ThemeHelper;
import app.schedule.ui.TodoRepo;

/**
 * Order screen of the to-do list: the entries without a due date in their list order
 * (tc_td_list_pos). The arrows move an entry up or down; OK stores the positions 1..n and closes
 * with RESULT_OK, cancel closes without writing.
 */
public class ActSetTodoListOrder extends Activity {

    ArrayList<QueryRow> entries = new ArrayList<QueryRow>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_set_todo_list_order);

        // the list's "all" range; dated entries keep position 0 and are left out
        DbHelper dbh = new DbHelper(this);
        for (QueryRow r : TodoRepo.queryEntries(-1, Long.MAX_VALUE, this, dbh, 0)) {
            if (r.getValues().getAsLong(getString(R.string.tc_td_due_ts)) == -1) {
                entries.add(r);
            }
        }
        dbh.close();
        showRows();

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                savePositions();
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /** One row per entry: its name and the up/down arrows. */
    private void showRows() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.order_rows_ll);
        ll.removeAllViews();
        for (int i = 0; i < entries.size(); i++) {
            final int idx = i;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);

            TextView name = new TextView(this);
            ThemeHelper.applyTextStyle(this, name, R.style.dataForm_labelStyle);
            name.setText(entries.get(i).getValues().getAsString(getString(R.string.tc_td_name)));
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            Button up = new Button(this);
            up.setText(R.string.td_up);
            up.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { move(idx, -1); }
            });
            row.addView(up);

            Button down = new Button(this);
            down.setText(R.string.td_down);
            down.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { move(idx, 1); }
            });
            row.addView(down);

            ll.addView(row);
        }
    }

    /** Swaps entry idx with its neighbour step (-1 above, 1 below); no move past either end. */
    private void move(int idx, int step) {
        int other = idx + step;
        if (other < 0 || other >= entries.size()) {
            return;
        }
        Collections.swap(entries, idx, other);
        showRows();
    }

    private void savePositions() {
        DbHelper dbh = new DbHelper(this);
        for (int i = 0; i < entries.size(); i++) {
            ContentValues vals = new ContentValues();
            vals.put(getString(R.string.tc_td_list_pos), i + 1);
            TodoRepo.updateEntry(entries.get(i).getId(), vals, this, dbh);
        }
        dbh.close();
    }
}
