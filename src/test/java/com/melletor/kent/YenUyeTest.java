/*
 * Robolectric tests of the member sign-up screen YenUye, driven the way a user would reach it from
 * UyelikSayfa. Each test opens YenUye with the intent that UyelikSayfa's button starts, fills the
 * form through kaydet, and checks the AlertDialog that saving shows. One test registers a fresh
 * address and then logs in with it. The other test checks the refusals.
 */
package com.melletor.kent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class YenUyeTest {
	@Before
	public void setUp() throws Exception {
		// Runs UyelikSayfaTest's own @Before, so whatever it prepares also holds for these tests.
		new UyelikSayfaTest().setUp();
	}

	/** Opens YenUye the way UyelikSayfa's YeniUyeButton does. */
	static YenUye ac() {
		UyelikSayfa u = UyelikSayfaTest.ac("Giris");
		u.findViewById(R.id.YeniUyeButton).performClick();
		Intent i = shadowOf(u).getNextStartedActivity();
		// Checks that the button really targets YenUye before the activity is built from that same
		// intent, so the intent's extras reach it.
		assertEquals(YenUye.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(YenUye.class, i).setup().get();
	}

	static AlertDialog kaydet(YenUye y, String ad, String eposta, String sifre) {
		((EditText) y.findViewById(R.id.UyeAdSoyadEdit)).setText(ad);
		((EditText) y.findViewById(R.id.UyeEpostaEdit)).setText(eposta);
		((EditText) y.findViewById(R.id.UyeSifreEdit)).setText(sifre);
		((EditText) y.findViewById(R.id.UyeTCEdit)).setText("10000000146");
		((EditText) y.findViewById(R.id.UyeCepTelEdit)).setText("05551234567");
		y.findViewById(R.id.UyeKaydetButton).performClick();
		// Drains the main looper so work posted by the click, such as showing the result dialog,
		// runs before the dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A new member registers (name with XML characters), goes back, and can log in. */
	@Test
	public void yeniUyeKayitOlurVeGirisYapar() {
		// nanoTime keeps the address unique on every run, so registration is not refused as a
		// duplicate. The <, > and & in the name and password test escaping on the round trip.
		String eposta = "uye7-" + System.nanoTime() + "@ornek.com", ad = "UYE7 <KAYIT> & OĞUZ";
		YenUye y = ac();
		AlertDialog d = kaydet(y, ad, eposta, "uye7&Sifre");
		assertEquals("Üyelik Başarılı", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing the positive button on the success dialog is expected to close the sign-up
		// screen.
		assertTrue(y.isFinishing());

		UyelikSayfa u = UyelikSayfaTest.girisYap("E-Posta ile Giriş", R.id.EpostaEdit, eposta, R.id.SifreEdit, "uye7&Sifre");
		// UyelikSayfa shows the logged-in member's name followed by a comma.
		assertEquals(ad + ",", UyelikSayfaTest.metin(u, R.id.UyeAdiText));
	}

	/** Empty e-mail or password is refused before sending; the service's refusal shows its Hata. */
	@Test
	public void eksikVeyaKayitliEpostaReddedilir() {
		YenUye y = ac();
		String eposta = "uye7-" + System.nanoTime() + "@ornek.com";
		assertEquals("E-Posta ve Şifre boş bırakılamaz.", shadowOf(kaydet(y, "UYE7 BOS", "", "uye7sifre")).getMessage().toString());
		assertEquals("E-Posta ve Şifre boş bırakılamaz.", shadowOf(kaydet(y, "UYE7 BOS", eposta, "")).getMessage().toString());
		// Expects UyelikSayfaTest.EPOSTA to be already registered, so the service's refusal text
		// appears.
		assertEquals("Bu e-posta adresiyle kayıtlı bir üye var",
				shadowOf(kaydet(y, "UYE7 IKINCI", UyelikSayfaTest.EPOSTA, "uye7sifre")).getMessage().toString());
		// A refusal leaves the screen open.
		assertFalse(y.isFinishing());
	}
}
