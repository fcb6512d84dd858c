/*
 * Robolectric tests for PnrUyeOzet, the member's ticket list reached through BiletSayfa's Bilet
 * İşlemlerim button. When login data is saved in shared preferences, the list loads in the
 * background and includes a row for a sale made under member number 1001. Tapping that row starts
 * PnrOzet through its action, and the summary shows both passengers of that PNR. After a logout
 * and a failed login, the same path shows a prompt to log in and an empty list.
 */
package com.melletor.kent;

import static com.melletor.kent.PnrYardim.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PnrUyeOzetTest {

	@Before
	public void setUp() throws Exception {
		Akis.ara();
	}

	@Test
	public void uyeninBiletleriListelenirVeSecilenPnrOzetteAcilir() throws Exception {
		// Member number 1001 ties this sale to the member whose list is read below.
		String pnr = sat(33, "0", "1001", "MERT ARSLAN", "ERAY ARSLAN");
		// logged in as UyelikSayfa stores it
		RuntimeEnvironment.getApplication().getSharedPreferences("com.melletor.kent", Context.MODE_PRIVATE).edit()
				.putString("giris", "true").putString("WebUyeNo", "1001").commit();
		BiletSayfa b = Robolectric.buildActivity(BiletSayfa.class).setup().get();
		b.findViewById(R.id.BiletIslemlerimButton).performClick();
		Intent i = shadowOf(b).getNextStartedActivity();
		// BiletSayfa opens PnrUyeOzet by class name, while the row tap further down uses the
		// PNROZET action.
		assertEquals(PnrUyeOzet.class.getName(), i.getComponent().getClassName());

		PnrUyeOzet u = Robolectric.buildActivity(PnrUyeOzet.class, i).setup().get();
		ListView lv = u.findViewById(R.id.UyeBiletList);
		// The list fills after a background request, and the sale's row is found by its PNR prefix
		// rather than taken to be first.
		Akis.bekle(() -> lv.getCount() > 0);
		int n = 0;
		while (!((String) lv.getItemAtPosition(n)).startsWith(pnr)) {
			n++;
		}
		String satir = (String) lv.getItemAtPosition(n);
		assertTrue(satir, satir.contains("İSTANBUL - ANKARA") && satir.contains("Satış") && satir.contains(", "));

		shadowOf(lv).performItemClick(n);
		Intent o = Akis.sonraki(u);
		assertEquals("com.melletor.kent.PNROZET", o.getAction());
		PnrOzet a = Robolectric.buildActivity(PnrOzet.class, o).setup().get();
		// Idling lets PnrOzet finish building its summary before the two passenger rows are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView ozet = (ListView) ((android.widget.LinearLayout) a.findViewById(R.id.mailLayout)).getChildAt(0);
		assertEquals(2, ozet.getAdapter().getCount());
		assertEquals(pnr, ((TextView) ozet.getAdapter().getView(0, null, ozet).findViewById(R.id.PnrNoText)).getText().toString());
	}

	/** Log in, Çıkış, a wrong password on the same page; then Bilet İşlemlerim asks for a login. */
	@Test
	public void cikistanSonraUyeGirisiIster() throws Exception {
		UyelikSayfa g = UyelikSayfaTest.girisYap("E-Posta ile Giriş", R.id.EpostaEdit, UyelikSayfaTest.EPOSTA, R.id.SifreEdit, UyelikSayfaTest.SIFRE);
		g.findViewById(R.id.CikisButton).performClick();
		// The same page's form is filled again with a wrong password, so the failed login must not
		// bring the session back.
		UyelikSayfaTest.doldur(g, "E-Posta ile Giriş", R.id.EpostaEdit, UyelikSayfaTest.EPOSTA, R.id.SifreEdit, "yanlis");
		g.findViewById(R.id.GirisButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		BiletSayfa b = Robolectric.buildActivity(BiletSayfa.class).setup().get();
		b.findViewById(R.id.BiletIslemlerimButton).performClick();
		PnrUyeOzet u = Robolectric.buildActivity(PnrUyeOzet.class, shadowOf(b).getNextStartedActivity()).setup().get();
		// A condition that is always true is used only to let the background request settle before
		// the text is read.
		Akis.bekle(() -> true);
		assertEquals("Biletlerinizi görmek için üye girişi yapınız.",
				((TextView) u.findViewById(R.id.UyeBiletText)).getText().toString());
		assertEquals(0, ((ListView) u.findViewById(R.id.UyeBiletList)).getCount());
	}
}
