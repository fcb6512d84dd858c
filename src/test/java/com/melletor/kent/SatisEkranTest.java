/*
 * Tests for the sale screen: each test drives the seat page to SatisEkran, fills its form, presses
 * send and checks what follows. The follow-ups checked are the PNR summary, saved preferences, the
 * ticket list and seat states, or the dialog that refuses the form. The @Before step starts the
 * local service and Turkish locale once per test, and the helpers are meant to be called in order:
 * satisEkran, doldur, gonder, then pnrOzet or mesaj. For the 3-D secure path, PostWebView catches
 * the WebView's post so that ucdSayfa can replay it against the service and feed the reply back
 * through the page's HTMLOUT interface.
 */
package com.melletor.kent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Buying and reserving through SatisEkran (and ucdsecurity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SatisEkranTest.PostWebView.class)
public class SatisEkranTest {
	/**
	 * Card number the service accepts; the tests change its last digit to 2 to get a refusal.
	 */
	static final String KART = "4111111111111111";

	/** Keeps what ucdsecurity posts; the test then posts it to the stand-in as the page would. */
	@Implements(WebView.class)
	public static class PostWebView extends ShadowWebView {
		/**
		 * Last postUrl arguments: the target address and the form body as text, read back by
		 * ucdSayfa through Shadow.extract.
		 */
		String url, veri;

		/**
		 * Replaces WebView.postUrl so nothing is loaded; the test posts the captured body itself
		 * with postData.postdata.
		 */
		@Implementation
		protected void postUrl(String u, byte[] d) {
			url = u;
			// Kept as text so ucdSayfa can split it on & and URL-decode its first field.
			veri = new String(d);
		}
	}

	@Before
	public void hazirla() {
		// Every test needs the service running and the tr-TR locale that the screens' texts and
		// day names assume.
		Servis.baslat();
	}

	/** KoltukSayfa for line 102 İSTANBUL-ANKARA 09:00 on today+gun, through Ara and SeferSayfa. */
	static KoltukSayfa koltukSayfa(int gun) throws Exception {
		// Row 0 of the trip list is the 09:00 trip, as SeferSayfaTest checks.
		return Akis.koltukSayfa(Akis.seferSayfa(gun, "İSTANBUL", "ANKARA"), 0);
	}

	/**
	 * Returns the koltukDurum row whose column 1 holds the seat number; column 2 is its state, "0"
	 * while free.
	 */
	static int hucre(KoltukSayfa ks, int koltuk) {
		for (int i = 0; i < ks.koltukDurum.length; i++)
			if (ks.koltukDurum[i][1].equals(String.valueOf(koltuk)))
				return i;
		// Reached only when the seat is not on the plan.
		throw new AssertionError("koltuk " + koltuk);
	}

	/** Picks the seats as a man on KoltukSayfa and presses the button; returns SatisEkran. */
	static SatisEkran satisEkran(int gun, int buton, int... koltuklar) throws Exception {
		// Seats are picked in the order given, then the button decides the mode: satinalButton
		// sells, rezervasyonButton reserves, ileriButton goes on to the card step.
		KoltukSayfa ks = koltukSayfa(gun);
		for (int k : koltuklar)
			Akis.koltuk(ks, k, false);
		ks.findViewById(buton).performClick();
		Intent i = Akis.sonraki(ks); // Satın Al starts SatisEkran from its own thread
		// The action is checked before the intent is used to build SatisEkran.
		assertEquals("com.melletor.kent.SATISEKRAN", i.getAction());
		return Robolectric.buildActivity(SatisEkran.class, i).setup().get();
	}

	/**
	 * With two seats the names become "Ali Kaya" and "Yolcu Ali Kaya 1". The contact and card
	 * fields are all valid, so a test breaks one of them afterwards to hit a single check. An
	 * empty kart is used for reservations, whose card block is hidden.
	 */
	static void doldur(Activity a, String ad, String kart) {
		for (int i = 0; i < ((SatisEkran) a).AdEdit.length; i++)
			((SatisEkran) a).AdEdit[i].setText(i == 0 ? ad : "Yolcu " + ad + " " + i);
		yaz(a, R.id.EmailEdit, "yolcu@ornek.com.tr");
		yaz(a, R.id.TelefonEdit, "05329876543");
		yaz(a, R.id.KartNoEdit, kart);
		yaz(a, R.id.SonKullanmaEdit, "12/35");
		yaz(a, R.id.CvcEdit, "123");
	}

	static void yaz(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Presses the send button; returns the started intent (PNROZET or ucdsecurity), or null. */
	static Intent gonder(Activity a) {
		// The click may post its work, so the main looper is idled before the next started
		// activity is read.
		a.findViewById(R.id.SatisButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the form was refused; the reason is then in the latest dialog, which mesaj
		// reads.
		return shadowOf(a).getNextStartedActivity();
	}

	static String mesaj() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static PnrOzet pnrOzet(Intent i) {
		// On failure the assertion message carries the dialog text, so the report shows why no
		// activity started.
		assertNotNull(i == null ? mesaj() : "", i);
		assertEquals("com.melletor.kent.PNROZET", i.getAction());
		assertEquals("1", i.getStringExtra("Ilkislem"));
		return Robolectric.buildActivity(PnrOzet.class, i).setup().get();
	}

	/** Tapped 22:30 (line 101), then Önceki Sefer: the reservation is for the 09:00 line 102 on screen. */
	@Test
	public void oncekiSeferinKoltuklariRezerveEdilir() throws Exception {
		KoltukSayfa ks = Akis.koltukSayfa(Akis.seferSayfa(21, "İSTANBUL", "ANKARA"), 1);
		ks.findViewById(R.id.OncekiSeferButton).performClick();
		// The page reloads on its own thread, so the test waits until the header shows 09:00
		// before picking seats.
		Akis.bekle(() -> KoltukSayfaTest.saat(ks).startsWith("09:00 - "));
		Akis.koltuk(ks, 17, false);
		Akis.koltuk(ks, 18, false);
		ks.findViewById(R.id.rezervasyonButton).performClick();
		SatisEkran s = Robolectric.buildActivity(SatisEkran.class, Akis.sonraki(ks)).setup().get();
		doldur(s, "Ali Kaya", KART);
		Intent i = gonder(s);
		assertNotNull(i == null ? mesaj() : "", i);
		String veri = i.getStringExtra("Veri");
		// The posted XML must name the 09:00 trip on day 21, not the 22:30 trip that was tapped
		// first.
		assertTrue(veri, veri.contains("<SeferTakipNo>" + Akis.takip("102", "09:00", 21, 0, 3) + "</SeferTakipNo>"));
	}

	@Test
	public void ikiKoltukSatinAlinir() throws Exception {
		SatisEkran s = satisEkran(13, R.id.satinalButton, 1, 2);
		// Two seats at the 45.0 fare of the 09:00 trip give 2 × 45 = 90.
		assertEquals("90", SatisEkran.toplamTutar);
		doldur(s, "Ali Kaya", KART);
		Intent i = gonder(s);
		String pnr = i.getStringExtra("PnrNu");
		// Each PNR is saved under keys suffixed with the IdPnr counter, so the latest one is read
		// through that counter.
		android.content.SharedPreferences p = s.getSharedPreferences(s.getPackageName(), 0);
		int id = p.getInt("IdPnr", 0);
		assertEquals(pnr, p.getString("PNR" + id, ""));
		assertEquals("Ali Kaya", p.getString("Adi" + id, ""));
		// IslemTipi and PnrDurum are "0" for a sale; a reservation gives PnrDurum "1".
		assertEquals("0", p.getString("IslemTipi" + id, ""));

		PnrOzet oz = pnrOzet(i);
		assertEquals("0", oz.PnrDurum);
		assertArrayEquals(new String[] { "Ali Kaya", "Yolcu Ali Kaya 1" }, oz.AdiSoyadi);

		BiletSayfa bs = Robolectric.buildActivity(BiletSayfa.class).setup().get();
		Spinner sp = (Spinner) bs.findViewById(R.id.kayitliPNRSpinner);
		// The saved-PNR spinner on BiletSayfa lists the new PNR as its second item.
		assertTrue(sp.getAdapter().getItem(1).toString().startsWith(pnr));

		KoltukSayfa ks = koltukSayfa(13);
		// After the sale, both seats are no longer free on a fresh load of the same trip.
		assertNotEquals("0", ks.koltukDurum[hucre(ks, 1)][2]);
		assertNotEquals("0", ks.koltukDurum[hucre(ks, 2)][2]);
	}

	static PnrOzet rezervasyon(int gun, int koltuk) throws Exception {
		SatisEkran s = satisEkran(gun, R.id.rezervasyonButton, koltuk);
		// A reservation hides the card block, which is why doldur gets an empty card number.
		assertEquals(View.GONE, s.findViewById(R.id.KartLayout).getVisibility());
		doldur(s, "Veli Demir", "");
		return pnrOzet(gonder(s));
	}

	@Test
	public void koltukRezerveEdilir() throws Exception {
		PnrOzet oz = rezervasyon(14, 5);
		assertEquals("1", oz.PnrDurum);
		String son = LocalDate.now().plusDays(14).toString();
		// The ISO text YYYY-MM-DD is reordered to DD.MM.YYYY and " 06.00" is added, the latest
		// time the reservation holds.
		assertEquals(son.substring(8, 10) + "." + son.substring(5, 7) + "." + son.substring(0, 4) + " 06.00", oz.MaximumRezerveTarihiSaati);
	}

	@Test
	public void rezervasyonPnrOzettenSatilir() throws Exception {
		PnrOzet oz = rezervasyon(15, 6);
		LinearLayout ll = (LinearLayout) oz.findViewById(R.id.mailLayout);
		// The reservations list is the last child of mailLayout; the SatisPnr button of row 0
		// opens SatisEkran for that PNR.
		ListView lv = (ListView) ll.getChildAt(ll.getChildCount() - 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.SatisPnr).performClick();
		Intent i = Akis.sonraki(oz);
		SatisEkran s = Robolectric.buildActivity(SatisEkran.class, i).setup().get();
		// The passenger name comes over from the reservation, so only the card fields are filled.
		assertEquals("Veli Demir", s.AdEdit[0].getText().toString());
		yaz(s, R.id.KartNoEdit, KART);
		yaz(s, R.id.SonKullanmaEdit, "12/35");
		yaz(s, R.id.CvcEdit, "123");
		assertEquals("0", pnrOzet(gonder(s)).PnrDurum);
	}

	@Test
	public void ucdSecureIleSatilir() throws Exception {
		SatisEkran s = satisEkran(16, R.id.ileriButton, 9);
		doldur(s, "Can Yıldız", KART);
		// The + in this address checks that the sale XML comes through the URL-encoded form
		// unchanged.
		yaz(s, R.id.EmailEdit, "can+bilet@ornek.com");
		((android.widget.CheckBox) s.findViewById(R.id.UcdCheck)).setChecked(true);
		Intent i = gonder(s);
		assertEquals(ucdsecurity.class.getName(), i.getComponent().getClassName());
		assertEquals("Can Yıldız", i.getStringExtra("Parametre"));
		// The intent carries the sale XML with the seat and the service user name.
		assertTrue(i.getStringExtra("SatisXml").contains("<KoltukNo>9</KoltukNo>") && i.getStringExtra("Adi").contains(Ara.WsKullanici));
		AlertDialog d = ucdSayfa(i);
		assertEquals("İşlem Özeti", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // the click: it leaves the lookup to another thread
		// Right after the click nothing has started yet, because the lookup is still on its other
		// thread.
		assertNull(shadowOf(son).getNextStartedActivity());
		// Akis.sonraki waits for the activity that the summary lookup starts.
		PnrOzet oz = pnrOzet(Akis.sonraki(son));
		assertEquals("0", oz.PnrDurum);

		s = satisEkran(16, R.id.ileriButton, 10);
		// A card number ending in 2 gets past the form but is refused by the 3-D step with "Kart
		// hatasi".
		doldur(s, "Can Yıldız", "4111111111111112");
		((android.widget.CheckBox) s.findViewById(R.id.UcdCheck)).setChecked(true);
		ucdSayfa(gonder(s));
		assertEquals("Kart hatasi", mesaj());
	}

	/**
	 * Kept static so the test can read what this ucdsecurity starts after ucdSayfa has returned.
	 */
	static ucdsecurity son;

	/**
	 * Opens ucdsecurity, checks that its form carries the sale XML as sent, posts it, and hands the page to its
	 * HTMLOUT interface on another thread, as the WebView's script does.
	 */
	static AlertDialog ucdSayfa(Intent i) throws Exception {
		son = Robolectric.buildActivity(ucdsecurity.class, i).setup().get();
		WebView w = (WebView) son.findViewById(R.id.webView1);
		PostWebView sw = Shadow.extract(w);
		// The form must go to the S3DModel.aspx page.
		assertTrue(sw.url.endsWith("/S3DModel.aspx"));
		// The first &-separated field, less the 9 characters before its value, must decode back to
		// the exact SatisXml.
		assertEquals(i.getStringExtra("SatisXml"), java.net.URLDecoder.decode(sw.veri.split("&")[0].substring(9), "UTF-8"));
		// Posts the captured form to the service and gets back the page HTML.
		String html = postData.postdata(sw.url, sw.veri);
		// Holds whatever the worker thread throws, since an exception there would not fail the
		// test by itself.
		Throwable[] hata = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				((ucdsecurity.MyJavaScriptInterface) sw.getJavascriptInterface("HTMLOUT")).showHTML("<head>" + html + "</head>");
			} catch (Throwable e) {
				hata[0] = e;
			}
		});
		t.start();
		// Join before asserting, so the callback has finished and hata is set.
		t.join();
		assertNull(hata[0]);
		// The callback posts its dialog to the main looper; idling shows it before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void eksikAdVeOnHaneliTcGonderilmez() throws Exception {
		SatisEkran s = satisEkran(17, R.id.satinalButton, 13);
		doldur(s, "", KART);
		assertNull(gonder(s));
		assertEquals("Lütfen 1. yolcunun adını ve soyadını giriniz.", mesaj());
		s.AdEdit[0].setText("Ece Ak");
		s.TcEdit[0].setText("1234567890");
		// With TcZorunlu set to "1", a 10-digit T.C. number is refused.
		KoltukSayfa.TcZorunlu = "1";
		assertNull(gonder(s));
		// Reset right after the send, so later tests see "0" again.
		KoltukSayfa.TcZorunlu = "0";
		assertEquals("Lütfen 1. yolcunun 11 haneli T.C. kimlik numarasını giriniz.", mesaj());
		// A refused form saves no PNR and leaves seat 13 free.
		assertEquals(0, s.getSharedPreferences(s.getPackageName(), 0).getInt("IdPnr", 0));
		KoltukSayfa ks = koltukSayfa(17);
		assertEquals("0", ks.koltukDurum[hucre(ks, 13)][2]);
	}

	@Test
	public void iletisimVeKartDenetlenir() throws Exception {
		SatisEkran s = satisEkran(18, R.id.satinalButton, 14);
		s.findViewById(R.id.SigortaButton).performClick();
		// SigortaButton opens the KOSULLAR terms screen.
		assertEquals("com.melletor.kent.KOSULLAR", shadowOf(s).getNextStartedActivity().getAction());
		String[][] durum = { { "EmailEdit", "yolcu@", "Lütfen geçerli bir e-posta adresi giriniz." },
				{ "TelefonEdit", "0532", "Lütfen cep telefonu numaranızı giriniz." },
				{ "KartNoEdit", "", "Lütfen kart numaranızı giriniz." },
				{ "SonKullanmaEdit", "13/35", "Lütfen kartın son kullanma tarihini AA/YY olarak giriniz." },
				{ "CvcEdit", "12", "Lütfen kartın 3 haneli güvenlik kodunu (CVC) giriniz." } };
		// Each case refills a valid form, breaks one field (found by its id name) and expects that
		// field's message; for example, "13/35" has month 13.
		for (String[] d : durum) {
			doldur(s, "Ece Ak", KART);
			yaz(s, s.getResources().getIdentifier(d[0], "id", s.getPackageName()), d[1]);
			assertNull(gonder(s));
			assertEquals(d[2], mesaj());
		}
	}

	@Test
	public void reddedilenKartHizmetinHatasiniGosterir() throws Exception {
		SatisEkran s = satisEkran(19, R.id.satinalButton, 17);
		doldur(s, "Ece Ak", "4111111111111112");
		assertNull(gonder(s));
		// The service's own refusal text is shown as it is.
		assertEquals("Kart numarası geçersiz", mesaj());
	}

	@Test
	public void uyeGirisiUyeNumarasiylaSatar() throws Exception {
		SatisEkran s = satisEkran(20, R.id.satinalButton, 18);
		s.findViewById(R.id.UyeButton).performClick();
		// UyeButton asks UyelikSayfa for a result in "Satis" mode; receiveResult hands back member
		// 1001 the way that screen does.
		Intent u = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals("Satis", u.getStringExtra("GirisIslem"));
		shadowOf(s).receiveResult(u, Activity.RESULT_OK, new Intent().putExtra("kerem", "1001")
				.putExtra("UyeAdi", "AYŞE YILMAZ").putExtra("Email", "ayse.yilmaz@ornek.com.tr").putExtra("CepTel", "05321234567"));
		assertEquals("AYŞE YILMAZ", s.AdEdit[0].getText().toString());
		yaz(s, R.id.KartNoEdit, KART);
		yaz(s, R.id.SonKullanmaEdit, "12/35");
		yaz(s, R.id.CvcEdit, "123");
		String pnr = gonder(s).getStringExtra("PnrNu");
		// A query by WebUyeNo 1001 lists the new PNR, so the sale carried the member number.
		assertTrue(postData.postdata(Ara.MusteriUrl, "<PnrSorgula><Pnr></Pnr><Parametre></Parametre><WebUyeNo>1001</WebUyeNo></PnrSorgula>")
				.contains("<PNRNo>" + pnr + "</PNRNo>"));
	}
}
