package com.bratevia.eastknight;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the game as its host does and runs it until the main menu shows; the frame is written to
 * target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartGameTest {
	@Test
	public void startsAndShowsTheMainMenu() throws Exception {
		try (GameHost host = new GameHost()) {
			assertTrue(host.runUntil(() -> host.activity.menuShown, 400));
			host.frames(20);
			File file = new File("target/main-menu.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				host.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Main menu frame: " + file.getAbsolutePath());
		}
	}
}
