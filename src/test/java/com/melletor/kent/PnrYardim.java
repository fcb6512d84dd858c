package com.melletor.kent;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the ticket tests (BiletSayfa, PnrOzet, PnrUyeOzet) against the stand-in. */
final class PnrYardim {
	static final String TELEFON = "05551234567";

	static String post(String xml) {
		return postData.postdata(RuntimeEnvironment.getApplication().getString(R.string.FirmaURL), xml);
	}

	/** The text of the first tag in xml, or "". */
	static String al(String xml, String tag) {
		int i = xml.indexOf("<" + tag + ">");
		return i < 0 ? "" : xml.substring(i + tag.length() + 2, xml.indexOf("</" + tag + ">", i));
	}

	/**
	 * Posts the stand-in's Satis for men named adlar on the İSTANBUL-ANKARA trip of today+gun:
	 * islemTipi 0 sells, 1 reserves. Returns the PNR.
	 */
	static String sat(int gun, String islemTipi, String webUyeNo, String... adlar) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, gun);
		String takip = al(post("<Sefer><KalkisAdi>İSTANBUL</KalkisAdi><VarisAdi>ANKARA</VarisAdi><Tarih>"
				+ new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime())
				+ "</Tarih><IslemTipi>0</IslemTipi><YolcuSayisi>1</YolcuSayisi></Sefer>"), "SeferTakipNo");
		String otobus = post("<Otobus><SeferTakipNo>" + takip + "</SeferTakipNo><WebUyeNo>0</WebUyeNo></Otobus>");
		StringBuilder y = new StringBuilder();
		int n = 0;
		for (String k : otobus.split("<Koltuk>")) {
			if (n < adlar.length && k.contains("<KoltukNo>") && Integer.parseInt(al(k, "KoltukNo")) > 0
					&& al(k, "Durum").equals("0") && al(k, "DurumYan").equals("0")) {
				y.append("<Yolcu><KoltukNo>" + al(k, "KoltukNo") + "</KoltukNo><AdSoyad>" + adlar[n++]
						+ "</AdSoyad><TcKimlikNo></TcKimlikNo><Cinsiyet>Bay</Cinsiyet></Yolcu>");
			}
		}
		String pnr = al(post("<Satis><SeferTakipNo>" + takip + "</SeferTakipNo><IslemTipi>" + islemTipi
				+ "</IslemTipi><WebUyeNo>" + webUyeNo + "</WebUyeNo><Email>yolcu@ornek.com</Email><Telefon>" + TELEFON
				+ "</Telefon>" + y + "<KartNo>4111111111111111</KartNo><SonKullanma>12/30</SonKullanma><Cvc>123</Cvc></Satis>"),
				"PNRNo");
		assertTrue("Satis PNR vermedi", pnr.length() == 6);
		return pnr;
	}

	/** PnrSorgula as BiletSayfa sends it, with the contact phone. */
	static String sorgula(String pnr) {
		return post("<PnrSorgula><Pnr>" + pnr + "</Pnr><Parametre>" + TELEFON
				+ "</Parametre><WebUyeNo>0</WebUyeNo><BiletTipi>1</BiletTipi></PnrSorgula>");
	}
}
