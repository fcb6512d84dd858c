/*
 * Builds CustomAdapterView rows for three Devicee values and checks the row layout: the id comes
 * from the first constructor value, an icon comes first, then a vertical panel with the name above
 * the address.
 */
package com.melletor.kent;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomAdapterViewTest {
	@Before
	public void setUp() {
		Servis.baslat();
	}

	@Test
	public void rowHasIconForTypes0And1AndNameOverAddress() {
		Context c = RuntimeEnvironment.getApplication();
		for (int tip = 0; tip < 3; tip++) {
			CustomAdapterView v = new CustomAdapterView(c, new Devicee(7 + tip, tip, "Yazıcı " + tip, "00:11:22:33:44:5" + tip));
			assertEquals(7 + tip, v.getId());
			assertEquals(2, v.getChildCount());
			// The loop covers types 0, 1 and 2, and only types 0 and 1 get an icon drawable.
			assertEquals(tip < 2, ((ImageView) v.getChildAt(0)).getDrawable() != null);
			LinearLayout panel = (LinearLayout) v.getChildAt(1);
			assertEquals(LinearLayout.VERTICAL, panel.getOrientation());
			assertEquals("Yazıcı " + tip, ((TextView) panel.getChildAt(0)).getText().toString());
			assertEquals("00:11:22:33:44:5" + tip, ((TextView) panel.getChildAt(1)).getText().toString());
		}
	}
}
