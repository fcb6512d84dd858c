/*
 * Tests BrowserKurallar opened with action KOSULLAR and TextTip Sartlar. It checks the page the
 * web view loads, the bottom menu buttons that start BiletSayfa, DahaFazla and UyelikSayfa (the
 * last with GirisIslem set to Giris), the banner image and closing. MenuAkis.hedef gives the class
 * a started intent points to.
 */
package com.melletor.kent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserKurallarTest {
	@Before
	public void setUp() throws Exception {
		Servis.baslat();
		Akis.ara();
	}

	BrowserKurallar ac() {
		Intent i = new Intent("com.melletor.kent.KOSULLAR").putExtra("TextTip", "Sartlar");
		return Robolectric.buildActivity(BrowserKurallar.class, i).setup().get();
	}

	@Test
	public void showsPageAndBottomMenuOpensScreens() {
		BrowserKurallar a = ac();
		WebView w = (WebView) a.findViewById(R.id.webView1);
		// For TextTip Sartlar this is the page the web view loads.
		assertEquals("https://eticket.vendor.example/firms_24/Sigorta/SigortaPolice.aspx", shadowOf(w).getLastLoadedUrl());
		a.findViewById(R.id.button2).performClick();
		assertEquals(BiletSayfa.class.getName(), MenuAkis.hedef(shadowOf(a).getNextStartedActivity()));
		a.findViewById(R.id.button4).performClick();
		assertEquals(DahaFazla.class.getName(), MenuAkis.hedef(shadowOf(a).getNextStartedActivity()));
		a.findViewById(R.id.button3).performClick();
		Intent uye = shadowOf(a).getNextStartedActivity();
		assertEquals(UyelikSayfa.class.getName(), MenuAkis.hedef(uye));
		assertEquals("Giris", uye.getStringExtra("GirisIslem"));
		// Starting another screen from the menu leaves this one open.
		assertFalse(a.isFinishing());
	}

	/** The banner shows the firm's image once it has loaded, also when it was not in Picasso's cache. */
	@Test
	public void bannerShowsTheLoadedImage() throws Exception {
		BrowserKurallar a = ac();
		// Removing the banner URL (FirmaLogoURL, FirmaNo and b2.jpg) from Picasso's cache makes
		// the second screen load it again. Its background becomes a BitmapDrawable only when that
		// load finishes.
		Picasso.with(a).invalidate(a.getString(R.string.FirmaLogoURL) + Ara.FirmaNo + "b2.jpg");
		BrowserKurallar b = ac();
		Akis.bekle(() -> b.findViewById(R.id.imageBanner).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void backButtonAndAnyKeyClose() {
		BrowserKurallar a = ac();
		a.findViewById(R.id.SatisEkranButton).performClick();
		assertTrue(a.isFinishing());
		BrowserKurallar b = ac();
		// Volume up stands for any key: it finishes the screen just as the back button does.
		b.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(b.isFinishing());
	}
}
