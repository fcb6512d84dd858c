package com.melletor.kent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AraTest {
	@Before
	public void setUp() {
		Servis.baslat();
	}

	@Test
	public void seferAramaSehirlerTarihVeBiletiAl() throws Exception {
		Ara a = Akis.ara();
		Spinner kalkis = a.findViewById(R.id.spinner1), varis = a.findViewById(R.id.spinner2);
		assertEquals("İSTANBUL", kalkis.getSelectedItem());
		assertEquals("ANKARA", varis.getSelectedItem());

		degistir(a);
		Akis.bekle(() -> "İSTANBUL".equals(varis.getSelectedItem()) && "İSTANBUL".equals(a.Varis));
		assertEquals("ANKARA", kalkis.getSelectedItem());
		assertEquals("İSTANBUL", varis.getSelectedItem());
		degistir(a);
		Akis.bekle(() -> "ANKARA".equals(varis.getSelectedItem()) && "ANKARA".equals(a.Varis));
		assertEquals("İSTANBUL", a.Kalis);

		// the slider opens on today: five days on, then the day buttons one back and one on
		a.findViewById(R.id.defaultDateSelectButton).performClick();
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
		assertEquals(String.format("%te %tB  %tY", c, c, c), ((TextView) a.findViewById(R.id.defaultDateSelectButton)).getText().toString());
		assertEquals(String.format("%tA", c), ((TextView) a.findViewById(R.id.gunText)).getText().toString());

		a.findViewById(R.id.biletal).performClick();
		Intent i = Akis.sonraki(a);
		assertEquals("com.melletor.kent.SEFERSAYFA", i.getAction());
		assertEquals("İSTANBUL", i.getStringExtra("Kalkis"));
		assertEquals("ANKARA", i.getStringExtra("Varis"));
		String[] t = Akis.tarih(5).split("-");
		assertEquals(Integer.parseInt(t[2]) + "-" + t[1] + "-" + t[0], i.getStringExtra("Tarih"));
		String seferler = i.getStringExtra("seferler");
		assertTrue(seferler, seferler.contains("<SeferTakipNo>102-" + Akis.tarih(5).replace("-", "") + "-0900-0-3</SeferTakipNo>"));
		assertEquals(3, seferler.split("<Table>").length - 1);

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog soru = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Uygulamadan çıkmak istiyor musunuz ?", shadowOf(soru).getTitle().toString());
		assertFalse(a.isFinishing());
		soru.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void gunButonlariBugundenOncesiniReddeder() throws Exception {
		Ara a = Akis.ara();
		a.findViewById(R.id.oncekigunButton).performClick();
		assertEquals("Bu günden önceki tarih seçemezsiniz", ShadowToast.getTextOfLatestToast());
		assertEquals(Akis.tarih(0), a.Tarih);
		a.findViewById(R.id.sonrakigunButton).performClick();
		a.findViewById(R.id.oncekigunButton).performClick();
		assertEquals(Akis.tarih(0), a.Tarih);
		ShadowToast.reset();
		a.findViewById(R.id.oncekigunButton).performClick();
		assertEquals("Bu günden önceki tarih seçemezsiniz", ShadowToast.getTextOfLatestToast());
		assertEquals(Akis.tarih(0), a.Tarih);
	}

	/** The swap button: on a device a selection of -1 on the old arrival list reaches no listener. */
	static void degistir(Ara a) {
		a.findViewById(R.id.degistirButton).performClick();
	}

	static void tamam(DateSlider ds) {
		for (android.view.View v : ds.getWindow().getDecorView().getTouchables())
			if (v instanceof android.widget.Button && "Tamam".equals(((android.widget.Button) v).getText().toString())) {
				v.performClick();
				return;
			}
		fail("Tamam yok");
	}
}
