package dialog;

import android.app.Dialog;
import android.content.Context;

/** The app's dialog window: a Dialog in the given theme; its layout's buttons report the result. */
public class ResultDialog extends Dialog {

    public ResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
