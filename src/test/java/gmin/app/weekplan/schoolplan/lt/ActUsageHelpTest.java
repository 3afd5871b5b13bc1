/*
 * A Robolectric test walks from the main screen's menu dialog to the usage help screen. It checks
 * the started intent and its md extra. It then checks that the built help screen shows the full
 * usage help string.
 */
package gmin.app.weekplan.schoolplan.lt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActUsageHelpTest {

    @Test
    public void usageMenuItemOpensHelpText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the activities the main screen started during setup, so the next started activity
        // is the one the menu click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.menu_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.app_opt_usage).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent usage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActUsageHelp.class.getName(), usage.getComponent().getClassName());
        // The menu starts the help screen with md 0.
        assertEquals(0, usage.getIntExtra("md", -1));

        // The help screen is built from the captured intent, so it sees the same extras the menu
        // sent.
        ActUsageHelp help = Robolectric.buildActivity(ActUsageHelp.class, usage).setup().get();
        assertEquals(help.getString(R.string.text_usage_help),
                ((TextView) help.findViewById(R.id.usage_help_tv)).getText().toString());
    }
}
