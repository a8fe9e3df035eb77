/*
 * A test in form only: it asserts nothing and prints its results for a person to read.
 */
package com.torrivo.mycar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app under Robolectric, which stands in for the phone, with the car
 * stand-in bonded. It launches MainActivity, lets the connection complete, prints the app's log,
 * its toast and what the car received, and saves a picture of the screen as target/screen.png.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// Sends Robolectric's log lines to standard output as they are written.
		ShadowLog.stream = System.out;
		Car car = new Car("My Car", "00:11:22:33:44:55").bond();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class)
				.setup().get();

		System.out.println("Toast: " + Car.connectionToast());
		System.out.println("Car received: \"" + car.received() + "\"");

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(),
				screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as target/screen.png");
	}
}
