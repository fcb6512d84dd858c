/*
 * Tests DahaFazla, whose menu is the first row of a ListView inside mailLayout. satir builds that
 * row from the adapter and tikla clicks one of its buttons and returns the intent started. The
 * tests cover the call-centre question and call, the banner image, and the site links built from
 * FirmaURL without service.asmx. They also cover the favourites and text pages, hiding buttons by
 * Ara.FirmaMenu, and the offline alert. setUp starts the service, runs Ara and builds a new screen
 * for each test.
 */
package com.melletor.kent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DahaFazlaTest {
	DahaFazla a;

	@Before
	public void setUp() throws Exception {
		Servis.baslat();
		Akis.ara();
		a = Robolectric.buildActivity(DahaFazla.class).setup().get();
	}

	View satir() {
		ListView lv = (ListView) ((LinearLayout) a.findViewById(R.id.mailLayout)).getChildAt(0);
		// With a null convertView a new row is built on every call, so it reflects Ara.FirmaMenu
		// as set at that moment.
		return lv.getAdapter().getView(0, null, lv);
	}

	Intent tikla(View satir, int id) {
		satir.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void cagriMerkeziAsksFetchesPhoneAndDials() throws Exception {
		satir().findViewById(R.id.CagriMerkeziButton).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Çağrı Merkezini Aramak İstiyomusunuz ?", shadowOf(d).getMessage());
		assertNull(shadowOf(a).getNextStartedActivity());
		MenuAkis.bekle();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Evet's handler alone: it returns before the reply is read, so the request runs off the main thread
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNull(shadowOf(a).getNextStartedActivity());
		// The call is started only after the phone number arrives, so sonraki waits for it.
		Intent i = Akis.sonraki(a);
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:4441234", i.getDataString());
	}

	/** The banner shows the firm's image once it has loaded, also when it was not in Picasso's cache. */
	@Test
	public void bannerShowsTheLoadedImage() throws Exception {
		Picasso.with(a).invalidate(a.getString(R.string.FirmaLogoURL) + Ara.FirmaNo + "b2.jpg");
		DahaFazla b = Robolectric.buildActivity(DahaFazla.class).setup().get();
		Akis.bekle(() -> b.findViewById(R.id.imageBanner).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void linksOpenSitePagesFavouritesAndTexts() {
		View s = satir();
		// Strips service.asmx from FirmaURL, so each page address sits in the same folder as the
		// service.
		String kok = a.getString(R.string.FirmaURL).replace("service.asmx", "");
		int[] sayfa = { R.id.MusteriHizletleriButton, R.id.SeferlerimButton, R.id.OtobuslerimizButton, R.id.SorularButton };
		String[] adres = { "MusteriHizmetleri.aspx", "Seferler.aspx", "Otobusler.aspx", "SSS.aspx" };
		for (int k = 0; k < sayfa.length; k++) {
			// With the default FirmaMenu all four page buttons are visible.
			assertEquals(View.VISIBLE, s.findViewById(sayfa[k]).getVisibility());
			Intent i = tikla(s, sayfa[k]);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(kok + adres[k], i.getDataString());
		}
		assertEquals(Favorilist.class.getName(), MenuAkis.hedef(tikla(s, R.id.KayitliYolcuButton)));
		int[] metin = { R.id.GizlilikButton, R.id.HakkindaButton, R.id.SartlarButton };
		String[] tip = { "Gizlilik", "Hakkinda", "Sartlar" };
		for (int k = 0; k < metin.length; k++) {
			Intent i = tikla(s, metin[k]);
			assertEquals(BrowserKurallar.class.getName(), MenuAkis.hedef(i));
			assertEquals(tip[k], i.getStringExtra("TextTip"));
		}
	}

	@Test
	public void firmaMenuWithout2And4HidesTripsAndBuses() {
		String menu = Ara.FirmaMenu;
		try {
			// "13" has no 2 or 4, so the trips and buses buttons are GONE. FirmaMenu is static, so
			// the finally block puts it back.
			Ara.FirmaMenu = "13";
			View s = satir();
			assertEquals(View.GONE, s.findViewById(R.id.SeferlerimButton).getVisibility());
			assertEquals(View.GONE, s.findViewById(R.id.OtobuslerimizButton).getVisibility());
		} finally {
			Ara.FirmaMenu = menu;
		}
	}

	@Test
	public void offlineOnlyTheAlertShows() {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means offline, so the screen built next shows only the alert and adds
		// no menu rows.
		shadowOf(cm).setActiveNetworkInfo(null);
		DahaFazla b = Robolectric.buildActivity(DahaFazla.class).setup().get();
		assertEquals("Bağlantı Sağlanamadı.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, ((LinearLayout) b.findViewById(R.id.mailLayout)).getChildCount());
		b.findViewById(R.id.geriButton).performClick();
		// Offline, the back button does not finish the screen.
		assertFalse(b.isFinishing());
	}
}
