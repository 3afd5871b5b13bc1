/*
 * Keeps the user's theme index (0 light, 1 dark) in the app's private preferences and turns it
 * into the style, colours and drawables the screens use. Activities call applyTheme before their
 * content is set, and dialogs call it after. resolve builds a throwaway theme from the stored
 * index, so attribute lookups follow the saved choice. selectTheme writes a new index and
 * recreates the activity, whose onCreate then applies it. THEME_STYLES and THEME_NAMES are indexed
 * in parallel by the same theme index.
 */
package app.schedule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import gmin.app.weekplan.schoolplan.lt.R;

/**
 * The app's colour themes (0 light, 1 dark): the chosen one is kept in the app's preferences,
 * applied to activities and dialogs, and its colours and drawables are read by attribute.
 */
public class ThemeHelper {

    private static final String PREF_THEME = "uiTheme";
    /**
     * Index 0 is light and 1 is dark. THEME_NAMES must keep the same order, because the picker's
     * item position is stored as the theme index.
     */
    private static final int[] THEME_STYLES = {R.style.AppTheme_Light, R.style.AppTheme_Dark};
    private static final int[] THEME_NAMES = {R.string.text_themeLight, R.string.text_themeDark};

    public static int getThemeId(Context context) {
        // Defaults to 0, the light theme, when no choice has been stored.
        return prefs(context).getInt(PREF_THEME, 0);
    }

    public static void setThemeId(Context context, int themeId) {
        // commit writes synchronously, so a recreate right after this reads the new value. The
        // value is stored as given, and themeStyle and showThemeName only accept 0 or 1.
        prefs(context).edit().putInt(PREF_THEME, themeId).commit();
    }

    /** The style of a theme index. */
    public static int themeStyle(int themeId) {
        // Any index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        return THEME_STYLES[themeId];
    }

    private static SharedPreferences prefs(Context context) {
        // The file is named after the package; AdRequestBuilder reads its consent flag from the
        // same file.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static TypedValue resolve(Context context, int attr) {
        // Builds a fresh theme from the stored index rather than using the context's own. A lookup
        // therefore reflects the saved choice even before the activity has been recreated.
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(themeStyle(getThemeId(context)), true);
        TypedValue value = new TypedValue();
        theme.resolveAttribute(attr, value, true);
        return value;
    }

    /** Colour of a theme attribute. */
    public static int getColor(Context context, int attr) {
        // For a colour attribute, data holds the ARGB value.
        return resolve(context, attr).data;
    }

    /** Resource id of a theme attribute, e.g. a drawable. */
    public static int getResourceId(Context context, int attr) {
        return resolve(context, attr).resourceId;
    }

    public static void applyTextStyle(Context context, TextView view, int style) {
        view.setTextAppearance(context, style);
    }

    /** Must run before setContentView. */
    public static void applyTheme(Activity activity) {
        activity.setTheme(themeStyle(getThemeId(activity)));
    }

    /** Gives a dialog the background and text colour of the app's theme. */
    public static void applyTheme(Dialog dialog) {
        Context context = dialog.getContext();
        // Only index 0 counts as light; any other index gets the dark background.
        dialog.getWindow().setBackgroundDrawableResource(getThemeId(context) == 0 ? R.color.light_bg : R.color.dark_bg);
        // The content frame is filled only once setContentView has run, so callers set the layout
        // first. Views added later are not recoloured.
        View content = dialog.findViewById(android.R.id.content);
        if (content != null)
            setTextColor(content, context.getResources().getColor(getThemeId(context) == 0 ? R.color.light_text : R.color.dark_text));
    }

    private static void setTextColor(View view, int color) {
        // Button extends TextView, so it is excluded here to keep button text in its own style. It
        // is not a ViewGroup either, so the walk stops at it.
        if (view instanceof TextView && !(view instanceof Button)) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                setTextColor(((ViewGroup) view).getChildAt(i), color);
        }
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /** Asks to confirm message; OK sends arg1 = R.id.ok_btn to onOk. */
    public static void showConfirmation(Activity activity, String message, String title, final Handler.Callback onOk) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Message msg = new Message();
                        msg.arg1 = R.id.ok_btn;
                        // Called directly inside the click rather than posted through a Handler,
                        // so onOk runs synchronously on the UI thread.
                        onOk.handleMessage(msg);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Lets the user pick a theme; the screen is recreated in it. */
    public static void selectTheme(final Activity activity) {
        String[] names = new String[THEME_NAMES.length];
        // Item positions follow THEME_NAMES, so the position the user taps equals the theme index
        // to store.
        for (int i = 0; i < names.length; i++) names[i] = activity.getString(THEME_NAMES[i]);
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, getThemeId(activity), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Dismissed first so the dialog is not left attached to the activity being
                        // recreated.
                        d.dismiss();
                        setThemeId(activity, which);
                        // recreate runs onCreate again, where applyTheme picks up the index just
                        // committed.
                        activity.recreate();
                    }
                })
                .show();
    }

    public static void showThemeName(Activity activity, Button button) {
        // The stored index picks the label; for example, index 1 shows the text_themeDark string.
        button.setText(activity.getString(THEME_NAMES[getThemeId(activity)]));
    }
}
