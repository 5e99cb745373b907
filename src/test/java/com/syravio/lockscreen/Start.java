/*
 * Runs as a test only to get the launch sequence and its output. Native graphics mode lets the
 * decor view really render into the bitmap. The image path is relative to the working directory,
 * so target must already exist there.
 */
package com.syravio.lockscreen;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches LockApp, prints the texts on screen, closes the ABCads
 * overlay with its button, prints the splash and saves the window as target/lockapp.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		LockApp app = Robolectric.buildActivity(LockApp.class).setup().get();
		View window = app.getWindow().getDecorView();
		System.out.println("On screen at launch:");
		print(window);
		app.findViewById(R.id.abcbang_button).performClick();
		// Runs anything posted by the click, so the print and the image show the settled splash.
		shadowOf(getMainLooper()).idle();
		System.out.println("On screen after Close:");
		print(window);
		// The window has its size from the layout pass done by setup(), on Robolectric's default
		// display.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/lockapp.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved as target/lockapp.png");
	}

	private static void print(View view) {
		// A hidden or gone view cuts off its whole subtree, even children that are themselves
		// VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and this build's AdView are TextViews too, so they are printed under their own
		// class names.
		if (view instanceof TextView) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
