/*
 * Prints the visible view tree of an activity's window, then lays the window out at a fixed 1080
 * by 1920 frame and saves its drawing as a PNG named after the given name. show does both steps;
 * print walks the tree depth first, indenting two spaces per level, and name turns a view id into
 * its resource entry name.
 */
package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Shows what a started screen holds: its visible views' ids and texts, and a PNG under target/. */
public class Screen {
    public static void show(Activity activity, String name) throws Exception {
        // Runs work already posted to the main looper, so views changed by that work are printed
        // and drawn in their new state.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== screen " + activity.getClass().getName());
        print(root, "");
        // EXACTLY specs force the decor view to the fixed frame whatever size it asks for; without
        // measure and layout it would draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there or
        // FileOutputStream throws.
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== picture " + png.getAbsolutePath());
    }

    static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children, because the
        // recursion below is never reached.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An id of zero or below, such as View.NO_ID, prints no id part.
        String id = view.getId() > 0 ? name(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither id nor text prints no line, but its children are still visited one
        // level deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    static String name(View view) {
        try {
            return "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "#" + view.getId();
        }
    }
}
