/*
 * Shows a small menu for one File and reports the outcome asynchronously. Each action dismisses
 * the menu first, then opens a follow-up dialog, either the name editor or a confirmation. Only
 * that dialog's callback touches the file system. report posts a Message to a Handler built on the
 * caller's callback, so the caller learns the result in handleMessage. Cancel reports nothing.
 */
package util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import app.schedule.ui.NameEditDialog;
import app.schedule.ui.ThemeHelper;
import dialog.ResultDialog;
import gmin.app.weekplan.schoolplan.lt.R;

/** File manager's menu for one file or folder: rename or delete it. */
public class FileActionDialog {

    /**
     * new Handler(callback) attaches to the Looper of the current thread, so this must run on a
     * thread that has one, such as the UI thread these dialog callbacks run on.
     */
    private static void report(Handler.Callback callback, boolean changed) {
        Message msg = new Message();
        // arg1 is 1 when the file changed and 0 when nothing happened.
        msg.arg1 = changed ? 1 : 0;
        new Handler(callback).sendMessage(msg);
    }

    /** Shows the menu; callback gets arg1 1 when the file was renamed or deleted, else 0. */
    public static void showFileMenu(final Activity activity, final File file, final Handler.Callback callback) {
        final ResultDialog dialog = new ResultDialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.file_action_dlg);
        dialog.setTitle(file.getName());
        ThemeHelper.applyTheme(dialog);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.file_name_tv)).setText(file.getPath());

        dialog.findViewById(R.id.rename_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The menu closes before the name editor opens, so the two never stack.
                dialog.dismiss();
                NameEditDialog.showNameEdit(activity, activity.getString(R.string.cfg_text_Rename), file.getName(),
                        new Handler.Callback() {
                            @Override public boolean handleMessage(Message msg) {
                                String name = (String) msg.obj;
                                // The target stays in the same parent folder: /a/b.txt renamed to
                                // "c.txt" becomes /a/c.txt.
                                File target = new File(file.getParentFile(), name);
                                // a blank name or one that exists changes nothing
                                report(callback, !name.isEmpty() && !target.exists() && file.renameTo(target));
                                return true;
                            }
                        });
            }
        });
        dialog.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                ThemeHelper.showConfirmation(activity, file.getName(), activity.getString(R.string.cfg_text_Delete),
                        new Handler.Callback() {
                            @Override public boolean handleMessage(Message msg) {
                                // The file is deleted only once the user confirms. File.delete
                                // returns false for a non-empty folder, so the caller then gets 0.
                                report(callback, file.delete());
                                return true;
                            }
                        });
            }
        });
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { dialog.dismiss(); }
        });
        dialog.show();
    }
}
