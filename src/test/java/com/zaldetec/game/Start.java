/*
 * Asserts nothing: it passes whenever the activity starts, the window draws and the file is
 * written without throwing. Its output is the console text and the PNG. NATIVE graphics mode makes
 * Robolectric render real pixels onto the Canvas.
 */
package com.zaldetec.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the host that runs the app. This starts the launcher activity from the
 * manifest, lets the loading animation end, prints the texts on screen and writes a picture of the
 * window to target/start.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(GameMenuActivity2.class).setup().get();
		// Advances the main looper five seconds, longer than MenuTest's two, and runs all work
		// that falls due in that span.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The start.png system property overrides the path. The default is relative to the working
		// directory, and its folder must already exist or FileOutputStream throws.
		File file = new File(System.getProperty("start.png", "target/start.png"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window picture: " + file.getAbsolutePath());
	}

	/**
	 * Skips a whole subtree once a view is not VISIBLE, and prints non-empty TextView texts parent
	 * first. Buttons extend TextView, so their labels print too.
	 */
	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
