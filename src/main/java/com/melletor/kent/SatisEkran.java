package com.melletor.kent;

import android.app.Activity;

// SKELETON: to be written (issue 5)
public class SatisEkran extends Activity {
	public static String KalkisSehir = "", VarisSehir = "", Saat = "", toplamTutar = "", KoltukNu = "";
}
