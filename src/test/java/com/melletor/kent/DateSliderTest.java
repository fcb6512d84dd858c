/*
 * Tests DateSlider through DefaultDateSlider and AlternativeDateSlider. labels is a 3×3 grid: row
 * 0 steps the day, row 1 the month and row 2 the year. Column 0 steps back and column 2 forward,
 * and column 1 shows the value, for example the month name. isOutOfBounds marks a step that would
 * leave the range from min to max, and such a click leaves time as it is. Tamam gives time to the
 * listener, which stores it in secilen, and closes the dialog.
 */
package com.melletor.kent;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class DateSliderTest {
	Activity ekran;
	Calendar secilen;

	@Before
	public void setUp() {
		Servis.baslat();
		ekran = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static String gun(Calendar c) {
		return String.format("%tF", c);
	}

	@Test
	public void gunAyYilSinirlarIcindeKalirOnaylaninca() {
		Calendar bugun = Calendar.getInstance(), max = Calendar.getInstance();
		max.add(Calendar.YEAR, 10);
		// Arguments: the activity, the listener, the start date, min and max; here both start and
		// min are today, and max is ten years on.
		DateSlider ds = new DefaultDateSlider(ekran, (v, c) -> secilen = c, bugun, bugun, max);
		ds.show();
		for (int satir = 0; satir < 3; satir++) {
			// At today every back step is out of bounds; the click does nothing, and after it the
			// forward step is allowed.
			assertTrue(ds.labels[satir][0].isOutOfBounds());
			ds.labels[satir][0].performClick();
			assertFalse(ds.labels[satir][2].isOutOfBounds());
		}
		assertEquals(gun(bugun), gun(ds.time));
		assertEquals(String.format("%tB", bugun), ds.labels[1][1].getTimeText());

		Calendar beklenen = (Calendar) bugun.clone();
		beklenen.add(Calendar.MONTH, 1);
		beklenen.add(Calendar.DATE, -1);
		// A month on and then a day back gives today plus one month minus one day.
		ds.labels[1][2].performClick();
		ds.labels[0][0].performClick();
		assertEquals(gun(beklenen), gun(ds.time));
		// a month back would fall before today: the month is in bounds, the date stops at today
		ds.labels[1][0].performClick();
		assertEquals(gun(bugun), gun(ds.time));

		// Ten year steps reach max exactly; after that the day and year forward steps are out of
		// bounds, and a further click keeps max.
		for (int n = 0; n < 10; n++) ds.labels[2][2].performClick();
		assertEquals(gun(max), gun(ds.time));
		assertTrue(ds.labels[2][2].isOutOfBounds());
		assertTrue(ds.labels[0][2].isOutOfBounds());
		ds.labels[0][2].performClick();
		assertEquals(gun(max), gun(ds.time));

		AraTest.tamam(ds);
		assertEquals(gun(max), gun(secilen));
		assertFalse(ds.isShowing());
	}

	@Test
	public void alternatifSliderAltSinirsizUstSinirBugun() {
		Calendar bugun = Calendar.getInstance();
		// min is null, so there is no lower bound; max is today, so forward steps are blocked
		// while a year back and then a day back are allowed.
		DateSlider ds = new AlternativeDateSlider(ekran, (v, c) -> secilen = c, bugun, null, bugun);
		ds.show();
		assertTrue(ds.labels[0][2].isOutOfBounds());
		assertFalse(ds.labels[2][0].isOutOfBounds());
		ds.labels[2][0].performClick();
		ds.labels[0][0].performClick();
		Calendar beklenen = (Calendar) bugun.clone();
		beklenen.add(Calendar.YEAR, -1);
		beklenen.add(Calendar.DATE, -1);
		AraTest.tamam(ds);
		assertEquals(gun(beklenen), gun(secilen));
	}
}
