/*
 * Builds a list dialog with one ColorSwatchButton per row that ProfileQuery.getProfiles returns
 * for isAudio. The header reads audio profile when isAudio is 1 and group otherwise. Each button
 * carries its row id: a tap posts that id to cb through a Handler and closes the dialog. Cancel or
 * Back close it without any message. Buttons appear in the order the query returns the rows.
 */
package common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.schedule.ui.ColorSwatchButton;
import app.schedule.ui.DbHelper;
import app.schedule.ui.ProfileQuery;
import app.schedule.ui.QueryRow;
import app.schedule.ui.ThemeHelper;
import gmin.app.weekplan.schoolplan.lt.R;

/**
 * Dialog listing the groups (isAudio 0) or audio profiles (isAudio 1) as coloured buttons. A tap
 * closes it and hands the chosen profile id to the callback as msg.obj (a Long).
 */
public class ProfilePicker {

    public static void pick(int isAudio, final Activity activity, DbHelper db, final Handler.Callback cb) {
        final Dialog dialog = new Dialog(activity, R.style.notitle_dialog_style);
        dialog.setContentView(R.layout.profile_picker_dlg);
        // Called after setContentView, so the header and list already exist when the text colour
        // is applied.
        ThemeHelper.applyTheme(dialog);
        dialog.setCancelable(true);

        ((TextView) dialog.findViewById(R.id.hdr_label)).setText(isAudio == 1
                ? activity.getString(R.string.text_AudioProfile)
                : activity.getString(R.string.text_Group));

        LinearLayout list = (LinearLayout) dialog.findViewById(R.id.profile_list_ll);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.edit_text_height);
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
        for (QueryRow row : ProfileQuery.getProfiles(isAudio, activity, db)) {
            // Copied into a final local per row, so each listener sends its own profile's id.
            final long id = row.getId();
            // The stored colour tc_vp_color_b is passed for both colour arguments, and the row's
            // name is the label.
            ColorSwatchButton btn = new ColorSwatchButton(activity, id, 0, height,
                    row.getValues().getAsInteger(activity.getString(R.string.tc_vp_color_b)),
                    row.getValues().getAsInteger(activity.getString(R.string.tc_vp_color_b)),
                    R.drawable.absence_cal_cell_emp_off_selector,
                    row.getValues().getAsString(activity.getString(R.string.tc_vp_name)), false, 0);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.obj = Long.valueOf(id);
                    // Queued on this thread's looper, so cb receives msg.obj as a Long only after
                    // this handler, including the dismiss, has finished.
                    new Handler(cb).sendMessage(msg);
                    dialog.dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins go above and below each button, so neighbouring buttons sit two margins
            // apart.
            lp.setMargins(0, margin, 0, margin);
            list.addView(btn, lp);
        }

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
