/*
 * Tests BiletSayfa, the ticket lookup screen. A PNR with a surname, or with a saved parameter,
 * opens PNROZET and passes the ticket data. An error from the service shows as a Bilgilendirme
 * dialog and starts no screen. Saved lookups are listed newest first with a label for their age.
 * Tickets and raw service calls come from the statically imported PnrYardim helpers. kaydet writes
 * saved lookups straight into the app's SharedPreferences under counter-numbered keys, which the
 * screen reads when it is built.
 */
package com.melletor.kent;

import static com.melletor.kent.PnrYardim.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BiletSayfaTest {

	@Before
	public void setUp() throws Exception {
		// Runs Ara first, so each test starts after its loading is done.
		Akis.ara();
	}

	/** Saves a lookup the way ucdsecurity.kayitPnr does. */
	private static void kaydet(String pnr, String parametre, long zaman) {
		SharedPreferences p = uygulama().getSharedPreferences("com.melletor.kent", Context.MODE_PRIVATE);
		// IdPnr holds the last number used: each save adds one and writes PNR, Adi, İslemZaman
		// (with a dotted capital İ) and IslemTipi under that number. The key spellings must match
		// exactly what the screen reads.
		int id = p.getInt("IdPnr", 0) + 1;
		// commit writes synchronously, so a BiletSayfa built right after sees the entry.
		p.edit().putInt("IdPnr", id).putString("PNR" + id, pnr).putString("Adi" + id, parametre)
				.putLong("İslemZaman" + id, zaman).putString("IslemTipi" + id, "0").commit();
	}

	private static Context uygulama() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private static Intent ara(BiletSayfa b) throws Exception {
		b.findViewById(R.id.PnrAraButton).performClick();
		return Akis.sonraki(b);
	}

	@Test
	public void pnrVeSoyadiYaDaKayitliTelefonBiletiBulupPnrOzetiAcar() throws Exception {
		String pnr = sat(26, "0", "0", "KEMAL AKSOY");
		kaydet(pnr, TELEFON, Calendar.getInstance().getTimeInMillis());
		BiletSayfa b = Robolectric.buildActivity(BiletSayfa.class).setup().get();
		EditText pnrEdit = b.findViewById(R.id.PnrNuEdit), adTelEdit = b.findViewById(R.id.adiTelEdit);

		pnrEdit.setText(pnr);
		// The surname is matched here in different letter case from the stored name.
		adTelEdit.setText("Aksoy");
		Intent i = ara(b);
		assertEquals("com.melletor.kent.PNROZET", i.getAction());
		assertEquals(pnr, i.getStringExtra("PnrNu"));
		assertTrue(i.getStringExtra("Veri").contains("<Adi_Soyadi>KEMAL AKSOY</Adi_Soyadi>"));

		pnrEdit.setText("");
		adTelEdit.setText("");
		((Spinner) b.findViewById(R.id.kayitliPNRSpinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pnr, pnrEdit.getText().toString());
		assertEquals(TELEFON, adTelEdit.getText().toString());
		assertEquals(pnr, ara(b).getStringExtra("PnrNu"));
	}

	@Test
	public void yanlisCiftServisinHatasiniBilgilendirmeOlarakGosterir() throws Exception {
		String pnr = sat(27, "0", "0", "VELİ ERDEM");
		// The expected error comes from the service's own reply to the same wrong pair, so its
		// text is not written into the test.
		String hata = al(post("<PnrSorgula><Pnr>" + pnr + "</Pnr><Parametre>YANLIŞ</Parametre><WebUyeNo>0</WebUyeNo></PnrSorgula>"), "Hata");
		BiletSayfa b = Robolectric.buildActivity(BiletSayfa.class).setup().get();
		((EditText) b.findViewById(R.id.PnrNuEdit)).setText(pnr);
		((EditText) b.findViewById(R.id.adiTelEdit)).setText("YANLIŞ");
		b.findViewById(R.id.PnrAraButton).performClick();
		// The lookup runs off the main thread, so the test waits for the dialog title.
		Akis.bekle(() -> "Bilgilendirme".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A non-empty text keeps the equality below from passing on two empty strings.
		assertTrue(hata.length() > 0);
		assertEquals(hata, shadowOf(d).getMessage());
		assertNull(shadowOf(b).getNextStartedActivity());

		// The service out of reach: an error, not the summary of no ticket.
		Ara.MusteriUrl = "http://127.0.0.1:1/firma/service.asmx";
		b.findViewById(R.id.PnrAraButton).performClick();
		Akis.bekle(() -> "İşlem sırasında hata oluştu. Lütfen tekrar deneyiniz."
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void kayitliPnrlerYenidenEskiyeZamanEtiketiyleListelenir() throws Exception {
		// A zone where it is now about noon, so that "Bu Gün" (today, over two hours ago) exists.
		TimeZone eski = TimeZone.getDefault();
		// The offset is 12 minus the current UTC hour. At 15 UTC it gives GMT-3, so local time is
		// about noon and midnight is about twelve hours back.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d",
				12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		try {
		Calendar simdi = Calendar.getInstance(), gun = (Calendar) simdi.clone();
		gun.set(Calendar.HOUR_OF_DAY, 0);
		gun.set(Calendar.MINUTE, 0);
		gun.set(Calendar.SECOND, 0);
		long t = simdi.getTimeInMillis(), g = gun.getTimeInMillis();
		// Three days back gives Daha Önce; a minute before midnight gives Dün; a minute after
		// midnight gives Bu Gün; a minute ago gives Az Önce.
		kaydet("AAA111", "X", t - 3 * 86400000L);
		kaydet("BBB222", "X", g - 60000);
		kaydet("CCC333", "X", g + 60000);
		kaydet("DDD444", "X", t - 60000);
		Spinner s = Robolectric.buildActivity(BiletSayfa.class).setup().get().findViewById(R.id.kayitliPNRSpinner);
		String[] ogeler = new String[s.getCount()];
		for (int i = 0; i < ogeler.length; i++) {
			ogeler[i] = (String) s.getItemAtPosition(i);
		}
		assertArrayEquals(new String[] { "Kayıtlı İşlemlerim", "DDD444 Az Önce", "CCC333 Bu Gün", "BBB222 Dün",
				"AAA111 Daha Önce" }, ogeler);
		} finally {
			// The JVM-wide default zone is restored for later tests.
			TimeZone.setDefault(eski);
		}
	}
}
