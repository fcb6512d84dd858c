/*
 * Runs the app's start path under Robolectric without asserting anything. It launches main, polls
 * until main starts an activity, and builds that activity (Ara for the ARA action, otherwise
 * Browser) as visible. It then prints the spinner and date texts once they load and draws the
 * window into a PNG under target.
 */
package com.melletor.kent;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest): starts
 * the service stand-in, launches main under Robolectric, follows the intent that main starts,
 * prints what that first screen shows and writes a screenshot to target/ilk-ekran.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class UygulamaBaslat {

	/**
	 * Joins the items with spaces and puts the selected one in brackets, for example "A [B] C";
	 * the result is empty when there is no adapter.
	 */
	private static String liste(Spinner s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++)
			sb.append(i == s.getSelectedItemPosition() ? "[" + s.getAdapter().getItem(i) + "] " : s.getAdapter().getItem(i) + " ");
		return sb.toString().trim();
	}

	@Test
	public void baslat() throws Exception {
		Servis.baslat();
		main m = Robolectric.buildActivity(main.class).setup().get();
		Intent i = null;
		// Up to 100 rounds of 100 ms, about 10 s, each idling the main looper so main's posted
		// work runs.
		for (int n = 0; n < 100 && (i = shadowOf(m).getNextStartedActivity()) == null; n++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("main açtı: " + (i == null ? "hiçbir şey" : i.getAction()));
		// If main started nothing, the run only prints that and ends.
		if (i == null)
			return;
		Class<? extends Activity> sinif = "com.melletor.kent.ARA".equals(i.getAction()) ? Ara.class : Browser.class;
		Activity ekran = Robolectric.buildActivity(sinif, i).setup().visible().get();
		// The spinners may be missing when the screen is Browser, so both the wait and the
		// printing depend on kalkis.
		Spinner kalkis = ekran.findViewById(R.id.spinner1), varis = ekran.findViewById(R.id.spinner2);
		// Waits until the destination spinner has loaded and selected an item past position 0, or
		// 10 s have passed.
		for (int n = 0; n < 100 && kalkis != null && (varis.getAdapter() == null || varis.getSelectedItemPosition() <= 0); n++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (kalkis != null) {
			System.out.println("Nereden: " + liste(kalkis));
			System.out.println("Nereye:  " + liste(varis));
			System.out.println("Tarih:   " + ((TextView) ekran.findViewById(R.id.defaultDateSelectButton)).getText() + " "
					+ ((TextView) ekran.findViewById(R.id.gunText)).getText());
		}
		// The visible() call has given the decor view a size, which the bitmap takes.
		View kok = ekran.getWindow().getDecorView();
		Bitmap resim = Bitmap.createBitmap(kok.getWidth(), kok.getHeight(), Bitmap.Config.ARGB_8888);
		kok.draw(new Canvas(resim));
		// The path is relative to the working directory.
		File dosya = new File("target/ilk-ekran.png");
		try (FileOutputStream out = new FileOutputStream(dosya)) {
			resim.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Ekran görüntüsü: " + dosya.getAbsolutePath());
	}
}
