/*
 * Drives the app under Robolectric on a 360×640 dp screen. It builds a launcher intent, or a share
 * intent for the file named by the image property, and starts MainActivity with it. It then keeps
 * building whichever activity was recorded as started next, up to seven screens in all. For each
 * screen it idles the main looper, prints the visible controls, and saves a PNG of the window
 * under target/screens named number-Class.
 */
package altezo.photo.editor.photoblur;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import altezo.photo.editor.photoblur.ui.activities.MainActivity;

/**
 * The start: runs the app as Android does (the Application, then MainActivity from the launcher
 * intent, or from a share intent with -Dimage=FILE), then each activity it starts in turn. Prints
 * each screen's main controls and writes a PNG of each screen under target/screens/.
 * Run: mvn -q test -Dtest=AppStart [-Dimage=/path/to/photo.jpg]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // An unset or empty image property means a plain launcher start.
        String image = System.getProperty("image");
        Intent intent;
        if (image == null || image.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image).getAbsoluteFile()));
        }
        // The explicit component sends the intent to MainActivity whatever its action.
        intent.setClassName("altezo.photo.editor.photoblur", MainActivity.class.getName());
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = show(Robolectric.buildActivity(MainActivity.class, intent).setup().get(), dir, 1);
        int screen = 2;
        Intent next;
        // screen runs from 2 to 7, so at most six activities follow the first; the loop ends early
        // once no further start is recorded.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && screen < 8) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(type, next).setup().get(), dir, screen++);
        }
    }

    private static Activity show(Activity activity, File dir, int number) throws Exception {
        // Thirty rounds of idling with 100 ms sleeps give posted main-thread work and other
        // threads about three seconds before the screen is read.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + number + ": " + activity.getClass().getSimpleName());
        list(root);
        // createBitmap throws for a zero size, so a window that was never laid out still yields a
        // 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, number + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getPath());
        return activity;
    }

    private static void list(View view) {
        // A view that is not visible ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with an id that are clickable or show text are printed.
        if (view.getId() != View.NO_ID && view.getResources() != null && (view.isClickable() || view instanceof TextView)) {
            String name;
            try {
                // An id not defined in resources makes this throw; such a view is printed as #
                // followed by the number.
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                name = "#" + view.getId();
            }
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            System.out.println("  " + name + " (" + view.getClass().getSimpleName() + ")" + (text == null || text.length() == 0 ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                list(group.getChildAt(i));
            }
        }
    }
}
