/*
 * Lets a user look up a booking by PNR plus a name or phone value, or pick one of up to ten
 * locally saved bookings to fill those two fields. onCreate wires the screen only when a network
 * is active, and builds the saved-booking list from SharedPreferences entries indexed by the
 * running count IdPnr. The search button posts an XML query on a worker thread, and populateList
 * turns the reply into HataMesaj and prn. The main-thread handler then shows the error or opens
 * the summary screen with the number, the name/phone value and the raw reply.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.StringReader;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BiletSayfa extends Activity {

	/**
	 * Preferences file named after the package, holding WebUyeNo, the count IdPnr and, for each n,
	 * the keys PNRn, Adin, Soyadin and İslemZamann.
	 */
	SharedPreferences pnrKayit;
	SharedPreferences.Editor pnrKayitEditor;

	ArrayAdapter<String> adapterKayitliPnr;

	String PnrNu = "";
	String AdTel = "";
	/**
	 * Overwritten with the last PNRNo read from a reply; starts as "1".
	 */
	String prn = "1";
	/**
	 * Raw text of the last reply, passed on as the Veri extra.
	 */
	String veri = "";

	/**
	 * Empty means the last query succeeded; populateList fills it with the service's Hata text or
	 * a general message.
	 */
	String HataMesaj = "";

	String pnr = "";
	String parametre = "";
	String WebUyeNo = "0";

	/**
	 * One row per shown saved booking: [0] PNR, [1] name, [2] surname; row i matches spinner
	 * position i + 1.
	 */
	String[][] pnrArray;
	/**
	 * Spinner labels: slot 0 is a header line, then one "PNR label" entry per booking.
	 */
	String[] pnrArrayShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.biletsayfa);

		// Without an active network no view gets listeners; only the alert below is shown.
		if (isConn()) {

			Button PnrAraButton = (Button) findViewById(R.id.PnrAraButton);
			Button BiletUyeIslemleributton = (Button) findViewById(R.id.BiletIslemlerimButton);

			final EditText PnrNuEdit = (EditText) findViewById(R.id.PnrNuEdit);
			final EditText AdTelEdit = (EditText) findViewById(R.id.adiTelEdit);

			Spinner kayitliPNRSpinner = (Spinner) findViewById(R.id.kayitliPNRSpinner);
			kayitliPNRSpinner.setPrompt("Kayıtlı İşlem Seçiniz..");

			final LinearLayout bannerImage = (LinearLayout) findViewById(R.id.imageBanner);

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// Banner height is a quarter of the screen width, so 1080 px wide gives 270 px high.
			bannerImage.setLayoutParams(new LinearLayout.LayoutParams(wm.getDefaultDisplay().getWidth(),
					wm.getDefaultDisplay().getWidth() / 4));

			final ImageView imv = new ImageView(this);
			// The image loads into an ImageView that is never attached, and only on success
			// becomes the banner background.
			Picasso.with(BiletSayfa.this)
					.load(getResources().getString(R.string.FirmaLogoURL) + Ara.FirmaNo + "b1.jpg").into(imv, new Callback.EmptyCallback() {
						@Override public void onSuccess() {
							bannerImage.setBackground(imv.getDrawable());
						}
					});

			pnrKayit = getSharedPreferences(getApplicationInfo().packageName, Context.MODE_PRIVATE);
			pnrKayitEditor = pnrKayit.edit();

			WebUyeNo = pnrKayit.getString("WebUyeNo", "0");

			// Capped at ten bookings, with one extra label slot for the header; with IdPnr 0 only
			// the header exists.
			if (pnrKayit.getInt("IdPnr", 0) < 10) {
				pnrArray = new String[pnrKayit.getInt("IdPnr", 0)][3];
				pnrArrayShow = new String[pnrKayit.getInt("IdPnr", 0) + 1];

			} else {
				pnrArray = new String[10][3];
				pnrArrayShow = new String[11];

			}

			if (pnrArrayShow.length == 1) {
				pnrArrayShow[0] = "Kayıtlı işleminiz bulunmamaktadır.";
			} else {
				pnrArrayShow[0] = "Kayıtlı İşlemlerim";
			}

			// Walks keys from IdPnr down to 1, so the highest-numbered booking comes first; i
			// counts rows and filling stops after ten. For IdPnr 12, keys 12 to 3 fill rows 0 to 9
			// and keys 2 and 1 are skipped.
			for (int i = -1, k = pnrKayit.getInt("IdPnr", 0); k > 0; k--) {

				if (++i < 10) {

					// Çek PnrNu-----------------------------

					pnrArray[i][0] = pnrKayit.getString("PNR" + Integer.toString(k),
							" ");

					// Çek Adı, Soyadı ----------------------
					// Soyadı Sonda------------
					pnrArray[i][1] = pnrKayit.getString("Adi" + Integer.toString(k),
							" ");
					pnrArray[i][2] = pnrKayit.getString("Soyadi" + Integer.toString(k),
							" ");

					// ------------------------------

					String ZamanText = "Daha Önce";

					Calendar islemCal = Calendar.getInstance();

					// A missing timestamp reads as 0, the epoch, which ends up as "Daha Önce".
					islemCal.setTimeInMillis(pnrKayit.getLong("İslemZaman" + Integer.toString(k), 0));

					// son 2 saat içindeki işlemler "Az Önce" sayılır
					Calendar toDayCal = Calendar.getInstance();

					toDayCal.add(Calendar.HOUR, -2);

					// Checked in order: within the last two hours, then same calendar year and day
					// as now, then within the 24 hours before now; older keeps "Daha Önce". At
					// 09:00, an entry from 08:00 gets "Az Önce", one from 01:00 "Bu Gün", one from
					// 23:30 the evening before "Dün".
					if (islemCal.getTimeInMillis() > toDayCal.getTimeInMillis()) {
						ZamanText = "Az Önce";
					} else {

						Calendar toDayCal1 = Calendar.getInstance();

						if (islemCal.get(Calendar.YEAR) == toDayCal1.get(Calendar.YEAR)
								&& islemCal.get(Calendar.DAY_OF_YEAR) == toDayCal1.get(Calendar.DAY_OF_YEAR)) {
							ZamanText = "Bu Gün";
						} else {

							toDayCal1.add(Calendar.HOUR, -24);

							if (islemCal.getTimeInMillis() > toDayCal1.getTimeInMillis()) {
								ZamanText = "Dün";
							}
						}
					}

					// Label i + 1 pairs with pnrArray row i, giving text such as "ABC123 Dün".
					pnrArrayShow[i + 1] = pnrKayit.getString(
							"PNR" + Integer.toString(k), " ") + " " + ZamanText;
				}
			}

			// The overrides return the stock views unchanged, so rows look like the platform
			// spinner items.
			adapterKayitliPnr = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, pnrArrayShow) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);

					return v;
				}

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);

					return v;
				}
			};

			adapterKayitliPnr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			kayitliPNRSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					// Position 0 is the header and leaves the fields as they are; other positions
					// map to pnrArray row pos - 1.
					if (pos > 0) {

						PnrNuEdit.setText(pnrArray[pos - 1][0]);

						// Soyadı arka-------------------
						String[] splited = pnrArray[pos - 1][1].split("\\s+");

						// Only the last whitespace-separated word of the stored name is used, so
						// "X Y" gives "Y"; setText fires the watchers, which update PnrNu and
						// AdTel.
						AdTelEdit.setText(splited[splited.length - 1]);
						// -------------------------------
					}

				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// Apply the adapter to the spinner

			kayitliPNRSpinner.setAdapter(adapterKayitliPnr);

			// Alt Menu-------------------------------------------

			AltMenu();

			// ---------------------------------------------------

			PnrNuEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// PnrNu and AdTel mirror the trimmed edit texts. The lookup thread reads these
					// fields, not the views.
					PnrNu = PnrNuEdit.getText().toString().trim();

				}
			});

			AdTelEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					AdTel = AdTelEdit.getText().toString().trim();

				}
			});

			BiletUyeIslemleributton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(BiletSayfa.this, PnrUyeOzet.class);

					// arkaPlanIsleri does no work; it only shows and then dismisses a progress
					// dialog while the next screen starts.
					new arkaPlanIsleri().execute();
					startActivity(intent);

				}
			});

			PnrAraButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final ProgressDialog progDailog = ProgressDialog.show(
							BiletSayfa.this, null,
							"İşleminiz Gerçekleştiriliyor....", true);
					new Thread(new Runnable() {
						public void run() {

							// Cleared so an error from an earlier search does not carry over;
							// populateList sets it only on failure.
							HataMesaj = "";

							// Request XML with the typed values escaped. WebUyeNo and BiletTipi are
							// always sent as "0" and "1" here, not the stored WebUyeNo.
							String sorgu = "<PnrSorgula><Pnr>" + TextUtils.htmlEncode(PnrNu)
									+ "</Pnr><Parametre>" + TextUtils.htmlEncode(AdTel)
									+ "</Parametre><WebUyeNo>" + "0"
									+ "</WebUyeNo><BiletTipi>" + "1"
									+ "</BiletTipi></PnrSorgula>";

							veri = postData.postdata(
									Ara.MusteriUrl, sorgu);

							populateList(veri);

							// Parsing already ran on this worker thread; the handler acts on
							// HataMesaj on the main thread, and the dialog is dismissed after the
							// message is queued.
							handler.sendEmptyMessage(0);

							progDailog.dismiss();

						}
					}).start();

				}
			});

		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Bağlantı Sağlanamadı.");
			adb.setMessage("Lütfen İnternet Bağlantınızı \nKontrol Ediniz.  ");
			adb.setPositiveButton("Ok", null);
			adb.show();

		}

	}

	/**
	 * Created on the main thread, so handleMessage runs there and can show dialogs and start
	 * activities; only what 0 does anything.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 0:
				if (HataMesaj != "") {
					AlertDialog.Builder adb = new AlertDialog.Builder(
							BiletSayfa.this);
					adb.setTitle("Bilgilendirme");
					adb.setMessage(HataMesaj);
					adb.setPositiveButton("Ok", null);
					adb.show();
				} else {

					// putExtras merges each bundle into one extras set, so the summary screen
					// receives PnrNu, AdTel and Veri together.
					Intent pnrOzetIntent = new Intent("com.melletor.kent.PNROZET");
					Bundle bundlePnr = new Bundle();
					Bundle bundleAdTel = new Bundle();
					Bundle bundleveri = new Bundle();

					bundlePnr.putString("PnrNu", PnrNu);
					bundleAdTel.putString("AdTel", AdTel);
					bundleveri.putString("Veri", veri);

					pnrOzetIntent.putExtras(bundleAdTel);
					pnrOzetIntent.putExtras(bundlePnr);
					pnrOzetIntent.putExtras(bundleveri);

					startActivity(pnrOzetIntent);

				}

				break;

			case 1:

				break;
			}

		}
	};

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public boolean isConn() {

		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivity.getActiveNetworkInfo() != null
				&& connectivity.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Wires the bottom menu; the member-login button is removed from layout when Ara.UyelikAktif
	 * is "0". Each wired button flashes the arkaPlanIsleri dialog and starts its screen by intent
	 * action.
	 */
	public void AltMenu() {

		Button araButton = (Button) findViewById(R.id.button1);
		Button biletButton = (Button) findViewById(R.id.button2);
		Button uyeGirisButton = (Button) findViewById(R.id.button3);
		Button dahaFazlaButton = (Button) findViewById(R.id.button4);

		if (Ara.UyelikAktif.equals("0")) {

			uyeGirisButton.setVisibility(View.GONE);

		}

		araButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				new arkaPlanIsleri().execute();

				Intent AraSayfa = new Intent("com.melletor.kent.ARA");

				startActivity(AraSayfa);

			}
		});

		dahaFazlaButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				new arkaPlanIsleri().execute();

				Intent DahaFazlaSayfa = new Intent("com.melletor.kent.DAHAFAZLA");

				startActivity(DahaFazlaSayfa);

			}
		});

		uyeGirisButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				new arkaPlanIsleri().execute();
				// Üyelik-j
				Intent UyeSayfa = new Intent("com.melletor.kent.UYELIKSAYFA");

				Bundle SatisIslem = new Bundle();
				SatisIslem.putString("GirisIslem", "Giris");

				UyeSayfa.putExtras(SatisIslem);
				startActivity(UyeSayfa);

			}
		});

	}

	/**
	 * Shows its dialog as soon as it is constructed, so it must be built on the main thread;
	 * onPreExecute changes the text to "Yükleniyor...", doInBackground returns at once and
	 * onPostExecute dismisses it.
	 */
	public class arkaPlanIsleri extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog = ProgressDialog.show(BiletSayfa.this,
				null, "İşleminiz Gerçekleştiriliyor....", true);

		protected void onPostExecute(Void unused) {

			dialog.dismiss();

		}

		protected void onPreExecute() {
			dialog.setMessage("Yükleniyor...");
			dialog.show();

		}

		protected Void doInBackground(Void... params) {

			return null;
		}

	}

	/**
	 * Used when a reply has no IslemSonuc: copies PNRNo from each Table element into prn, so the
	 * last one wins. Any error is swallowed and HataMesaj is left empty, so the caller treats the
	 * reply as a success.
	 */
	private void populateListHatasız(String postedData) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(postedData));

			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName("Table");

			for (int i = 0; i < nodes.getLength(); i++) {

				Element element = (Element) nodes.item(i);

				Element line = (Element) element.getElementsByTagName("PNRNo")
						.item(0);
				prn = getCharacterDataFromElement(line);

			}

			return;

		} catch (Exception e) {
		}
	}

	/**
	 * For each IslemSonuc, HataMesaj is reset and then filled from Hata when Sonuc is "false", and
	 * PNRNo goes into prn. With several results, the last one decides. A missing child element
	 * throws; the catch keeps a Hata already read, and an unreadable reply gets a general error.
	 */
	private void populateList(String postedData) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(postedData));

			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName("IslemSonuc");

			if (nodes.getLength() > 0) {

				for (int i = 0; i < nodes.getLength(); i++) {

					Element element = (Element) nodes.item(i);

					Element line = (Element) element.getElementsByTagName(
							"Sonuc").item(0);

					String islemSonuc = getCharacterDataFromElement(line);

					HataMesaj = "";

					if (islemSonuc.equals("false")) {

						Element line1 = (Element) element.getElementsByTagName(
								"Hata").item(0);
						HataMesaj = getCharacterDataFromElement(line1);

					}

					Element line1 = (Element) element.getElementsByTagName(
							"PNRNo").item(0);
					prn = getCharacterDataFromElement(line1);

				}

				return;

			} else {

				// populateListHatasız catches its own exceptions, so this branch never reaches the
				// catch below.
				populateListHatasız(postedData);

			}

		} catch (Exception e) {
			// An unreadable reply (postData's "a" when the service is out of reach) is shown as an error.
			if (HataMesaj.equals("")) {
				HataMesaj = "İşlem sırasında hata oluştu. Lütfen tekrar deneyiniz.";
			}
		}
	}

	/**
	 * Returns the data of e's first child when it is a text or CDATA node, otherwise "?", so an
	 * empty element such as <Hata/> gives "?". A null e throws NullPointerException, which
	 * populateList's catch turns into the general error when no Hata was read.
	 */
	public static String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "?";
	}
}
