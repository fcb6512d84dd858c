/*
 * Tests for the trip list page. They cover the row contents, the filter spinner, the info dialog,
 * day stepping and the date dialog, seat-page intents, unusual replies, and a full trip. Because
 * the looper runs in PAUSED mode, posted work runs only when the looper is idled, so each change
 * is waited on with Akis.bekle. Several checks read the static SeferSayfa.list and
 * SeferSayfa.SeferTakip rather than the views.
 */
package com.melletor.kent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SeferSayfaTest {
	@Before
	public void setUp() {
		Servis.baslat();
	}

	static View satir(SeferSayfa s, int pos) {
		// A new row view is built from the adapter, so it shows the current data.
		ListView l = s.getListView();
		return l.getAdapter().getView(pos, null, l);
	}

	static String yazi(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String tarihi(SeferSayfa s) {
		// The date of the first loaded trip; callers wait on this value, so the list must not be
		// empty.
		return SeferSayfa.list.get(0).get("TarihSeferSayfaArray");
	}

	/** Picks filter n and waits for its list of adet trips: the spinner tells its listener on the next layout, as on a device. */
	static void filtre(SeferSayfa s, int n, int adet) throws Exception {
		((Spinner) s.findViewById(R.id.mySpinner)).setSelection(n);
		// The spinner calls its listener only on the next layout, so the test polls the adapter
		// count.
		Akis.bekle(() -> s.getListView().getAdapter().getCount() == adet);
	}

	@Test
	public void seferListesiFiltreBilgiGunlerVeKoltukSayfasi() throws Exception {
		SeferSayfa s = Akis.seferSayfa(6, "İSTANBUL", "ANKARA");
		// Day 6 has three trips: 09:00, 22:30 and 01:30, in that order.
		assertEquals(3, s.getListView().getAdapter().getCount());
		View sabah = satir(s, 0), gece = satir(s, 2);
		assertEquals("09:00", yazi(sabah, R.id.text1));
		assertEquals("45.0", yazi(sabah, R.id.text2));
		assertEquals("2+2", yazi(sabah, R.id.text3));
		assertEquals("İSTANBUL->ANKARA", yazi(sabah, R.id.text5).trim());
		// The after-midnight text shows only on the 01:30 row.
		assertEquals(View.GONE, sabah.findViewById(R.id.geceLayout).getVisibility());
		assertEquals("01:30", yazi(gece, R.id.text1));
		assertEquals(View.VISIBLE, gece.findViewById(R.id.geceLayout).getVisibility());
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 6);
		// It starts with the Turkish name of the day 6 days from today.
		assertTrue(yazi(gece, R.id.geceText), yazi(gece, R.id.geceText).startsWith(String.format("%tA", c)));
		assertTrue(yazi(gece, R.id.geceText).endsWith(" bağlayan gece"));

		// Filter 1 keeps just the 22:30 VIP trip.
		filtre(s, 1, 1);
		View vip = satir(s, 0);
		assertEquals("22:30", yazi(vip, R.id.text1));
		vip.findViewById(R.id.infolayout).performClick();
		Dialog bilgi = ShadowDialog.getLatestDialog();
		assertTrue(yazi(bilgi.findViewById(android.R.id.content), R.id.OnbilgiText).contains("Otobüs Tipi: Mercedes-Benz Travego 2+1 VIP"));
		assertEquals(View.VISIBLE, bilgi.findViewById(R.id.icon_adotobusozelliklerLinearLayout).getVisibility());
		assertEquals("Ücretsiz kablosuz internet", yazi(bilgi.findViewById(android.R.id.content), R.id.icon_adotobusozelliklerText));
		s.getListView().performItemClick(vip, 0, 0);
		Akis.sonraki(s);
		// Tapping the row sets the static SeferTakip to that trip's tracking number.
		assertEquals(Akis.takip("101", "22:30", 6, 0, 3), SeferSayfa.SeferTakip);
		filtre(s, 2, 2);
		satir(s, 0).findViewById(R.id.infolayout).performClick();
		bilgi = ShadowDialog.getLatestDialog();
		// The first trip of filter 2 has no wireless feature but does have a power socket.
		assertEquals(View.GONE, bilgi.findViewById(R.id.icon_adotobusozelliklerLinearLayout).getVisibility());
		assertEquals(View.VISIBLE, bilgi.findViewById(R.id.icon_prizotobusozelliklerLayout).getVisibility());
		filtre(s, 0, 3);

		// The next and previous day buttons reload the list; the test waits on the date of the
		// first trip.
		s.findViewById(R.id.sonrakigunButton).performClick();
		Akis.bekle(() -> Akis.tarih(7).equals(tarihi(s)));
		s.findViewById(R.id.oncekigunButton).performClick();
		Akis.bekle(() -> Akis.tarih(6).equals(tarihi(s)));
		s.findViewById(R.id.defaultDateSelectButton).performClick();
		DateSlider ds = (DateSlider) ShadowDialog.getLatestDialog();
		// Two presses on the same label move the date to today+8, as the wait below checks.
		ds.labels[0][2].performClick();
		ds.labels[0][2].performClick();
		AraTest.tamam(ds);
		Akis.bekle(() -> Akis.tarih(8).equals(tarihi(s)));
		// c becomes today+8, the day whose name the page must show.
		c.add(Calendar.DATE, 2);
		assertEquals(String.format("%tA", c), ((TextView) s.findViewById(R.id.gunText)).getText().toString());
		filtre(s, 1, 1);
		// Changing the filter keeps the chosen date.
		assertEquals(Akis.tarih(8), tarihi(s));
		filtre(s, 0, 3);

		ListView l = s.getListView();
		l.performItemClick(satir(s, 1), 1, 1);
		Intent koltuk = Akis.sonraki(s);
		assertEquals("com.melletor.kent.KOLTUKSAYFA", koltuk.getAction());
		assertEquals("22:30", koltuk.getStringExtra("SeferSaat"));
		// The seat page gets the 22:30 trip of day 8 in its request XML.
		assertTrue(koltuk.getStringExtra("otobusKoltuk").contains("<SeferTakipNo>" + Akis.takip("101", "22:30", 8, 0, 3) + "</SeferTakipNo>"));
		s.findViewById(R.id.sonrakigunButton).performClick();
		Akis.bekle(() -> Akis.tarih(9).equals(tarihi(s)));
	}

	/** Replies the page may get: one bus feature, fares of 1000 TL and more, postData's failure "a". */
	@Test
	public void tekOzellikBuyukFiyatVeOkunamayanCevap() throws Exception {
		SeferSayfa s = Akis.seferSayfa(6, "İSTANBUL", "ANKARA");
		String xml = s.seferdata;
		// Every OTipOzellik element after the first is cut, leaving a single feature, the toilet.
		s.listDoldur(xml.replaceAll("</OTipOzellik><OTipOzellik><O_Tip.*</OTipOzellik>", "</OTipOzellik>"));
		satir(s, 0).findViewById(R.id.infolayout).performClick();
		Dialog bilgi = ShadowDialog.getLatestDialog();
		assertEquals("Otobüste tuvalet vardır", yazi(bilgi.findViewById(android.R.id.content), R.id.icon_wcotobusozelliklerText));

		// The first two 45.0000 fares become 1250.0000 and 1250.5000 and show as "1250.0" and
		// "1250.5"; the third row keeps 45.0.
		s.listDoldur(xml.replaceFirst(">45.0000<", ">1250.0000<").replaceFirst(">45.0000<", ">1250.5000<"));
		assertEquals("1250.0", yazi(satir(s, 0), R.id.text2));
		assertEquals("1250.5", yazi(satir(s, 1), R.id.text2));
		assertEquals("45.0", yazi(satir(s, 2), R.id.text2));

		// A reply that cannot be read empties the list and shows the retry dialog.
		s.listDoldur("a");
		assertEquals(0, s.getListView().getAdapter().getCount());
		assertEquals("Sefer Bilgileri alınamadı , Tekrar deneyin.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void oncekiGunBugundenOnceyeGitmezAyniGunuBirAySonraGider() throws Exception {
		SeferSayfa bugun = Akis.seferSayfa(0, "İSTANBUL", "ANKARA");
		String gunAdi = ((TextView) bugun.findViewById(R.id.gunText)).getText().toString();
		bugun.findViewById(R.id.oncekigunButton).performClick();
		// On today, the previous-day button only shows a toast and leaves the day unchanged.
		assertEquals("Bu günden önceki tarih seçemezsiniz", ShadowToast.getTextOfLatestToast());
		assertEquals(gunAdi, ((TextView) bugun.findViewById(R.id.gunText)).getText().toString());

		// The number of days to the same day next month, from 28 to 31.
		int gun = (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(1));
		SeferSayfa s = Akis.seferSayfa(gun, "İSTANBUL", "ANKARA");
		s.findViewById(R.id.oncekigunButton).performClick();
		Akis.bekle(() -> Akis.tarih(gun - 1).equals(tarihi(s)));
	}

	@Test
	public void bosKoltuguOlmayanSeferDoluGorunurSecilemez() throws Exception {
		String takip = Akis.takip("401", "08:30", 12, 0, 2);
		// Seats are reserved in blocks of five for k = 1, 6, 11, 16, 21, 26 (1–5 … 21–25, then 26
		// alone), which fills all 26 seats.
		for (int k = 1; k <= 26; k += 5)
			Akis.rezerve(takip, false, java.util.stream.IntStream.rangeClosed(k, Math.min(k + 4, 26)).toArray());
		SeferSayfa s = Akis.seferSayfa(12, "ANKARA", "BURSA");
		assertEquals(1, s.getListView().getAdapter().getCount());
		assertEquals("DOLU", yazi(satir(s, 0), R.id.text2));
		s.getListView().performItemClick(satir(s, 0), 0, 0);
		assertEquals("Seçmiş olduğunuz seferde boş koltuk bulunmamaktadır", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Gives any background thread time to start an activity before asserting that none was
		// started.
		Thread.sleep(300);
		assertNull(shadowOf(s).getNextStartedActivity());
	}
}
