/*
 * Resolves which activity to start and runs it through its full setup under Robolectric at the
 * configured 800 × 480 dp landscape size. It then renders the activity's decor view into a PNG.
 * The order matters: the main looper is idled after setup, so posted layout work finishes before
 * the view is measured and drawn.
 */
package com.ralraria.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (tools/start.sh), not a test: starts the app as a user does, with the
 * manifest's Application (through StartApplication, which first starts the stand-in config server
 * and points the SDK at it) and the launcher activity (or the activity named by the system
 * property start.activity), draws its screen to a PNG under target/start/ and prints where.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class AppStart {

	@Test
	public void start() throws Exception {
		// An empty property means the launcher activity is used.
		String name = System.getProperty("start.activity", "");
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (!name.isEmpty()) {
			// Class.forName throws if the named class is not on the classpath, which ends the run.
			intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
		}
		Class<? extends Activity> activityClass =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		ShadowLooper.idleMainLooper();

		View root = activity.getWindow().getDecorView();
		// A decor view with zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File out = new File("target/start/" + activityClass.getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Started " + activityClass.getName() + "; its screen: " + out.getAbsolutePath());
	}
}
