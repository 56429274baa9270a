/*
 * Drives the app without a device. main runs this class through JUnit and turns the result into
 * the process exit code. start works in a fixed order: server, settings, activities, picture. The
 * settings are committed before ActivityLogin is built, so they are in place when it starts.
 */
package com.talvivan.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalvibex.core.Core.MyAppCore;
import com.talvivan.mobile.Activities.ActivityLogin;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.standin.CompanyServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the Android host's part under Robolectric. It starts the stand-in company server
 * on a free loopback port, points the app's settings at it, launches the launcher ActivityLogin as
 * Android does, opens the screen that it asks for, and writes a picture of that screen to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Running through JUnitCore applies the @RunWith Robolectric runner, so Android classes
        // work from a plain main.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; the URLs below are read back from the server,
        // so they carry that port.
        CompanyServer server = CompanyServer.start(0);
        MyApp.FirstSetupDataUrl = server.firstSetupDataUrl();
        MyApp.FirstSetupCompanyFilesUrl = server.companyFilesUrl();
        MyAppCore.putString("mobileDataTransferUrl", server.apiUrl());
        MyAppCore.putString("siteUrl", server.baseUrl());
        MyAppCore.commit();

        Activity screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // Runs the work posted on the main thread, so the launcher's start-up has finished before
        // its requests are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The user allows the permissions that the launcher asks for; their dialog is no app screen.
        if (shadowOf(screen).getLastRequestedPermission() != null)
            shadowOf(screen.getApplication()).grantPermissions(shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // If the launcher started no other activity, the launcher itself is pictured.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            // The class comes from the intent's component, and the intent is passed along so the
            // screen receives its extras.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        View view = screen.getWindow().getDecorView();
        // The picture takes the decor view's laid-out size; ARGB_8888 keeps full color and alpha.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // The start.picture system property can change the path; try-with-resources closes the
        // file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.picture", "target/start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen.getClass().getSimpleName() + " against " + server.apiUrl() + "; picture in " + System.getProperty("start.picture", "target/start.png"));
        server.stop();
    }
}
