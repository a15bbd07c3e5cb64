/*
 * Drives the app from its launcher activity to the first screen that activity opens, then records
 * that screen for inspection. The main looper is idled in 500 ms slices, and after each slice the
 * activity's and the application's shadows are checked for a started activity. The first one with
 * a component is built and becomes `screen`. Whichever activity `screen` holds at the end has its
 * decor view printed by `dump` and drawn into an ARGB bitmap written as PNG. The class rule starts
 * the servers before Robolectric builds the application.
 */
package com.mobile.translator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test: the host's part only. It starts the local translate / vision servers (stubs/host/servers)
 * and points the app at them. Robolectric builds the real AppContext from the manifest; this starts
 * the launcher activity, lets the main looper run (the launcher waits 3 s) until the next screen is asked for, starts
 * that screen, prints its view tree (ids and texts) and saves a PNG of it.
 *   mvn -q test -Dtest=AppStart                 (screenshot: target/screenshots/start.png)
 * Left out of the normal test run in pom.xml.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
  /** The local translate / vision servers, started before the app is built. */
  @org.junit.ClassRule public static final host.servers.LocalServersRule servers = new host.servers.LocalServersRule();

  @Test
  public void start() throws Exception {
    // Under the Robolectric runner this is the application built from the manifest, which is why
    // it can be cast to Application further down.
    Context ctx = ApplicationProvider.getApplicationContext();
    System.out.println("application " + ctx.getClass().getName());
    // The manifest must declare a launcher activity; otherwise `launch` is null and the next line
    // throws.
    Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    System.out.println("launching " + launch.getComponent().flattenToShortString());
    // setup() takes the launcher through create, start, post-create, resume and visible before any
    // looper time passes.
    Activity screen = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
    // At most 20 slices of 500 ms, so 10 s of looper time. That is well past the launcher's wait.
    // If nothing is started in that time, `screen` stays the launcher and it is what gets dumped.
    for (int step = 0; step < 20; step++) {
      ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
      Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
      // A start made through the application context is recorded on the application's shadow, not
      // the activity's, so both are polled.
      if (next == null) next = Shadows.shadowOf((android.app.Application) ctx).getNextStartedActivity();
      // An intent without a component names no class to build, so polling carries on past it.
      if (next != null && next.getComponent() != null) {
        System.out.println("next screen " + next.getComponent().flattenToShortString());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(next), next).setup();
        screen = c.get();
        // One more idle so work the new screen posted during setup has run before its tree is
        // read.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        break;
      }
    }
    View root = screen.getWindow().getDecorView();
    StringBuilder sb = new StringBuilder("screen " + screen.getClass().getName() + "\n");
    dump(root, 0, sb);
    System.out.print(sb);
    // The `screenshot` system property overrides the output path, and the parent directories are
    // created if missing.
    File f = new File(System.getProperty("screenshot", "target/screenshots/start.png")).getAbsoluteFile();
    f.getParentFile().mkdirs();
    // createBitmap rejects a zero width or height, so an unlaid-out root still yields a 1x1 image
    // instead of an exception.
    Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    try (FileOutputStream out = new FileOutputStream(f)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot " + b.getWidth() + "x" + b.getHeight() + " -> " + f);
  }

  /**
   * Loads the activity named by the intent's component with the test class loader. The cast is
   * unchecked, so the component must name an Activity subclass.
   */
  @SuppressWarnings("unchecked")
  static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
    return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
  }

  /**
   * Pre-order walk that writes one line per view, indented two spaces per level. A view that is
   * not VISIBLE is skipped together with its whole subtree.
   */
  static void dump(View v, int depth, StringBuilder sb) {
    if (v.getVisibility() != View.VISIBLE) return;
    sb.append("  ".repeat(depth)).append(v.getClass().getName());
    if (v.getId() != View.NO_ID) {
      try {
        // Ids created at runtime have no resource entry, and the lookup then throws, so the hex id
        // is printed instead.
        sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
      } catch (RuntimeException e) {
        sb.append(" #0x").append(Integer.toHexString(v.getId()));
      }
    }
    // Bounds are relative to the parent: left,top then width x height, e.g. " [0,48 360x56]".
    sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
        .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
    if (v instanceof TextView) {
      CharSequence t = ((TextView) v).getText();
      // Only non-empty text is printed, in double quotes after the bounds.
      if (t != null && t.length() > 0) sb.append(" \"").append(t).append('"');
    }
    sb.append('\n');
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
    }
  }
}
