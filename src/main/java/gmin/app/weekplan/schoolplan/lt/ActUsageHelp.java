/*
 * Builds its view in code, in the stored theme: a padded TextView inside a ScrollView. The help
 * text is set only when extra md is 0 or absent; any other value leaves the view empty.
 */
package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import app.schedule.ui.ThemeHelper;

/**
 * Usage help: with extra md 0 it shows the help text in a scrolling view.
 */
public class ActUsageHelp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before setContentView, as applyTheme requires.
        ThemeHelper.applyTheme(this);

        TextView helpTv = new TextView(this);
        helpTv.setId(R.id.usage_help_tv);
        int pad = getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH);
        helpTv.setPadding(pad, pad, pad, pad);
        if (getIntent().getIntExtra("md", 0) == 0) {
            helpTv.setText(R.string.text_usage_help);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(helpTv);
        setContentView(sv);
    }
}
