/*
 * Starts the launcher activity at a fixed phone size, with native graphics so drawing yields real
 * pixels. It waits until the local database holds more than one city, then saves the drawn window
 * and lists the visible texts in view-tree order. The test fails only when no text is found.
 */
package com.renridex;

import static org.junit.Assert.assertTrue;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README "Start the app"): starts the stand-in web service (AppTest), launches the
 * manifest's launcher activity as a phone does, writes target/start-screen.png and prints the texts shown.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void firstScreen() throws Exception {
        Activity first = launch();
        RenridexDbHelper db = new RenridexDbHelper(first);
        // The capture waits until more than one city is stored, so the screen shows loaded data.
        waitFor(() -> db.obtenerBigCiudades().size() > 1);

        View decor = first.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the Config qualifiers fix.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        System.out.println("Started " + first.getClass().getSimpleName() + " against " + server.url()
                + "; screenshot " + png.getAbsolutePath() + "\n" + String.join("\n", texts));
        assertTrue(texts.size() > 0);
    }

    private static void collect(View v, List<String> out) {
        // Hidden or gone views are skipped together with all their children. Only each view's own
        // visibility is checked.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty TextView contributes its hint instead, so empty input fields still appear
            // in the list.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                out.add(s.toString());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
