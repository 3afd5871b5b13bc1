package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;

import app.schedule.ui.ThemeHelper;

/**
 * Picks a colour with hue, saturation and brightness bars and a preview. Extras in and out: "ch"
 * hue 0..359, "cs" saturation 0..100 (both kept because a grey colour loses them) and "cb" the
 * colour itself (ARGB), which is what the app draws. A value of -1 in means not set: the hue and
 * saturation are then taken from "cb". OK returns RESULT_OK with the three extras.
 */
public class ColorPickerAct extends Activity {

    private SeekBar hueSb, satSb, valSb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.color_picker_act);

        float[] hsv = new float[3];
        Color.colorToHSV(getIntent().getIntExtra("cb", Color.WHITE), hsv);
        int hue = getIntent().getIntExtra("ch", -1);
        int sat = getIntent().getIntExtra("cs", -1);
        if (hue >= 0) hsv[0] = hue;
        if (sat >= 0) hsv[1] = sat / 100f;

        hueSb = (SeekBar) findViewById(R.id.hue_sb);
        satSb = (SeekBar) findViewById(R.id.sat_sb);
        valSb = (SeekBar) findViewById(R.id.val_sb);
        hueSb.setMax(359);
        satSb.setMax(100);
        valSb.setMax(100);
        hueSb.setProgress(Math.round(hsv[0]) % 360);
        satSb.setProgress(Math.round(hsv[1] * 100));
        valSb.setProgress(Math.round(hsv[2] * 100));

        SeekBar.OnSeekBarChangeListener preview = new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) { showColor(); }
            @Override public void onStartTrackingTouch(SeekBar sb) { }
            @Override public void onStopTrackingTouch(SeekBar sb) { }
        };
        hueSb.setOnSeekBarChangeListener(preview);
        satSb.setOnSeekBarChangeListener(preview);
        valSb.setOnSeekBarChangeListener(preview);
        showColor();

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("ch", hueSb.getProgress());
                result.putExtra("cs", satSb.getProgress());
                result.putExtra("cb", currentColor());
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

    private int currentColor() {
        return Color.HSVToColor(new float[]{hueSb.getProgress(), satSb.getProgress() / 100f, valSb.getProgress() / 100f});
    }

    private void showColor() {
        findViewById(R.id.color_preview_v).setBackgroundColor(currentColor());
    }
}
