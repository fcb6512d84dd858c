package com.melletor.kent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: runs Ara → SeferSayfa → KoltukSayfa as a user would, against the stand-in. */
class Akis {
	/** Runs the main looper (with its clock) until c holds, at most 15 s; the screens work on threads. */
	static void bekle(Callable<Boolean> c) throws Exception {
		for (int n = 0; n < 300; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(c.call())) return;
			Thread.sleep(50);
		}
		assertTrue("beklenen durum gelmedi", c.call());
	}

	/** The next intent the activity starts, waiting for it. */
	static Intent sonraki(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		bekle(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Ara with its departure and arrival lists loaded and preselected. */
	static Ara ara() throws Exception {
		Servis.baslat();
		Ara a = Robolectric.buildActivity(Ara.class).setup().visible().get();
		bekle(() -> "ANKARA".equals(a.Varis));
		return a;
	}

	/** Chooses departure and arrival on Ara's spinners. */
	static void sec(Ara a, String kalkis, String varis) throws Exception {
		Spinner k = a.findViewById(R.id.spinner1), v = a.findViewById(R.id.spinner2);
		k.setSelection(a.adapterKalkis.getPosition(kalkis));
		bekle(() -> kalkis.equals(a.Kalis) && v.getAdapter() == a.adapterVaris && v.isClickable() && a.Varis != null
				&& !a.Varis.equals(kalkis) && !"Seçiniz.".equals(a.Varis));
		v.setSelection(a.adapterVaris.getPosition(varis));
		bekle(() -> varis.equals(a.Varis));
	}

	/** Steps Ara's date gun days on and asks for the trips: SeferSayfa as Bileti Al opens it. */
	static SeferSayfa seferSayfa(Ara a, int gun) throws Exception {
		for (int n = 0; n < gun; n++) a.findViewById(R.id.sonrakigunButton).performClick();
		a.findViewById(R.id.biletal).performClick();
		Intent i = sonraki(a);
		return Robolectric.buildActivity(SeferSayfa.class, i).setup().visible().get();
	}

	static SeferSayfa seferSayfa(int gun, String kalkis, String varis) throws Exception {
		Ara a = ara();
		if (!kalkis.equals(a.Kalis) || !varis.equals(a.Varis)) sec(a, kalkis, varis);
		return seferSayfa(a, gun);
	}

	/** Taps trip pos of the list and opens the KoltukSayfa it asks for. */
	static KoltukSayfa koltukSayfa(SeferSayfa s, int pos) throws Exception {
		ListView l = s.getListView();
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		Intent i = sonraki(s);
		KoltukSayfa k = Robolectric.buildActivity(KoltukSayfa.class, i).setup().visible().get();
		bekle(() -> k.getListView().getAdapter() != null);
		ShadowAlertDialog.reset();
		return k;
	}

	/** The view of a cell of the seat plan (index = row * 5 + column), as the list draws it. */
	static View hucre(KoltukSayfa k, int index) {
		ListView l = k.getListView();
		View row = l.getAdapter().getView(index / 5, null, l);
		int[] ids = { R.id.ImageButton1, R.id.ImageButton2, R.id.ImageButton3, R.id.ImageButton4, R.id.ImageButton5 };
		return row.findViewById(ids[index % 5]);
	}

	/** Taps the cell of seat no; the first tap answers the gender dialog with Bay or Bayan. */
	static void koltuk(KoltukSayfa k, int no, boolean bayan) {
		for (int i = 0; i < k.koltukDurum.length; i++) {
			if (k.koltukDurum[i][1].equals(String.valueOf(no))) {
				Dialog once = ShadowDialog.getLatestDialog();
				hucre(k, i).performClick();
				Dialog d = ShadowDialog.getLatestDialog();
				if (d != once && d != null && d.isShowing() && d.findViewById(R.id.dialogButtonBay) != null)
					d.findViewById(bayan ? R.id.dialogButtonBayan : R.id.dialogButtonBay).performClick();
				return;
			}
		}
		throw new AssertionError("koltuk yok: " + no);
	}

	/** SeferTakipNo of a line's trip on today + gun, from stop i to stop j, as the stand-in numbers it. */
	static String takip(String hat, String saat, int gun, int i, int j) {
		return hat + "-" + tarih(gun).replace("-", "") + "-" + saat.replace(":", "") + "-" + i + "-" + j;
	}

	/** yyyy-MM-dd of today + gun. */
	static String tarih(int gun) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, gun);
		return String.format("%tY-%tm-%td", c, c, c);
	}

	/** Holds seats of a trip through the service (a reservation), as another customer would; the reply. */
	static String rezerve(String seferTakipNo, boolean bayan, int... koltuklar) {
		StringBuilder x = new StringBuilder("<Satis><SeferTakipNo>" + seferTakipNo + "</SeferTakipNo><IslemTipi>1</IslemTipi><WebUyeNo>0</WebUyeNo><Email>diger"
				+ seferTakipNo + "@ornek.com</Email><Telefon>05001112233</Telefon>");
		for (int no : koltuklar)
			x.append("<Yolcu><KoltukNo>" + no + "</KoltukNo><AdSoyad>DİĞER YOLCU</AdSoyad><TcKimlikNo></TcKimlikNo><Cinsiyet>" + (bayan ? "Bayan" : "Bay") + "</Cinsiyet></Yolcu>");
		return postData.postdata(RuntimeEnvironment.getApplication().getString(R.string.FirmaURL), x.append("</Satis>").toString());
	}
}
