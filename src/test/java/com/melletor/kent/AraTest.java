/*
 * Drives the Ara search screen under Robolectric with a paused main looper: the city spinners and
 * the swap button, the date slider and the day buttons, the Bileti Al request that starts the trip
 * list, and the exit question on Back. Ara loads and reloads its lists on other threads, so each
 * change is awaited with Akis.bekle rather than asserted straight away. istekler runs a test body
 * under a temporary default ProxySelector. That selector records every URI chosen from the main
 * looper thread, and it can make the first n service requests fail. tamam presses the Tamam button
 * of a date slider and is shared with the other slider tests.
 */
package com.melletor.kent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AraTest {
	@Before
	public void setUp() {
		// Each test starts the service afresh, so data from an earlier test does not carry over.
		Servis.baslat();
	}

	@Test
	public void seferAramaSehirlerTarihVeBiletiAl() throws Exception {
		// Akis.ara returns only once a.Varis is ANKARA, so the default selections asserted below
		// are already in place.
		Ara a = Akis.ara();
		Spinner kalkis = a.findViewById(R.id.spinner1), varis = a.findViewById(R.id.spinner2);
		assertEquals("İSTANBUL", kalkis.getSelectedItem());
		assertEquals("ANKARA", varis.getSelectedItem());

		// The swap refills the arrival list for the new departure, so the wait checks both the
		// spinner's item and a.Varis, since either may be set first.
		degistir(a);
		Akis.bekle(() -> "İSTANBUL".equals(varis.getSelectedItem()) && "İSTANBUL".equals(a.Varis));
		assertEquals("ANKARA", kalkis.getSelectedItem());
		assertEquals("İSTANBUL", varis.getSelectedItem());
		// A second swap must bring the pair back to the defaults.
		degistir(a);
		Akis.bekle(() -> "ANKARA".equals(varis.getSelectedItem()) && "ANKARA".equals(a.Varis));
		assertEquals("İSTANBUL", a.Kalis);

		// the slider opens on today: five days on, then the day buttons one back and one on
		a.findViewById(R.id.defaultDateSelectButton).performClick();
		// The click opened the slider, so it is the latest dialog; in labels[0] column 2 steps the
		// day forward by one on each click.
		DateSlider ds = (DateSlider) ShadowDialog.getLatestDialog();
		for (int n = 0; n < 5; n++) ds.labels[0][2].performClick();
		tamam(ds);
		assertEquals(Akis.tarih(5), a.Tarih);
		a.findViewById(R.id.oncekigunButton).performClick();
		assertEquals(Akis.tarih(4), a.Tarih);
		a.findViewById(R.id.sonrakigunButton).performClick();
		assertEquals(Akis.tarih(5), a.Tarih);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 5);
		// The button shows the day without a leading zero, the full month name, two spaces and the
		// year; gunText shows the full weekday name of the same date.
		assertEquals(String.format("%te %tB  %tY", c, c, c), ((TextView) a.findViewById(R.id.defaultDateSelectButton)).getText().toString());
		assertEquals(String.format("%tA", c), ((TextView) a.findViewById(R.id.gunText)).getText().toString());

		a.findViewById(R.id.biletal).performClick();
		Intent i = Akis.sonraki(a);
		assertEquals("com.melletor.kent.SEFERSAYFA", i.getAction());
		assertEquals("İSTANBUL", i.getStringExtra("Kalkis"));
		assertEquals("ANKARA", i.getStringExtra("Varis"));
		String[] t = Akis.tarih(5).split("-");
		// Tarih is day-month-year with an unpadded day: tarih(5) splits into year, month and day,
		// and parseInt turns a day of "07" into 7.
		assertEquals(Integer.parseInt(t[2]) + "-" + t[1] + "-" + t[0], i.getStringExtra("Tarih"));
		String seferler = i.getStringExtra("seferler");
		assertTrue(seferler, seferler.contains("<SeferTakipNo>102-" + Akis.tarih(5).replace("-", "") + "-0900-0-3</SeferTakipNo>"));
		// Splitting on "<Table>" gives one piece more than there are tables, so three trips are
		// expected.
		assertEquals(3, seferler.split("<Table>").length - 1);

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog soru = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Uygulamadan çıkmak istiyor musunuz ?", shadowOf(soru).getTitle().toString());
		assertFalse(a.isFinishing());
		soru.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's effect is only seen after the looper runs what the click posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void gunButonlariBugundenOncesiniReddeder() throws Exception {
		Ara a = Akis.ara();
		a.findViewById(R.id.oncekigunButton).performClick();
		// Today is the lower bound: the toast appears and Tarih stays today.
		assertEquals("Bu günden önceki tarih seçemezsiniz", ShadowToast.getTextOfLatestToast());
		assertEquals(Akis.tarih(0), a.Tarih);
		a.findViewById(R.id.sonrakigunButton).performClick();
		a.findViewById(R.id.oncekigunButton).performClick();
		assertEquals(Akis.tarih(0), a.Tarih);
		// Clearing the toasts makes the next assertion see a toast raised by this click, not the
		// earlier one.
		ShadowToast.reset();
		a.findViewById(R.id.oncekigunButton).performClick();
		assertEquals("Bu günden önceki tarih seçemezsiniz", ShadowToast.getTextOfLatestToast());
		assertEquals(Akis.tarih(0), a.Tarih);
	}

	/** İZMİR → BURSA swapped is BURSA → İZMİR, and no request runs on the main thread. */
	@Test
	public void degistirmeIkiSehriDegistirirIstekAnaIsParcacigindaYapilmaz() throws Exception {
		// The returned list holds the URIs that were requested from the main thread, so it must
		// come back empty.
		List<String> ana = istekler(0, () -> {
			Ara a = Akis.ara();
			Akis.sec(a, "İZMİR", "BURSA");
			degistir(a);
			Spinner v = a.findViewById(R.id.spinner2);
			// The wait ends when BURSA is no longer an arrival choice (it is now the departure),
			// the spinner accepts taps again, and a.Varis matches the item shown.
			Akis.bekle(() -> a.adapterVaris.getPosition("BURSA") < 0 && v.isClickable() && a.Varis.equals(v.getSelectedItem()));
			assertEquals("BURSA", ((Spinner) a.findViewById(R.id.spinner1)).getSelectedItem());
			assertEquals("İZMİR", a.Varis);
			return null;
		});
		assertEquals("[]", ana.toString());
	}

	/** The firm's parameters are lost on the way: the cities still come and can be chosen. */
	@Test
	public void firmaParametresiGelmezseSehirlerYineSecilir() throws Exception {
		// Only the first request to service.asmx fails; the later ones go through.
		istekler(1, () -> {
			// Built directly, because Akis.ara waits for the default arrival ANKARA.
			Ara a = Robolectric.buildActivity(Ara.class).setup().visible().get();
			Spinner k = a.findViewById(R.id.spinner1), v = a.findViewById(R.id.spinner2);
			// no home city: the placeholder stays selected and its (empty) arrival list comes first
			Akis.bekle(() -> a.adapterVaris != null && v.isClickable());
			k.setSelection(a.adapterKalkis.getPosition("İZMİR"));
			// The check is > 0, not >= 0, so BURSA must appear after the list's first entry.
			Akis.bekle(() -> v.isClickable() && a.adapterVaris.getPosition("BURSA") > 0);
			v.setSelection(a.adapterVaris.getPosition("BURSA"));
			Akis.bekle(() -> "İZMİR".equals(a.Kalis) && "BURSA".equals(a.Varis));
			return null;
		});
	}

	/**
	 * Runs r with the first dusur requests to the service dropped as a lost connection; gives the
	 * requests made on the main thread, which Android refuses (NetworkOnMainThreadException).
	 */
	static List<String> istekler(int dusur, Callable<?> r) throws Exception {
		// Requests are attributed to the main thread by comparing the calling thread with the main
		// looper's thread.
		Thread ana = Looper.getMainLooper().getThread();
		List<String> l = new ArrayList<String>();
		// A one-element array lets the anonymous selector count down the drops.
		int[] kalan = { dusur };
		ProxySelector eski = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			// Synchronized because requests may come from several threads at once and all of them
			// share l and kalan.
			public synchronized List<Proxy> select(URI u) {
				if (Thread.currentThread() == ana) l.add(u.toString());
				// Post-decrement: with dusur 1 the first service request sees 1 > 0 and is
				// dropped, and every later one sees 0 or less and passes through. Only paths
				// ending in service.asmx are counted.
				if (u.getPath().endsWith("service.asmx") && kalan[0]-- > 0)
					return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
				// Other URIs, and service requests past the count, go to the selector that was set
				// before.
				return eski.select(u);
			}
			public void connectFailed(URI u, SocketAddress a, IOException e) {
			}
		});
		try {
			r.call();
		} finally {
			// Restored even when r throws, so later tests use the normal selector.
			ProxySelector.setDefault(eski);
		}
		return l;
	}

	/** The swap button: on a device a selection of -1 on the old arrival list reaches no listener. */
	static void degistir(Ara a) {
		a.findViewById(R.id.degistirButton).performClick();
	}

	static void tamam(DateSlider ds) {
		// Searches the dialog's touchable views for the first Button labelled Tamam and clicks it;
		// the test fails if there is none.
		for (android.view.View v : ds.getWindow().getDecorView().getTouchables())
			if (v instanceof android.widget.Button && "Tamam".equals(((android.widget.Button) v).getText().toString())) {
				v.performClick();
				return;
			}
		fail("Tamam yok");
	}
}
