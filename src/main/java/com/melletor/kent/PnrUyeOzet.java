/*
 * Lists the signed-in member's tickets and opens one on tap. onCreate reads WebUyeNo and the login
 * flag from the package's shared preferences and stops with a prompt when either is missing;
 * otherwise it runs pnrSorgula with an empty PNR. listeDoldur parses that reply into two parallel
 * lists: pnrList holds the keys and satirList the visible rows behind the adapter. A tap reruns
 * the task with the PNR at that position.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The logged-in member's tickets (stored giris "true"). PnrSorgula with an empty Pnr and the
 * stored WebUyeNo lists them, one row per PNR. A tap asks PnrSorgula for that PNR and opens
 * PNROZET as BiletSayfa does.
 */
public class PnrUyeOzet extends Activity {

	/**
	 * The member number sent with every query; "0" or "" means there is no member and blocks
	 * loading.
	 */
	String WebUyeNo = "0";
	/**
	 * Parallel to satirList: index i of both lists describes the same row, so the click position
	 * picks the PNR.
	 */
	ArrayList<String> pnrList = new ArrayList<String>();
	ArrayList<String> satirList = new ArrayList<String>();
	ArrayAdapter<String> adapterPnr;
	TextView UyeBiletText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pnruyeozet);

		UyeBiletText = (TextView) findViewById(R.id.UyeBiletText);
		ListView UyeBiletList = (ListView) findViewById(R.id.UyeBiletList);
		adapterPnr = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, satirList);
		UyeBiletList.setAdapter(adapterPnr);

		SharedPreferences mSharedPrefs = getSharedPreferences(getApplicationInfo().packageName, MODE_PRIVATE);
		WebUyeNo = mSharedPrefs.getString("WebUyeNo", "0");

		// The click listener is set only after this check, so without a login the list stays empty
		// and does nothing on tap.
		if (!mSharedPrefs.getString("giris", "0").equals("true") || WebUyeNo.equals("") || WebUyeNo.equals("0")) {
			UyeBiletText.setText("Biletlerinizi görmek için üye girişi yapınız.");
			return;
		}

		UyeBiletList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new pnrSorgula().execute(pnrList.get(position));
			}
		});

		UyeBiletText.setText("Yükleniyor...");
		new pnrSorgula().execute("");
	}

	/**
	 * An empty Pnr lists every ticket of the member; a PNR asks for that ticket only and opens it.
	 */
	public class pnrSorgula extends AsyncTask<String, Void, String> {

		/**
		 * Kept from doInBackground so that onPostExecute knows which kind of query ran; empty
		 * means the full list.
		 */
		String Pnr = "";

		protected String doInBackground(String... params) {
			Pnr = params[0];
			// Both values are HTML-encoded, so characters such as < and & in them cannot break the
			// XML.
			String sorgu = "<PnrSorgula><Pnr>" + TextUtils.htmlEncode(Pnr)
					+ "</Pnr><Parametre></Parametre><WebUyeNo>" + TextUtils.htmlEncode(WebUyeNo)
					+ "</WebUyeNo><BiletTipi>1</BiletTipi></PnrSorgula>";
			return postData.postdata(getResources().getString(R.string.FirmaURL), sorgu);
		}

		protected void onPostExecute(String veri) {
			// A list reply is always handed to the parser; a single-ticket reply without <PNRNo>
			// shows an error dialog instead of opening PNROZET.
			if (Pnr.equals("")) {
				listeDoldur(veri);
			} else if (!veri.contains("<PNRNo>")) {
				AlertDialog.Builder adb = new AlertDialog.Builder(PnrUyeOzet.this);
				adb.setTitle("Bilgilendirme");
				adb.setMessage(hata(veri));
				adb.setPositiveButton("Ok", null);
				adb.show();
			} else {
				Intent pnrOzetIntent = new Intent("com.melletor.kent.PNROZET");
				pnrOzetIntent.putExtra("PnrNu", Pnr);
				pnrOzetIntent.putExtra("AdTel", "");
				pnrOzetIntent.putExtra("Veri", veri);
				startActivity(pnrOzetIntent);
			}
		}
	}

	/**
	 * One row per PNR, in the order of the reply: PNR, route, departure, seats and state.
	 */
	private void listeDoldur(String veri) {
		pnrList.clear();
		satirList.clear();
		// Keyed by PNR, so several Table rows of one ticket merge into a single row, kept in
		// first-seen order.
		LinkedHashMap<String, String[]> biletler = new LinkedHashMap<String, String[]>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(veri));
			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName("Table");

			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				String Pnr = deger(element, "PNRNo");
				String[] bilet = biletler.get(Pnr);
				if (bilet == null) {
					String Durum = deger(element, "PNRDurum");
					// Codes 0, 1 and 2 become words; any other code is shown as it arrived.
					if (Durum.equals("0")) {
						Durum = "Satış";
					} else if (Durum.equals("1")) {
						Durum = "Rezervasyon";
					} else if (Durum.equals("2")) {
						Durum = "Açık Bilet";
					}
					Calendar cal = Calendar.getInstance();
					// Internet_saati must match yyyy-MM-dd'T'HH:mm:ss; a parse failure, like a
					// missing tag, jumps to the catch block.
					cal.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(deger(element, "Internet_saati")));
					bilet = new String[] { deger(element, "KalkisYeri") + " - " + deger(element, "VarisYeri"),
							String.format("%td.%tm.%tY %tH.%tM", cal, cal, cal, cal, cal), Durum,
							deger(element, "Koltuk_No") };
					biletler.put(Pnr, bilet);
				} else {
					// A repeated PNR only adds its seat: seats 12 then 13 give "12, 13".
					bilet[3] = bilet[3] + ", " + deger(element, "Koltuk_No");
				}
			}
		} catch (Exception e) {
			// Any failure, including a failed post whose body isn't XML, shows no tickets at all
			// rather than a partial list.
			biletler.clear();
		}

		for (String Pnr : biletler.keySet()) {
			String[] bilet = biletler.get(Pnr);
			pnrList.add(Pnr);
			satirList.add(Pnr + "  " + bilet[0] + "\n" + bilet[1] + "  Koltuk: " + bilet[3] + "  " + bilet[2]);
		}
		adapterPnr.notifyDataSetChanged();

		if (pnrList.size() == 0) {
			UyeBiletText.setText("Kayıtlı biletiniz bulunmamaktadır.");
		} else {
			UyeBiletText.setText("Biletinizi seçiniz.");
		}
	}

	private String hata(String veri) {
		if (veri.contains("<Hata>")) {
			// The text between the first <Hata> and the </Hata> after it.
			return veri.split("<Hata>")[1].split("</Hata>")[0];
		}
		return "İşlem Sırasında HATA oluşmuştur.";
	}

	private static String deger(Element element, String ad) {
		// Text of the first matching descendant; a missing tag makes item(0) null, and the
		// resulting exception is caught in listeDoldur.
		return element.getElementsByTagName(ad).item(0).getTextContent();
	}
}
