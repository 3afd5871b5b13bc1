/*
 * Shows a bottom-anchored options dialog with six buttons and forwards whichever one is tapped to
 * the caller's callback, as a message whose arg1 is the button's view id, then closes the dialog.
 */
package app.schedule.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import gmin.app.weekplan.schoolplan.lt.R;

public class OptionsDialog {

    /**
     * Options menu anchored to the bottom of the screen. viewMode == 1 labels the data-type button
     * for calendar items; any other value labels it for volume.
     */
    public static void showOptions(int viewMode, final Context context, final String title, final Handler.Callback callback) {

        final Dialog dialog = new Dialog(context, R.style.notitle_dialog_style);

        dialog.setContentView(R.layout.app_options_dialog);

        dialog.setTitle(context.getString(R.string.app_options_label_text));
        dialog.setCanceledOnTouchOutside(true);

        ThemeHelper.applyTheme(dialog);
        if (viewMode == 1) {
            ((Button) dialog.findViewById(R.id.app_opt_datatype)).setText(context.getString(R.string.text_CalendarItems));
            ((Button) dialog.findViewById(R.id.app_opt_datatype)).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_week_xl, 0, 0);
        } else {
            ((Button) dialog.findViewById(R.id.app_opt_datatype)).setText(context.getString(R.string.text_VolumeC).replace(":", ""));
            ((Button) dialog.findViewById(R.id.app_opt_datatype)).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.dlg_btn_avol_xl, 0, 0);
        }
        ((TextView) dialog.findViewById(android.R.id.title)).setBackgroundColor(Color.DKGRAY);

        dialog.setCancelable(true);
        // Hiding the title is wrapped so that a failure there does not stop the dialog from being
        // shown.
        try {
            ((TextView) dialog.findViewById(android.R.id.title)).setVisibility(View.GONE);
        } catch (Exception e) {
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Gravity BOTTOM places the window at the bottom edge of the screen instead of the center.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        // set up button
        int[] buttonIds = {R.id.app_opt_settings, R.id.app_opt_newlist, R.id.app_opt_usage, R.id.app_opt_tasks, R.id.app_opt_datatype, R.id.app_opt_save2file};

        // All six buttons share one dispatch path, so the callback tells them apart only by arg1.
        for (int buttonId : buttonIds) {
            dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { dispatchClick(view, dialog, callback); } });
        }

        //------------
        dialog.show();
    } //show dialog

    //-- dispatch click --
    public static boolean dispatchClick(View v, Dialog dialog, Handler.Callback callback) {
        boolean accepted = true;
        // The message is queued on the calling thread's looper and handled after dismiss returns;
        // it carries no text or other data, and true is always returned.
        Handler handler = new Handler(callback);
        Message msg = new Message();
        msg.arg1 = v.getId();
        handler.sendMessage(msg);

        dialog.dismiss(); return accepted;
    }

} //class
