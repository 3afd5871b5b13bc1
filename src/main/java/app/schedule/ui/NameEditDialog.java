/*
 * Shows a dialog with one text box, prefilled with the trimmed initial text, and reports the
 * trimmed entry to the caller's callback when OK is pressed; cancel only closes it. The Handler
 * message carries the OK button's view id in arg1 and the text in obj.
 */
package app.schedule.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gmin.app.weekplan.schoolplan.lt.R;

import dialog.ResultDialog;

/** Text/Name box edit
 */
public class NameEditDialog {


    public static void showNameEdit(final Context context, final String dlgTitle, final String initialText, final Handler.Callback callback) {

        final ResultDialog dialog = new ResultDialog(context, R.style.custom_dialog_style);

        dialog.setContentView(R.layout.name_edit_dlg);

        dialog.setTitle(dlgTitle);
        ThemeHelper.applyTheme(dialog);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.et_lbl)).setVisibility(View.GONE);

        // Titles starting with either password label switch the box to visible password input with
        // a 32-character limit; any other title keeps the layout's settings.
        if (dlgTitle.startsWith(context.getString(R.string.text_NewPasswordC)) || dlgTitle.startsWith(context.getString(R.string.text_PasswordC))) {
            ((EditText) dialog.findViewById(R.id.name_edit)).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            ((EditText) dialog.findViewById(R.id.name_edit)).setHint(R.string.text_hintMax32Letters);
            ((EditText) dialog.findViewById(R.id.name_edit)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        }

        ((EditText) dialog.findViewById(R.id.name_edit)).setText(initialText.trim());

        //cancel button
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); } });

        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dispatchOk(v, dialog, callback); } });

        //------------
        dialog.show();
    } //end showNameEdit()

    //-- dispatch ok --
    public static boolean dispatchOk(View v, Dialog dialog, Handler.Callback callback) {
        boolean accepted = true;
        // The Handler is bound to the calling thread's looper, so the callback runs later on that
        // thread, after the dialog has been dismissed; true is always returned.
        Handler handler = new Handler(callback);
        Message msg = new Message();
        msg.arg1 = v.getId();
        msg.obj = ((EditText) dialog.findViewById(R.id.name_edit)).getText().toString().trim();
        handler.sendMessage(msg);

        dialog.dismiss(); return accepted;
    }
}
