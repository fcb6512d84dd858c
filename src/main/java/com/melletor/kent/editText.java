package com.melletor.kent;

import java.util.Locale;

import android.text.Editable;

/**
 * Keeps a name field as the tickets write names: in Turkish upper case. The Editable is changed
 * only where it differs, so the TextWatcher that calls this does not loop.
 */
public class editText {
	public static void editString(Editable s) {
		String yazi = s.toString();
		String buyuk = yazi.toUpperCase(new Locale("tr", "TR"));
		if (!buyuk.equals(yazi))
			s.replace(0, s.length(), buyuk);
	}
}
