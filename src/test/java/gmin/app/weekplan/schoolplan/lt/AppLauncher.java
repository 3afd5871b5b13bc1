/*
 * Builds MainActivity under Robolectric with native graphics and pumps the main looper so
 * background work can post its views. It then walks the decor view tree, printing each visible
 * view, and renders the whole window into a PNG file. The printed tree and the bitmap both start
 * from the same decor view after the looper has settled, so the text dump and the picture show the
 * same state.
 */
package gmin.app.weekplan.schoolplan.lt;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: MainActivity under Robolectric. Prints what the screen shows and writes it to
 * target/main-screen.png. Run on demand (see README); not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds of a 50 ms sleep plus a looper idle give about one second for work started
        // off the main thread to post its results; a single idle would only run what is already
        // queued.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== MainActivity shows:");
        print(root, "");
        // Bitmap.createBitmap rejects a zero width or height, so this relies on setup() having
        // laid out the window and given the decor view a real size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/main-screen.png");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids in the app package's resource range (top byte 0x7f) are looked up by name;
        // framework and generated ids get an empty name, since getResourceEntryName throws for an
        // id with no resource entry.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        // A TextView with text prints its text; any other view prints only when it has a named id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        else if (!id.isEmpty())
            System.out.println(indent + view.getClass().getSimpleName() + " " + id);
        // Children are visited one indent deeper even when the group itself printed nothing, so
        // unnamed containers still expose their contents.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
