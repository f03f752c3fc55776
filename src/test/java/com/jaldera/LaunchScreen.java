package com.jaldera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a unit test (the name keeps surefire away): run through DevLauncher to start the app with the
 * game-server stand-in, print the launcher screen's view tree and draw it to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LaunchScreen {
    @Test
    public void launch() throws Exception {
        System.out.println("game server: " + AppRunner.serverUrl());
        Activity a = AppRunner.launch();
        View root = a.getWindow().getDecorView();
        dump(root, 0);
        // Sized from the laid-out decor view; with xhdpi's density of 2, a 411x731 dp screen is
        // 822x1462 pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        String out = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream f = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, f); }
        System.out.println("screenshot: " + out + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    private static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        // An id with no resource entry name is left out rather than stopping the dump.
        if (v.getId() != View.NO_ID) { try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { } }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(sb);
        // Children print one level deeper, two spaces more per level.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
    }
}
