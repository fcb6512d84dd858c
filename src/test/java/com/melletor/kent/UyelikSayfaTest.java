package com.melletor.kent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UyelikSayfaTest {
	// the member in the stand-in's firma.txt
	static final String EPOSTA = "ayse.yilmaz@ornek.com.tr", SIFRE = "Sifre123", TC = "12345678950", KART = "7000001001", AD = "AYŞE YILMAZ";

	/** Runs Ara as the app does, so it reads FirmaParametre (Ara.MusteriUrl and the login flags). */
	@Before
	public void setUp() throws Exception {
		Akis.ara();
		assertEquals("1", Ara.UyeGirisiEPostaAktif);
	}

	static UyelikSayfa ac(String islem) {
		Intent i = new Intent("com.melletor.kent.UYELIKSAYFA").putExtra("GirisIslem", islem);
		UyelikSayfa a = Robolectric.buildActivity(UyelikSayfa.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Picks the login type by its label and fills its two boxes. */
	static void doldur(UyelikSayfa a, String tip, int kutu1, String v1, int kutu2, String v2) {
		Spinner s = a.findViewById(R.id.UyeGirisSpinner);
		for (int n = 0; n < s.getCount(); n++) if (s.getItemAtPosition(n).equals(tip)) s.setSelection(n);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tip, s.getSelectedItem());
		((EditText) a.findViewById(kutu1)).setText(v1);
		((EditText) a.findViewById(kutu2)).setText(v2);
	}

	static UyelikSayfa girisYap(String tip, int kutu1, String v1, int kutu2, String v2) {
		UyelikSayfa a = ac("Giris");
		doldur(a, tip, kutu1, v1, kutu2, v2);
		bas(a, R.id.GirisButton);
		return a;
	}

	/** Presses a login button: it returns before the reply (the request runs off the main thread), whose dialog then shows. */
	static void bas(UyelikSayfa a, int buton) {
		AlertDialog once = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(buton).performClick();
		assertSame(once, ShadowAlertDialog.getLatestAlertDialog());
		try {
			Akis.bekle(() -> ShadowAlertDialog.getLatestAlertDialog() != once);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String metin(UyelikSayfa a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	static boolean gorunur(UyelikSayfa a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

	static String sonMesaj() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }

	/** E-mail login shows name and points, the next visit is still logged in, Çıkış logs out. */
	@Test
	public void epostaIleGirisKalirVeCikisYapilir() {
		UyelikSayfa a = girisYap("E-Posta ile Giriş", R.id.EpostaEdit, EPOSTA, R.id.SifreEdit, SIFRE);
		assertTrue(sonMesaj().contains(AD));
		assertEquals(AD + ",", metin(a, R.id.UyeAdiText));
		assertTrue(metin(a, R.id.UyePuanText).matches("\\d+ puanınız bulunmaktadır."));
		assertTrue(gorunur(a, R.id.UyelinearLayout) && !gorunur(a, R.id.GirislinearLayout));

		UyelikSayfa b = ac("Giris");
		assertEquals(AD + ",", metin(b, R.id.UyeAdiText));
		assertTrue(gorunur(b, R.id.UyelinearLayout) && gorunur(b, R.id.CikisButton) && !gorunur(b, R.id.GirislinearLayout));
		b.findViewById(R.id.CikisButton).performClick();
		assertTrue(gorunur(b, R.id.GirislinearLayout) && !gorunur(b, R.id.UyelinearLayout));

		UyelikSayfa c = ac("Giris");
		assertTrue(gorunur(c, R.id.GirisButton) && !gorunur(c, R.id.UyelinearLayout) && !gorunur(c, R.id.CikisButton));
	}

	/** T.C. no + name and card no + name log in too; each type shows only its own boxes. */
	@Test
	public void tcVeKartIleGiris() {
		UyelikSayfa a = ac("Giris");
		doldur(a, "T.C. No ile Giriş", R.id.TCEdit, TC, R.id.isimEdit, AD);
		assertTrue(gorunur(a, R.id.GirisTCLayout) && !gorunur(a, R.id.GirisEpostalinearLayout) && !gorunur(a, R.id.GirisMusteriNolinearLayout));
		bas(a, R.id.GirisButton);
		assertEquals(AD + ",", metin(a, R.id.UyeAdiText));
		a.findViewById(R.id.CikisButton).performClick();

		UyelikSayfa b = ac("Giris");
		doldur(b, "Üye Kart ile Giriş", R.id.MusteriKartNuEdit, KART, R.id.IsimEdit, AD);
		assertTrue(gorunur(b, R.id.GirisMusteriNolinearLayout) && !gorunur(b, R.id.GirisTCLayout) && !gorunur(b, R.id.GirisEpostalinearLayout));
		bas(b, R.id.GirisButton);
		assertEquals(AD + ",", metin(b, R.id.UyeAdiText));
	}

	/** Wrong details: the message, and the next visit is not logged in. */
	@Test
	public void yanlisBilgiReddedilir() {
		UyelikSayfa a = girisYap("E-Posta ile Giriş", R.id.EpostaEdit, EPOSTA, R.id.SifreEdit, "uye7-yanlis");
		assertEquals("Giriş Bilgilerinizi Kontrol Ediniz", sonMesaj());
		assertFalse(gorunur(a, R.id.UyelinearLayout));

		UyelikSayfa b = ac("Giris");
		assertTrue(gorunur(b, R.id.GirisButton) && !gorunur(b, R.id.UyelinearLayout) && !gorunur(b, R.id.CikisButton));
	}

	/** Çıkış, then a refused login: no member number is left stored for the screens that sell (SatisEkran's WebUyeNo). */
	@Test
	public void cikistanSonraYanlisGirisUyeNoBirakmaz() {
		UyelikSayfa a = girisYap("E-Posta ile Giriş", R.id.EpostaEdit, EPOSTA, R.id.SifreEdit, SIFRE);
		a.findViewById(R.id.CikisButton).performClick();
		doldur(a, "E-Posta ile Giriş", R.id.EpostaEdit, EPOSTA, R.id.SifreEdit, "uye7-yanlis");
		bas(a, R.id.GirisButton);
		assertEquals("Giriş Bilgilerinizi Kontrol Ediniz", sonMesaj());
		assertEquals("", a.getSharedPreferences(a.getPackageName(), 0).getString("WebUyeNo", ""));
	}

	/** Each login type is offered only where its flag is 1, in the order T.C., e-mail, card. */
	@Test
	public void girisTipleriBayraklaraGore() {
		Spinner s = ac("Giris").findViewById(R.id.UyeGirisSpinner);
		assertEquals(3, s.getCount());
		assertEquals("T.C. No ile Giriş", s.getItemAtPosition(0));
		assertEquals("E-Posta ile Giriş", s.getItemAtPosition(1));
		assertEquals("Üye Kart ile Giriş", s.getItemAtPosition(2));
		String tc = Ara.UyeGirisiTcAktif, kart = Ara.MusteriKartAktif, uyeKart = Ara.UyeGirisiUyeKartAktif;
		try {
			Ara.UyeGirisiTcAktif = Ara.MusteriKartAktif = Ara.UyeGirisiUyeKartAktif = "0";
			s = ac("Giris").findViewById(R.id.UyeGirisSpinner);
			assertEquals(1, s.getCount());
			assertEquals("E-Posta ile Giriş", s.getItemAtPosition(0));
		} finally {
			Ara.UyeGirisiTcAktif = tc; Ara.MusteriKartAktif = kart; Ara.UyeGirisiUyeKartAktif = uyeKart;
		}
	}

	/** In sale mode the login hands the member back to the screen that asked. */
	@Test
	public void satisIcinGirisSonucDoner() {
		UyelikSayfa a = ac("Satis");
		assertTrue(gorunur(a, R.id.SatinAlButton) && !gorunur(a, R.id.GirisButton) && !gorunur(a, R.id.UyelinearLayout));
		doldur(a, "E-Posta ile Giriş", R.id.EpostaEdit, EPOSTA, R.id.SifreEdit, SIFRE);
		bas(a, R.id.SatinAlButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("1001", r.getStringExtra("kerem"));
		assertEquals(AD, r.getStringExtra("UyeAdi"));
		assertEquals(EPOSTA, r.getStringExtra("Email"));
		assertEquals("05321234567", r.getStringExtra("CepTel"));
	}

	/** In purchase mode a login whose request is lost is refused, not a crash. */
	@Test
	public void satisIcinGirisBaglantiKopunca() throws Exception {
		UyelikSayfa a = ac("Satis");
		doldur(a, "E-Posta ile Giriş", R.id.EpostaEdit, EPOSTA, R.id.SifreEdit, SIFRE);
		AraTest.istekler(1, () -> { bas(a, R.id.SatinAlButton); return null; });
		assertEquals("Giriş Bilgilerinizi Kontrol Ediniz", sonMesaj());
		assertFalse(a.isFinishing());
	}

	/** Şifremi Unuttum, Seferler and Biletlerim. */
	@Test
	public void unuttumSeferlerBiletlerim() {
		UyelikSayfa a = ac("Giris");
		a.findViewById(R.id.UnuttumButton).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1:18080/firma/SifremiHatirlat.aspx", i.getDataString());
		a.findViewById(R.id.SeferlerButton).performClick();
		assertEquals(main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.BiletlerimButton).performClick();
		assertEquals("com.melletor.kent.BILETSAYFA", shadowOf(a).getNextStartedActivity().getAction());
	}
}
