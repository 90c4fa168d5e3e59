/*
 * Starts WallpaperChooser under Robolectric with native graphics, so views draw real pixels. It
 * runs the main looper until the dialogs appear, then draws each shown dialog's decor view into an
 * ARGB bitmap. Each bitmap is saved as a numbered PNG under target/, and the path is printed.
 */
package com.motorola.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app: mvn test -Dtest=Launch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Without this maker the activity shows a not-supported toast and finishes, as
        // WallpaperChooserTest checks.
        ShadowBuild.setManufacturer("motorola");
        Robolectric.buildActivity(WallpaperChooser.class).setup();
        // Runs the posted work that actually shows the dialogs, so getShownDialogs is not empty.
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The pre-increment numbers the files from 1, so the first dialog becomes
            // target/screen-1.png.
            String name = "target/screen-" + ++n + ".png";
            try (FileOutputStream out = new FileOutputStream(name)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(name);
        }
    }
}
