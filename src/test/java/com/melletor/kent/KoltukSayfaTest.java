/*
 * Robolectric tests for KoltukSayfa, the seat plan of a bus trip, run with a paused main looper
 * after Servis.baslat() in setUp. The sayfa helper books two seats through Akis, opens the trip
 * list and then the plan for one trip. The tests tap cells through Akis and read drawables, alert
 * messages, the koltukNu selection, the seat counters and the intents the page starts. They cover
 * the plan's layout, moving to the next and previous trip, the gender and price rules, the
 * lone-woman and five-seat limits, a failed load, a filtered trip list and the bottom menu.
 */
package com.melletor.kent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KoltukSayfaTest {
	@Before
	public void setUp() {
		Servis.baslat();
	}

	/** KoltukSayfa of the 22:30 İSTANBUL→ANKARA trip (2+1 bus) on today + gun, seat 5 held by a woman, 8 by a man. */
	static KoltukSayfa sayfa(int gun) throws Exception {
		// Booking before the trip list is opened means the plan the page loads already shows these
		// seats as taken.
		String takip = Akis.takip("101", "22:30", gun, 0, 3);
		Akis.rezerve(takip, true, 5);
		Akis.rezerve(takip, false, 8);
		SeferSayfa s = Akis.seferSayfa(gun, "İSTANBUL", "ANKARA");
		// The one-element array lets the lambda hand the page out, since a lambda may only capture
		// effectively final locals.
		KoltukSayfa[] k = new KoltukSayfa[1];
		// the plan is fetched off the main thread
		assertEquals("[]", AraTest.istekler(0, () -> k[0] = Akis.koltukSayfa(s, 1)).toString());
		return k[0];
	}

	static int resim(View v) {
		// The shadow of the background drawable reports the resource it was made from, so cells
		// are compared by drawable id rather than by pixels.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static String mesaj() {
		// Reads the newest alert's message and then clears the shadow's record, so a later call or
		// assertNull sees only dialogs shown after this one.
		String m = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		ShadowAlertDialog.reset();
		return m;
	}

	static String saat(KoltukSayfa k) {
		return ((TextView) k.findViewById(R.id.SaatText)).getText().toString();
	}

	@Test
	public void planCinsiyetSeferlerArasiVeSatisEkrani() throws Exception {
		KoltukSayfa k = sayfa(4);
		assertTrue(saat(k), saat(k).startsWith("22:30 - "));
		// Pairs of cell index and expected drawable. Indexes count grid positions, not seat
		// numbers: cell 0 shows seat 1 and cell 1 is the aisle.
		int[][] beklenen = { { 0, R.drawable.koltukyesil }, { 1, R.drawable.koridor }, { 8, R.drawable.koltukgri },
				{ 9, R.drawable.koltukpembe }, { 13, R.drawable.koltukgri }, { 14, R.drawable.koltukmavi }, { 18, R.drawable.ka },
				{ 19, R.drawable.pi }, { 28, R.drawable.ma }, { 29, R.drawable.sa } };
		for (int[] b : beklenen) assertEquals("hücre " + b[0], b[1], resim(Akis.hucre(k, b[0])));
		assertEquals("1", ((TextView) Akis.hucre(k, 0)).getText().toString());
		ListView l = k.getListView();
		assertEquals(10, l.getAdapter().getCount());
		View ilk = l.getAdapter().getView(0, null, l), son = l.getAdapter().getView(9, null, l);
		assertEquals(R.drawable.otobuson, resim(ilk.findViewById(R.id.ImageButtonOn)));
		assertEquals(View.GONE, ilk.findViewById(R.id.ImageButtonArka).getVisibility());
		assertEquals(R.drawable.otobusarka, resim(son.findViewById(R.id.ImageButtonArka)));

		// Buying with nothing chosen is refused with an alert instead of starting the next screen.
		k.findViewById(R.id.satinalButton).performClick();
		assertEquals("En az bir koltuk seçmelisiniz", mesaj());

		// The next trip loads in the background, so Akis.bekle waits for the time text to change
		// to 01:30; in that trip's plan cell 0 is free.
		k.findViewById(R.id.SonrakiSeferButton).performClick();
		Akis.bekle(() -> saat(k).startsWith("01:30 - "));
		assertEquals(R.drawable.koltukyesil, resim(Akis.hucre(k, 0)));
		k.findViewById(R.id.OncekiSeferButton).performClick();
		Akis.bekle(() -> saat(k).startsWith("22:30 - "));

		// Tapping a free cell opens the gender dialog, and the man's button adds seat 2 and paints
		// the cell. Akis.koltuk does the tap and the choice in one step; it takes a seat number,
		// not a cell index, and false for a man.
		Akis.hucre(k, 3).performClick();
		Dialog cinsiyet = ShadowDialog.getLatestDialog();
		cinsiyet.findViewById(R.id.dialogButtonBay).performClick();
		assertEquals(Arrays.asList(2), k.koltukNu);
		assertEquals(R.drawable.koltuksecilibay, resim(Akis.hucre(k, 3)));
		Akis.koltuk(k, 3, false);
		assertEquals(Arrays.asList(2, 3), k.koltukNu);

		k.findViewById(R.id.satinalButton).performClick();
		Intent satis = Akis.sonraki(k);
		assertEquals("com.melletor.kent.SATISEKRAN", satis.getAction());
		// The chosen seats travel both as one string joined by a comma and three spaces and as an
		// integer list; the passenger count is the size of that list.
		assertEquals("2,   3", satis.getStringExtra("KoltukNu"));
		assertEquals(Arrays.asList(2, 3), satis.getIntegerArrayListExtra("KoltukNuArray"));
		assertEquals("45 TL", satis.getStringExtra("BirimFiyat"));
		assertEquals("2", satis.getStringExtra("YolcuSayisi"));
		assertEquals("Satis", satis.getStringExtra("SatisTipi"));
		assertEquals("0", satis.getStringExtra("IslemTipi"));
		assertEquals("İSTANBUL", satis.getStringExtra("KalkisSehir"));
		assertEquals("ANKARA", satis.getStringExtra("VarisSehir"));
		assertEquals("101", satis.getStringExtra("hatNu"));
		assertEquals("22:30", satis.getStringExtra("Saat"));
		assertEquals("22:30", satis.getStringExtra("SeferSaat"));
		// Akis.tarih(4) is split on dashes and put back as day.month.year with a trailing space,
		// the form the page puts in Tarih.
		String[] t = Akis.tarih(4).split("-");
		assertEquals(t[2] + "." + t[1] + "." + t[0] + " ", satis.getStringExtra("Tarih"));

		k.findViewById(R.id.rezervasyonButton).performClick();
		Intent rez = Akis.sonraki(k);
		assertEquals("1", rez.getStringExtra("IslemTipi"));
		assertEquals("1", rez.getStringExtra("SatisTipi"));
		assertEquals("2,   3", rez.getStringExtra("KoltukNu"));
		// The reservation deadline is the trip date at 19:30, three hours before the 22:30
		// departure.
		assertTrue(rez.getStringExtra("MaxRezerveTarihBundle").startsWith(t[2] + "." + t[1] + "." + t[0] + " 19:30"));

		k.findViewById(R.id.ileriButton).performClick();
		Intent ileri = Akis.sonraki(k);
		assertEquals("Satis", ileri.getStringExtra("SatisTipi"));
		assertEquals("2,   3", ileri.getStringExtra("KoltukNu"));
	}

	@Test
	public void komsuCinsiyetiAyniFiyatDoluKoltukVeEnFazlaBes() throws Exception {
		// Using a day not used by the other tests keeps their bookings out of this plan.
		KoltukSayfa k = sayfa(5);
		// After seat 2 is taken for a man, three taps are refused: seat 6 with the
		// woman-beside-woman message, seat 1 because its price type differs, and seat 5, booked in
		// sayfa, as occupied. The final list shows that no refusal changed the selection.
		Akis.koltuk(k, 2, false);
		Akis.koltuk(k, 6, false);
		assertEquals("Lütfen Bayan Yanına Bayan Seçimi Yapınız.", mesaj());
		Akis.koltuk(k, 1, false);
		assertEquals("Lütfen aynı fiyat tipinden koltuk seçiniz. Tek olan Koltuklar özel fiyata tabidir. ", mesaj());
		Akis.koltuk(k, 5, false);
		assertEquals("Lütfen boş koltuk seçimi yapınız", mesaj());
		// Four more seats are accepted with no alert, which brings the selection to five; a sixth
		// seat, 16, meets the five-seat limit.
		for (int no : new int[] { 3, 9, 12, 13 }) Akis.koltuk(k, no, false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Akis.koltuk(k, 16, false);
		assertEquals("Tek seferde en fazla 5 koltuk seçebilirsiniz", mesaj());
		assertEquals(Arrays.asList(2, 3, 9, 12, 13), k.koltukNu);
		// a tap on a chosen seat gives it back
		Akis.koltuk(k, 13, false);
		assertEquals(Arrays.asList(2, 3, 9, 12), k.koltukNu);
		// Once seat 13 is given back, its cell at grid index 39 shows the free drawable again.
		assertEquals(R.drawable.koltukyesil, resim(Akis.hucre(k, 39)));
	}

	@Test
	public void tekBayanSiniriVeBayanaSatilamayanKoltuklar() throws Exception {
		String takip = Akis.takip("101", "22:30", 7, 0, 3);
		// Seats 2 and 25 are booked for men before the page is built, so the counters below are
		// computed from a plan that already holds them.
		Akis.rezerve(takip, false, 2, 25);
		KoltukSayfa k = sayfa(7);
		// free seats beside a man: 3 (kept from women), 9, 26 (among the last five cells): only 9 counts
		assertEquals(1, k.tekBayKoltuk);
		assertEquals(2, k.maxtekBayKoltuk);
		// tekBayanKoltuk starts at 1 and drops to 0 when a woman takes seat 6. It stands at 2
		// after seats 12 and 16, so a further woman on seat 19 is refused.
		assertEquals(1, k.tekBayanKoltuk);
		Akis.koltuk(k, 6, true);
		assertEquals(0, k.tekBayanKoltuk);
		Akis.koltuk(k, 12, true);
		Akis.koltuk(k, 16, true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Akis.koltuk(k, 19, true);
		assertEquals("Bu otobüste tek Kadın sayısı 2 den fazla olmayacak şekilde koltuk seçimi yapınız!", mesaj());
		assertEquals(Arrays.asList(6, 12, 16), k.koltukNu);
		assertEquals(R.drawable.koltuksecilibayan, resim(Akis.hucre(k, 23)));

		// the refused tap leaves the count as it was, so Satın Al takes the three seats
		assertEquals(2, k.tekBayanKoltuk);
		k.findViewById(R.id.satinalButton).performClick();
		assertEquals("6,   12,   16", Akis.sonraki(k).getStringExtra("KoltukNu"));
	}

	/** A woman picks and gives back seat 26, the plan's last cell. */
	@Test
	public void sonHucredekiKoltukBayanaSecilipBirakilir() throws Exception {
		// No earlier bookings exist for day 9, so seat 26 is free. A woman's pick raises
		// tekBayanKoltuk to 1, and a second tap empties the selection.
		KoltukSayfa k = Akis.koltukSayfa(Akis.seferSayfa(9, "İSTANBUL", "ANKARA"), 1);
		Akis.koltuk(k, 26, true);
		assertEquals(Arrays.asList(26), k.koltukNu);
		assertEquals(1, k.tekBayanKoltuk);
		Akis.koltuk(k, 26, true);
		assertEquals(Arrays.asList(), k.koltukNu);
	}

	/** Sonraki while the service can't be reached says so on the main thread, and Önceki loads again. */
	@Test
	public void sonrakiSeferYuklenemezse() throws Exception {
		KoltukSayfa k = Akis.koltukSayfa(Akis.seferSayfa(8, "İSTANBUL", "ANKARA"), 1);
		// MusteriUrl is static, so it is pointed at an unreachable local port and put back in
		// finally, which keeps later tests working even if the wait fails.
		String url = Ara.MusteriUrl;
		Ara.MusteriUrl = "http://127.0.0.1:1/service.asmx";
		try {
			k.findViewById(R.id.SonrakiSeferButton).performClick();
			// The wait ends only once the newest alert is no longer a progress dialog and the time
			// has moved to 01:30, so the error message is read after loading has given up.
			Akis.bekle(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && saat(k).startsWith("01:30 - "));
		} finally {
			Ara.MusteriUrl = url;
		}
		assertEquals("Koltuk Bilgileri alınamadı , Tekrar deneyin.", mesaj());
		// A failed load leaves the list empty, and Önceki then reloads the earlier trip with all
		// ten rows.
		assertEquals(0, k.getListView().getAdapter().getCount());
		k.findViewById(R.id.OncekiSeferButton).performClick();
		Akis.bekle(() -> saat(k).startsWith("22:30 - ") && k.getListView().getAdapter().getCount() == 10);
	}

	/** After the 2+2 filter, Sonraki loads the next filtered trip's plan and stops at the last one. */
	@Test
	public void filtreliListedeSonrakiSefer() throws Exception {
		SeferSayfa s = Akis.seferSayfa(22, "İSTANBUL", "ANKARA");
		SeferSayfaTest.filtre(s, 2, 2);
		KoltukSayfa k = Akis.koltukSayfa(s, 0);
		assertEquals("102", k.HatNu);
		k.findViewById(R.id.SonrakiSeferButton).performClick();
		Akis.bekle(() -> saat(k).startsWith("01:30 - "));
		Akis.bekle(() -> "103".equals(k.HatNu));
		// An empty next-trip label marks 103 as the last filtered trip.
		assertEquals("", ((TextView) k.findViewById(R.id.SonrakiSeferText)).getText().toString());
		k.findViewById(R.id.SonrakiSeferButton).performClick();
		// The second Sonraki must change nothing. The sleep and the drain give any background load
		// time to finish before the time and line are checked again.
		Thread.sleep(300);
		Akis.bekle(() -> true);
		assertTrue(saat(k), saat(k).startsWith("01:30 - "));
		assertEquals("103", k.HatNu);
	}

	/** Biletlerim, Üye Girişi and Daha Fazla of the bottom menu open their screens from SeferSayfa and KoltukSayfa. */
	@Test
	public void altMenuSeferVeKoltukSayfasindan() throws Exception {
		SeferSayfa s = Akis.seferSayfa(23, "İSTANBUL", "ANKARA");
		altMenu(s);
		altMenu(Akis.koltukSayfa(s, 0));
	}

	/**
	 * MenuAkis.sonraki resolves each started intent through the manifest and launches it, so the
	 * checks are on the activity class the system would open.
	 */
	static void altMenu(Activity a) throws Exception {
		a.findViewById(R.id.button2).performClick();
		assertTrue(MenuAkis.sonraki(a) instanceof BiletSayfa);
		a.findViewById(R.id.button3).performClick();
		UyelikSayfa u = MenuAkis.sonraki(a);
		assertEquals("Giris", u.getIntent().getStringExtra("GirisIslem"));
		a.findViewById(R.id.button4).performClick();
		assertTrue(MenuAkis.sonraki(a) instanceof DahaFazla);
	}
}
