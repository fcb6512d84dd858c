/*
 * Tests the favourite passengers: Favorilist shows up to four saved passengers, and FavoriDetay is
 * the form for one of them. liste opens the list with a fresh FAVORILIST intent. ac clicks a
 * button and returns the FavoriDetay it starts, through MenuAkis.sonraki. kaydet fills the form,
 * saves, confirms the success dialog and returns the list the form starts after finishing. Names
 * are stored in upper case with Turkish casing, so ilker şık becomes İLKER ŞIK. Passengers are
 * kept in the package's SharedPreferences.
 */
package com.melletor.kent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favorilist and FavoriDetay. */
@RunWith(RobolectricTestRunner.class)
public class FavoriTest {
	@Before
	public void setUp() {
		Servis.baslat();
	}

	Favorilist liste() {
		// A new activity each time, so the list shows what is stored at that point.
		return Robolectric.buildActivity(Favorilist.class, new Intent("com.melletor.kent.FAVORILIST")).setup().get();
	}

	FavoriDetay ac(Favorilist l, int id) throws Exception {
		l.findViewById(id).performClick();
		return MenuAkis.sonraki(l);
	}

	static String yazi(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void yaz(android.app.Activity a, int id, String s) {
		if (s != null)
			((TextView) a.findViewById(id)).setText(s);
	}

	/** Fills the form (null leaves a field), saves, confirms and opens the list again. */
	Favorilist kaydet(FavoriDetay d, String ad, String soyad, String tc) throws Exception {
		yaz(d, R.id.favorilerimyeni1AdTextyeni, ad);
		yaz(d, R.id.favorilerimyeni1SoyadTextyeni, soyad);
		yaz(d, R.id.favorilerimyeni1TcNoTextyeni, tc);
		d.findViewById(R.id.verileriKaydetyeni).performClick();
		AlertDialog p = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bilgilerinizi kaydetme işlemi başarıyla tamamlandı.", shadowOf(p).getMessage());
		p.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the OK click the form finishes and starts the list again; that is the list
		// returned.
		MenuAkis.bekle();
		assertTrue(d.isFinishing());
		return MenuAkis.sonraki(d);
	}

	@Test
	public void addEditAndDeleteAllAfterAsking() throws Exception {
		Favorilist l = liste();
		// With nothing stored, the first passenger's button is hidden.
		assertEquals(View.GONE, l.findViewById(R.id.profilyolcuButton).getVisibility());
		FavoriDetay d = ac(l, R.id.yenikisiekle1);
		// The first passenger's form shows e-mail and phone; the other test shows that a second
		// passenger's form hides the phone.
		assertEquals(View.VISIBLE, d.findViewById(R.id.yolcuEpostaLinear).getVisibility());
		yaz(d, R.id.yolcuCepTelText, "05321234567");
		yaz(d, R.id.yolcuEpostaText, "ilker8@ornek.com");
		((Spinner) d.findViewById(R.id.yolcu1CinsiyetSpinneryeni)).setSelection(1);
		MenuAkis.bekle();
		// the birth date: the alternative slider ends today, so only a year back can be chosen
		d.findViewById(R.id.alternativeDateSelectButton).performClick();
		DateSlider ds = (DateSlider) ShadowDialog.getLatestDialog();
		assertTrue(ds instanceof AlternativeDateSlider);
		// The alternative slider ends today, so year forward is blocked and year back gives a date
		// one year ago, shown as "%td. %tB %tY".
		assertTrue(ds.labels[2][2].isOutOfBounds());
		ds.labels[2][0].performClick();
		AraTest.tamam(ds);
		Calendar dogum = Calendar.getInstance();
		dogum.add(Calendar.YEAR, -1);
		assertEquals(String.format("%td. %tB %tY", dogum, dogum, dogum), yazi(d, R.id.alternativeDateSelectButton));
		l = kaydet(d, "ilker", "şık", "12345678901");
		// Turkish upper case: i becomes İ and ı stays I, so ilker şık is shown as İLKER ŞIK.
		assertEquals("İLKER ŞIK", yazi(l, R.id.profilyolcuButton));
		assertEquals(View.VISIBLE, l.findViewById(R.id.profilyolcuButton).getVisibility());

		d = ac(l, R.id.profilyolcuButton);
		assertEquals("İLKER", yazi(d, R.id.favorilerimyeni1AdTextyeni));
		assertEquals("ŞIK", yazi(d, R.id.favorilerimyeni1SoyadTextyeni));
		assertEquals("12345678901", yazi(d, R.id.favorilerimyeni1TcNoTextyeni));
		assertEquals("05321234567", yazi(d, R.id.yolcuCepTelText));
		assertEquals("ilker8@ornek.com", yazi(d, R.id.yolcuEpostaText));
		assertEquals(1, ((Spinner) d.findViewById(R.id.yolcu1CinsiyetSpinneryeni)).getSelectedItemPosition());
		// Saving with no field changed keeps the stored name.
		l = kaydet(d, null, null, null);
		assertEquals("İLKER ŞIK", yazi(l, R.id.profilyolcuButton));

		l.findViewById(R.id.hepsiniSilButton).performClick();
		AlertDialog s = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Favori yolcuları silmek istediğinize eminmisiniz?", shadowOf(s).getMessage());
		// The negative answer keeps the list open and deletes nothing; the positive answer
		// deletes, shows a toast and finishes the list.
		s.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		MenuAkis.bekle();
		assertFalse(l.isFinishing());
		l.findViewById(R.id.hepsiniSilButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MenuAkis.bekle();
		assertEquals("Favori yolcular silindi.", ShadowToast.getTextOfLatestToast());
		assertTrue(l.isFinishing());
		l = liste();
		assertEquals(View.GONE, l.findViewById(R.id.profilyolcuButton).getVisibility());
		assertEquals(View.GONE, l.findViewById(R.id.hepsiniSilButton).getVisibility());
	}

	@Test
	public void fourPassengersHideAddEvenAfterAnEdit() throws Exception {
		// An empty TC number is accepted; only a length other than 11 is refused.
		Favorilist l = kaydet(ac(liste(), R.id.yenikisiekle1), "Ayşe", "Kara", "");
		FavoriDetay d = ac(l, R.id.yenikisiekle1);
		assertEquals(View.GONE, d.findViewById(R.id.yolcuCepTelLinear).getVisibility());
		l = kaydet(d, "Bora", "Ak", "");
		// Editing only the first name keeps the stored surname, which gives AYŞEGÜL KARA.
		l = kaydet(ac(l, R.id.profilyolcuButton), "Ayşegül", null, null);
		l = kaydet(ac(l, R.id.yenikisiekle1), "Cem", "Su", "");
		// With three passengers the add button is still shown; the fourth save hides it.
		assertEquals(View.VISIBLE, l.findViewById(R.id.yenikisiekle1).getVisibility());
		l = kaydet(ac(l, R.id.yenikisiekle1), "Deniz", "Öz", "");
		String[] ad = { "AYŞEGÜL KARA", "BORA AK", "CEM SU", "DENİZ ÖZ" };
		// The first passenger sits on profilyolcuButton and the rest follow in the order they were
		// added.
		int[] id = { R.id.profilyolcuButton, R.id.yolcu2Button, R.id.yolcu3Button, R.id.yolcu4Button };
		for (int k = 0; k < 4; k++)
			assertEquals(ad[k], yazi(l, id[k]));
		assertEquals(View.GONE, l.findViewById(R.id.yenikisiekle1).getVisibility());
	}

	@Test
	public void shortTcNoAndEmptyNameAreRefused() throws Exception {
		FavoriDetay d = ac(liste(), R.id.yenikisiekle1);
		yaz(d, R.id.favorilerimyeni1AdTextyeni, "Ece");
		// Ten digits are refused with a dialog. A valid TC number with an empty name is refused
		// with a toast. Either way the form stays open and AdiFavori1 is never written.
		yaz(d, R.id.favorilerimyeni1TcNoTextyeni, "1234567890");
		d.findViewById(R.id.verileriKaydetyeni).performClick();
		assertEquals("TCKN bilgisi 11 haneli olmalıdır.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		yaz(d, R.id.favorilerimyeni1AdTextyeni, "");
		yaz(d, R.id.favorilerimyeni1TcNoTextyeni, "12345678901");
		d.findViewById(R.id.verileriKaydetyeni).performClick();
		assertEquals("Lütfen yolcu adı bilgisini ekleyiniz. ", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		assertNull(shadowOf(d).getNextStartedActivity());
		assertNull(d.getSharedPreferences(d.getPackageName(), 0).getString("AdiFavori1", null));
	}
}
