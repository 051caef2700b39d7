/*
 * Runs one launch of the app under Robolectric and reports the resulting screen. Work posted to
 * the simulated main looper runs only when the test idles it. Service starts are only recorded, so
 * the test builds each recorded service itself before idling again and reading the views.
 */
package com.kk.yingyu100k;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, doing the host's part only: the stand-in server runs in-process, the
 * manifest's application is created, the launcher activity is launched from the launcher intent, the 1 s
 * delayed start work runs (and the service it starts is created), then the screen's texts are printed and
 * the screen is saved to target/screen.png.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // This must come before the activity is built so that launch requests go to this server;
        // start also sets the yingyu100k.server property to the URL it returns.
        String server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent's component names the screen class; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() carries the activity through create, start, resume and visible, so the decor
        // view is measured before it is drawn.
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();

        // This advances the looper clock by one second, running every task posted with a delay up
        // to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started;
        // Each recorded start intent is taken once. The loop polls until none remain, so services
        // started while creating others are handled too.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName())
                    .asSubclass(Service.class);
            // No flags, start id 1.
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        }
        // Runs what the services and screen posted, so the views show their results before being
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("stand-in server: " + server);
        System.out.println("screen: " + screen.getName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // A zero decor width or height would make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
        System.out.println("saved " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors; a hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first in child order, so texts print in view-tree order.
                printTexts(group.getChildAt(i));
            }
        }
    }
}
