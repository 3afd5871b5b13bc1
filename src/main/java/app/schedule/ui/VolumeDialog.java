/*
 * Shows a dialog with a seek bar for the ring-stream volume, a percentage label, and a button that
 * plays toneUri at the bar's current level. The bar runs from 0 to the ring stream's maximum and
 * starts at volume. OK posts the bar's value through a Handler built on callback and closes the
 * dialog. Cancel or Back only close it.
 */
package app.schedule.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import dialog.ResultDialog;
import gmin.app.weekplan.schoolplan.lt.R;
import reminder.AlarmPlayer;

/** Picks the reminder volume (0..ring stream maximum); the tone can be tried at the chosen volume. */
public class VolumeDialog {

    /**
     * Shows the dialog at volume; OK sends the chosen volume in arg1 to callback.
     * toneUri is the tone the play button tries (nothing plays when null).
     */
    public static void showDialog(final Activity activity, DbHelper db, int volume, final String toneUri, final Handler.Callback callback) {
        final ResultDialog dialog = new ResultDialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.vol_dlg);
        dialog.setTitle(activity.getString(R.string.text_VolumeC));
        // Applied after setContentView so the content views exist to be recoloured.
        ThemeHelper.applyTheme(dialog);
        dialog.setCancelable(true);

        AudioManager audio = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        final int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        final SeekBar bar = (SeekBar) dialog.findViewById(R.id.vol_sb);
        final TextView label = (TextView) dialog.findViewById(R.id.vol_tv);
        bar.setMax(max);
        bar.setProgress(volume);
        // Integer percent of the stream maximum; for example, progress 3 of max 7 gives 300 / 7 =
        // 42 %.
        label.setText((bar.getProgress() * 100 / max) + " %");
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                label.setText((progress * 100 / max) + " %");
            }
            @Override public void onStartTrackingTouch(SeekBar s) { }
            @Override public void onStopTrackingTouch(SeekBar s) { }
        });

        final AlarmPlayer player = new AlarmPlayer(activity);
        dialog.findViewById(R.id.play_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Plays at the unsaved bar position, so the user hears a level before confirming
                // it.
                player.playAlarm(bar.getProgress(), toneUri);
            }
        });
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { dialog.dismiss(); }
        });
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Message msg = new Message();
                msg.arg1 = bar.getProgress();
                // sendMessage queues the message on this thread's looper. callback therefore runs
                // after this click handler, including the dismiss below, has returned.
                new Handler(callback).sendMessage(msg);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
