/*
 * Robolectric tests for PnrOzet, the booking summary that lists one row per passenger of a PNR.
 * Each test makes a sale or a reservation through PnrYardim.sat, queries it with sorgula, and
 * opens PnrOzet with the extras BiletSayfa passes. The tests then check the rows, the buttons
 * shown for each booking type, and what Açığa Al, İptal, İade and Back do. Button actions reach
 * the service off the main thread, so the tests wait for the reply's alert, and a fresh sorgula
 * confirms the change. With Ilkislem set to 1 a reminder alarm is scheduled, and its notification
 * text differs for a sale and a reservation.
 */
package com.melletor.kent;

import static com.melletor.kent.PnrYardim.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PnrOzetTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test; the iade test calls it again, which brings Ara.BiletIptalAktif
		// back to 1 after it was set to 0.
		Akis.ara();
	}

	/** Opens PnrOzet with BiletSayfa's extras (and ucdsecurity's Ilkislem). */
	private static PnrOzet ac(String pnr, String ilkislem) {
		Intent i = new Intent("com.melletor.kent.PNROZET").putExtra("PnrNu", pnr).putExtra("AdTel", TELEFON)
				.putExtra("Veri", sorgula(pnr)).putExtra("Ilkislem", ilkislem);
		// Idling the main looper runs the work queued during setup, so the list is filled before
		// its rows are read.
		PnrOzet a = Robolectric.buildActivity(PnrOzet.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static View satir(PnrOzet a, int n) {
		ListView lv = (ListView) ((LinearLayout) a.findViewById(R.id.mailLayout)).getChildAt(0);
		// Rows are built straight from the adapter with a null convertView, without a layout pass.
		return lv.getAdapter().getView(n, null, lv);
	}

	private static String yazi(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean gorunur(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks a button of row n; returns the message of the result dialog, which the service's reply brings later. */
	private static String tikla(PnrOzet a, int n, int id) throws Exception {
		// The reset comes first, so assertNull proves the click itself showed no dialog and the
		// wait then catches only the reply's alert.
		ShadowAlertDialog.reset();
		satir(a, n).findViewById(id).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the service is not asked on the main thread
		Akis.bekle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void satilmisBiletGosterilirVeAcigaAlinir() throws Exception {
		// Each test in this class sells on its own day offset, from 28 to 34.
		String pnr = sat(28, "0", "0", "CEM YILDIZ", "CAN YILDIZ");
		String veri = sorgula(pnr);
		PnrOzet a = ac(pnr, null);
		View r0 = satir(a, 0), r1 = satir(a, 1);
		assertEquals(pnr, yazi(r0, R.id.PnrNoText));
		assertEquals("İSTANBUL", yazi(r0, R.id.NeredenText));
		assertEquals("ANKARA", yazi(r0, R.id.NereyeText));
		// The date shown is Internet_saati reparsed from its ISO form into dd.MM.yyyy HH.mm, with
		// a dot between hour and minute.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy HH.mm").format(
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(al(veri, "Internet_saati"))), yazi(r0, R.id.TarihText));
		assertEquals("CEM YILDIZ", yazi(r0, R.id.text1));
		assertEquals(al(veri, "Koltuk_No"), yazi(r0, R.id.text2));
		String fiyat = al(veri, "Bilet_Fiyati");
		// The fare shown is Bilet_Fiyati with its last two characters dropped and " TL" added.
		assertEquals(fiyat.substring(0, fiyat.length() - 2) + " TL", yazi(r0, R.id.text3));
		assertEquals("CAN YILDIZ", yazi(r1, R.id.text1));
		// For a sale, only the first row shows the header block, Açığa Al and İade; İptal and the
		// option block stay hidden.
		assertTrue(gorunur(r0, R.id.PnrOzetListLayout) && gorunur(r0, R.id.AcikAlPnr) && gorunur(r0, R.id.iadeButton));
		assertFalse(gorunur(r1, R.id.PnrOzetListLayout) || gorunur(r0, R.id.IptalPnr) || gorunur(r0, R.id.OpsiyonLinear));
		// Opening a second summary must not add its row to the first activity's list, which keeps
		// its two entries.
		ac(sat(34, "0", "0", "ECE ARSLAN"), null); // another summary keeps its own list
		assertEquals(2, ((ListView) ((LinearLayout) a.findViewById(R.id.mailLayout)).getChildAt(0)).getAdapter().getCount());

		assertEquals("Biletiniz Açığa Alınmıştır.", tikla(a, 0, R.id.AcikAlPnr));
		veri = sorgula(pnr);
		// After Açığa Al the query shows status 2 and no status 0 anywhere.
		assertTrue(veri.contains("<PNRDurum>2</PNRDurum>") && !veri.contains("<PNRDurum>0</PNRDurum>"));
	}

	@Test
	public void rezervasyonSonTarihiVeIptalTekKoltukYaDaTumu() throws Exception {
		String pnr = sat(29, "1", "0", "ALİ KAYA", "AYHAN KAYA");
		String veri = sorgula(pnr);
		PnrOzet a = ac(pnr, null);
		View r0 = satir(a, 0);
		assertTrue(gorunur(r0, R.id.OpsiyonLinear) && gorunur(r0, R.id.IptalPnr) && gorunur(r0, R.id.IptalPnrDetay)
				&& gorunur(r0, R.id.SatisPnr));
		assertFalse(gorunur(r0, R.id.AcikAlPnr) || gorunur(r0, R.id.iadeButton));
		// For a reservation, ToplamUcretText holds the Rezerve_Saati deadline in the same date
		// form, and text3 shows the gender instead of a fare.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy HH.mm").format(
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(al(veri, "Rezerve_Saati"))), yazi(r0, R.id.ToplamUcretText));
		assertEquals("Bay", yazi(r0, R.id.text3));

		// IptalPnrDetay on row 1 cancels only that passenger. IptalPnr on a fresh summary's row 0
		// then cancels the whole booking, and the query answers Sonuc false.
		assertEquals("Biletiniz İptal Edilmiştir.", tikla(a, 1, R.id.IptalPnrDetay));
		veri = sorgula(pnr);
		assertTrue(veri.contains("ALİ KAYA") && !veri.contains("AYHAN KAYA"));

		assertEquals("Biletiniz İptal Edilmiştir.", tikla(ac(pnr, null), 0, R.id.IptalPnr));
		assertTrue(sorgula(pnr).contains("<Sonuc>false</Sonuc>"));
	}

	@Test
	public void iadeYalnizcaBiletIptalAktifIkenVardir() throws Exception {
		String pnr = sat(30, "0", "0", "EMRE ŞAHİN");
		// BiletIptalAktif is a static field, and set to 0 it leaves both refund controls hidden in
		// the rows built afterwards.
		Ara.BiletIptalAktif = "0";
		View r0 = satir(ac(pnr, null), 0);
		assertFalse(gorunur(r0, R.id.iadeButton) || gorunur(r0, R.id.iadeDetay));

		Akis.ara();
		assertEquals("1", Ara.BiletIptalAktif);
		assertEquals("Biletiniz İade Edilmiştir.", tikla(ac(pnr, null), 0, R.id.iadeButton));
		assertTrue(sorgula(pnr).contains("<Sonuc>false</Sonuc>"));
	}

	@Test
	public void ilkSatistanSonraHatirlatmaKurulurVeCalinincaBildirimGelir() throws Exception {
		String pnr = sat(31, "0", "0", "OSMAN ÇELİK");
		// The departure is read from YerelTarihSaat with its zone offset, and the alarm must fall
		// three hours earlier, 3 × 3600000 ms.
		long kalkis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).parse(al(sorgula(pnr), "YerelTarihSaat")).getTime();
		PnrOzet a = ac(pnr, "1");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(kalkis - 3 * 3600000L, alarm.triggerAtTime);

		// Sending the alarm's PendingIntent by hand fires it, and idling delivers the result that
		// posts the notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("Hatırlatma", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Seyahatinizin başlamasına çok kısa bir süre kaldı", n.extras.getString(Notification.EXTRA_TEXT));

		// A second booking (a reservation) has its own alarm and text; the first, made open, keeps no reminder.
		PnrOzet b = ac(sat(33, "1", "0", "EDA ÇELİK"), "1");
		shadowOf((AlarmManager) b.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
				.anyMatch(x -> "Rezervasyon sürenizin dolmasına çok kısa zaman kaldı".equals(x.extras.getString(Notification.EXTRA_TEXT))));
		tikla(ac(pnr, null), 0, R.id.AcikAlPnr);
		// Once the first PNR is open, every alarm scheduled by reopening it with Ilkislem 1 must
		// lie more than an hour ahead of now.
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf((AlarmManager) ac(pnr, "1").getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms())
			assertTrue(s.triggerAtTime > System.currentTimeMillis() + 3600000L);

		// The lookup after a sale failed (postData's "a"): an error, no crash.
		Robolectric.buildActivity(PnrOzet.class, new Intent().putExtra("PnrNu", pnr).putExtra("Veri", "a").putExtra("Ilkislem", "1"))
				.setup();
		assertEquals("hata", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void geriIlkSatistaAraAcarYoksaKapatir() throws Exception {
		String pnr = sat(32, "0", "0", "ONUR TEKİN");
		PnrOzet a = ac(pnr, "1");
		// With Ilkislem 1, Back starts Ara; without it, Back only finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Ara.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		PnrOzet b = ac(pnr, null);
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
	}
}
