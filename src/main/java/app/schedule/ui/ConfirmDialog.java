package app.schedule.ui;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import gmin.app.weekplan.schoolplan.lt.R;

/**
 * Small question dialog with OK and Cancel. The callback gets the id of the clicked button in
 * arg1 (R.id.ok_btn or R.id.cancel_btn), after the dialog is closed.
 */
public class ConfirmDialog {

    /**
     * @param anyView    a view of the calling screen; its context hosts the dialog
     * @param message    question shown above the buttons
     * @param cb         receives the clicked button id in arg1
     * @param cancelable true lets Back or a touch outside close it without an answer
     */
    public static void show(View anyView, String message, final Handler.Callback cb, boolean cancelable) {
        final Dialog dialog = new Dialog(anyView.getContext(), R.style.notitle_dialog_style);
        dialog.setContentView(R.layout.confirm_dialog);
        ThemeHelper.applyTheme(dialog);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        ((TextView) dialog.findViewById(R.id.confirm_msg_tv)).setText(message);

        for (int btnId : new int[]{R.id.ok_btn, R.id.cancel_btn}) {
            dialog.findViewById(btnId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScheduleDialogs.sendResultAndDismiss(v, dialog, cb);
                }
            });
        }
        dialog.show();
    }
}
