/*
 * Robolectric tests for the launcher activity main, the Browser activity and mainData. When a
 * network is present, main shows a GameView, starts the ARA screen and finishes. With no network,
 * main shows a connection alert, starts nothing and stays open. Browser loads the site address and
 * asks for confirmation on Back before it finishes.
 */
package com.melletor.kent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;


@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void setUp() {
		Servis.baslat();
	}

	@Test
	public void baslangicFirmaParametresiyleAraAcar() throws Exception {
		main[] m1 = new main[1];
		assertEquals("[]", AraTest.istekler(0, () -> m1[0] = Robolectric.buildActivity(main.class).setup().get()).toString());
		main m = m1[0];
		assertTrue(shadowOf(m).getContentView() instanceof GameView);
		Intent sonraki = Akis.sonraki(m);
		assertEquals("com.melletor.kent.ARA", sonraki.getAction());
		assertTrue(m.isFinishing());
	}

	@Test
	public void rezervasyonIslemKodu() {
		// The static islemTipi and the instance method islemTip must give the same code for the
		// same input string.
		assertEquals(mainData.islemTipi("Revervasyon"), new mainData().islemTip("Revervasyon"));
	}

	@Test
	public void baglantiYokkenUyariGosterirHicbirSeyAcmaz() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the connectivity shadow represents having no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		main m = Robolectric.buildActivity(main.class).setup().get();
		AlertDialog uyari = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bağlantı Sağlanamadı.", shadowOf(uyari).getTitle().toString());
		// No intent was started and the activity is not finishing, so the app waits on the alert.
		assertNull(shadowOf(m).getNextStartedActivity());
		assertFalse(m.isFinishing());
	}

	@Test
	public void browserSitekokunuAcarGeriSorarEvetKapatir() {
		Browser b = Robolectric.buildActivity(Browser.class).setup().get();
		WebView web = b.findViewById(R.id.webView1);
		String url = b.getString(R.string.FirmaURL);
		// The loaded address is the FirmaURL string with its last 12 characters dropped.
		assertEquals(url.substring(0, url.length() - 12), shadowOf(web).getLastLoadedUrl());
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog soru = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Uygulamadan çıkmak istiyormusunuz ?", shadowOf(soru).getTitle().toString());
		assertFalse(b.isFinishing());
		// Confirming runs the dialog's handler, and idling the main looper runs whatever the click
		// queued before isFinishing is read.
		soru.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing());
	}
}
