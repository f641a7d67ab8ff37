/*
 * Runs the app's launcher screen on the host under Robolectric, against a local server that serves
 * from the stubs folder. It then prints every visible text and writes a PNG of the screen. The
 * server address goes into carguarantee.server before the activity is built, because Function
 * reads that property on each request and swaps it in for the scheme and host.
 */
package com.sydalor.carguarantee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.CompanyServer;

/**
 * Starts the app, the host's part only: the stand-in server, the server setting, then the
 * manifest's launcher activity under Robolectric. Prints the texts on its screen and saves a
 * picture of it to target/start-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CompanyServer server = new CompanyServer(0, Paths.get("stubs"));
        System.setProperty("carguarantee.server", server.url());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher class comes from the manifest's launch intent, so no screen class is
            // named here.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
            System.out.println("Screen " + launcher.getSimpleName() + ":");
            printTexts(screen);

            // The bitmap takes the size of the decor view as setup laid it out, and native
            // graphics mode lets draw put real pixels into it.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: target/start-screen.png");
        } finally {
            // Stopped in finally, so a failed lookup or file write still frees the server's port.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Hidden views and their whole subtrees are skipped; TextView subclasses such as Button
        // print too.
        if (!view.isShown()) return;
        if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
