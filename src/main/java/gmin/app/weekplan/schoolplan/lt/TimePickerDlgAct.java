package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

import app.schedule.ui.ThemeHelper;

/**
 * Picks an hour and a minute. Extras in: "h", "m" (start values), "mg" (minute step), "svi" (id of
 * the caller's view, handed back) and "tt" (title, hidden when empty). OK returns RESULT_OK with
 * "h", "m" and "svi"; Cancel or Back returns RESULT_CANCELED.
 */
public class TimePickerDlgAct extends Activity {

    private int minuteStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        getTheme().applyStyle(R.style.picker_window_style, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_picker_dlg_act);

        final Intent in = getIntent();
        minuteStep = in.getIntExtra("mg", 1);

        String title = in.getStringExtra("tt");
        TextView titleTv = (TextView) findViewById(R.id.hdr_label);
        if (title == null || title.isEmpty())
            titleTv.setVisibility(View.GONE);
        else
            titleTv.setText(title);

        final NumberPicker hourNp = (NumberPicker) findViewById(R.id.hour_np);
        hourNp.setMinValue(0);
        hourNp.setMaxValue(23);
        hourNp.setValue(in.getIntExtra("h", 0));

        // The minute wheel shows only multiples of the step, e.g. 00, 05 ... 55 for a step of 5;
        // a start minute between two steps is rounded down.
        String[] minutes = new String[(59 / minuteStep) + 1];
        for (int i = 0; i < minutes.length; i++)
            minutes[i] = String.format(Locale.getDefault(), "%02d", i * minuteStep);
        final NumberPicker minuteNp = (NumberPicker) findViewById(R.id.minute_np);
        minuteNp.setMinValue(0);
        minuteNp.setMaxValue(minutes.length - 1);
        minuteNp.setDisplayedValues(minutes);
        minuteNp.setValue(in.getIntExtra("m", 0) / minuteStep);

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("h", hourNp.getValue());
                result.putExtra("m", minuteNp.getValue() * minuteStep);
                result.putExtra("svi", in.getIntExtra("svi", -1));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
