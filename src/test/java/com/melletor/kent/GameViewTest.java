/*
 * Drives a GameView, sized to 300 by 300 pixels, through Robolectric's fake surface holder with
 * native graphics. Calling surfaceCreated must leave a live GameLoopThread, and surfaceDestroyed
 * must leave none; this is checked once, and again after the surface is created anew. Between
 * those calls the view is drawn 150 times into one bitmap, and after each frame the left edge of
 * the bus on a fixed row is recorded. The bus must move right by ten pixels a frame until it nears
 * the right edge, and then start over at column 0.
 */
package com.melletor.kent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewTest {

	/**
	 * Scans every thread the JVM knows, so the loop is found without a reference to it; a thread
	 * that has ended counts as absent.
	 */
	private static boolean donguVar() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof GameLoopThread && t.isAlive())
				return true;
		return false;
	}

	/** The column where the bus bitmap starts on the row a third of the way down, or -1. */
	private static int otobusSolu(Bitmap b) {
		// Samples row height / 3 + 1 from left to right, which is row 101 for the 300-pixel
		// bitmap; a frame with nothing but white on that row gives -1.
		for (int x = 0; x < b.getWidth(); x++)
			if (b.getPixel(x, b.getHeight() / 3 + 1) != Color.WHITE)
				return x;
		return -1;
	}

	@Test
	public void yuzeyVarkenDonguCalisirOtobusSagaGiderSoldanBaslar() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		GameView gv = new GameView(a);
		gv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		gv.layout(0, 0, 300, 300);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(gv).getFakeSurfaceHolder();

		// Calling each registered callback by hand is how the surface's creation reaches the view,
		// and the view's callback is what starts the loop.
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		assertTrue(donguVar());

		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		List<Integer> yerler = new ArrayList<Integer>();
		// Each onDraw paints into the same bitmap, so the column read afterwards belongs to that
		// frame; the pixel at (299, 5) must stay white in every frame.
		for (int i = 0; i < 150; i++) {
			gv.onDraw(canvas);
			assertEquals(Color.WHITE, bmp.getPixel(299, 5));
			yerler.add(otobusSolu(bmp));
		}
		// The largest column marks the frame just before the wrap. It must be at least 280, the
		// frame before it must be 10 pixels to the left, and a later frame must be back at 0.
		int enSag = Collections.max(yerler);
		int i = yerler.indexOf(enSag);
		assertTrue(enSag >= 280);
		assertEquals(enSag - 10, (int) yerler.get(i - 1));
		assertTrue(yerler.subList(i + 1, yerler.size()).contains(0));

		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceDestroyed(holder);
		// This check runs as soon as the callbacks return, so the loop must already have stopped
		// by then.
		assertFalse(donguVar());

		// leaving the screen and coming back: the surface is made again, and so is the loop
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		assertTrue(donguVar());
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceDestroyed(holder);
		assertFalse(donguVar());
	}
}
