/*
 * launch starts the app's parts in the order Android does. Robolectric has already created the
 * application, which asked for YHService; launch creates that service, then the activity, and then
 * runs the main looper. start also prints each shown text, depth-first, and renders the decor view
 * to a PNG.
 */
package com.brilador.MiiaFIT;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilador.MiiaFIT.lib.blutooth.YHService;
import com.brilador.MiiaFIT.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import pedometer.StandInPedometer;

/**
 * Starts the app as Android would, under Robolectric, with the stand-in pedometer in range: the
 * application, the YHService it starts and SettingActivity. Prints the texts on screen and writes
 * target/screen.png. Not a test: the README's start command runs it, the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	public static final String PEDOMETER_ADDRESS = "0C:61:CF:00:00:01";

	/** With the application created, Android creates the service it started and shows the launcher. */
	public static SettingActivity launch() {
		// Robolectric records startService calls instead of running them; this takes the intent
		// that YHApplication.onCreate sent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Created before the activity, so mService exists when Connect is clicked.
		Robolectric.buildService(YHService.class, started).create();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Runs the messages queued during startup so the screen has settled.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void start() throws Exception {
		new StandInPedometer(PEDOMETER_ADDRESS);
		View screen = launch().getWindow().getDecorView();
		print(screen);
		// Sized from the laid-out decor view; Bitmap.createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the folder has to exist already.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets instead.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println(view.getClass().getSimpleName() + ": " + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
