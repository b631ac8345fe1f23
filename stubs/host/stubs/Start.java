/*
 * The start: launches MainActivity under Robolectric (the host) against the stand-ins, lets its
 * requests finish, prints the text the screen shows and writes a PNG of it to target/start.png.
 * Run it as README says; it is not part of the test run.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torlevel.picsati.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Host.setUp(6, 4);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(com.torlevel.picsati.R.id.listView);
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        // Images load once their rows are laid out.
        final long imagesLoaded = System.currentTimeMillis() + 3000;
        Host.idleUntil(() -> System.currentTimeMillis() > imagesLoaded);
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("---- MainActivity shows:");
        System.out.print(text);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screen written to target/start.png");
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
