/*
 * Shows the bus trips for one route and date, built from an XML reply that arrives in the
 * launching intent's "seferler" extra. populateList parses each "Table" element into a row map in
 * the static list and into parallel arrays indexed the same way, and listDoldur or filtrele wrap
 * that list in an adapter whose rows open a details dialog. The previous-day button, the next-day
 * button and the date slider each send a new XML query on a worker thread, keep the reply in
 * veriGunDegistir and signal handler, which refills the list on the UI thread. Tapping a row with
 * free seats copies that row's values into static fields and bundles, then starts the seat screen
 * through an implicit intent action. The list position is the shared index into list and every
 * parallel array, so any code that changes one must keep the others aligned.
 */
package com.melletor.kent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A list screen whose rows come from the shared list field; most of its state is static, so values
 * set here stay readable after the activity instance is gone.
 */
public class SeferSayfa extends ListActivity {
	/**
	 * Set from the tapped row in onListItemClick. It holds the formatted date label built in
	 * populateList, while YerelInternetSaatOrjinal keeps the raw server string.
	 */
	public static String YerelInternetSaat = "";
	public static String YerelInternetSaatOrjinal = "";
	/**
	 * Stays -1 until a row is tapped; afterwards it holds the tapped position within the list as
	 * it was shown at that moment, which may be the filtered list.
	 */
	public static Integer Seferposition = -1;
	TextView gunText;
	LinearLayout oncekiGunButton;
	/**
	 * Route and request values come from the launching intent's extras. They go verbatim into
	 * every new day's query XML and into each trip's xmlOtobus string.
	 */
	String KalkisYeri = "", VarisYeri = "", islemTipi = "", yolcuSayisi;
	/**
	 * Date of the trips currently shown. gunAta parses it from the intent, gunDegistir shifts it
	 * by whole days, the date slider replaces it, and oncekigunShow compares it with today.
	 */
	Date SeferDate;
	Button tarihGoster;
	String SeferTarih;
	String SeferTarihText;
	public static String TarihSeferSayfa;
	static LinearLayout linearLayoutBanner;
	/**
	 * Features of the bus type behind the last tapped info area, one map per selected feature
	 * entry. OtobusOzellikler rebuilds it and the details dialog reads it.
	 */
	static ArrayList<HashMap<String, String>> listOtobusOzellik = new ArrayList<HashMap<String, String>>();
	/**
	 * The four bundles and KoltukSayfaIntent are reused across taps. putString and putExtras
	 * overwrite the same keys, so each tap replaces the previous row's values.
	 */
	final Bundle OtobusXmlBundle = new Bundle();
	final Bundle YolcuSayisi = new Bundle();
	final Bundle IslemTipi = new Bundle();
	final Bundle SeferSaatBundle = new Bundle();
	public static String SeferTakip = "";
	final Intent KoltukSayfaIntent = new Intent("com.melletor.kent.KOLTUKSAYFA");
	/**
	 * Arrays that run parallel to list. Index i describes the same trip as list.get(i).
	 * populateList reallocates them and filtrele compacts them in place.
	 */
	public static String[] YerelInternetSaatArray, YerelInternetSaatOrjinalArray, SeferSaat, xmlOtobus, TarihSeferSayfaArray, SeferTakipNo;
	static android.widget.ListView listviev1;
	/**
	 * geceVisible and positionArti together let only one row show the night banner. positionArti
	 * remembers which row got it, so that row keeps the banner when it is bound again.
	 */
	Boolean geceVisible = false;
	Integer positionArti = 0;
	/**
	 * False when SeferDate is today. gunDegistir then refuses to step back a day and shows a toast
	 * instead.
	 */
	Boolean OncekiMesajKontrol = true;
	ArrayAdapter<String> adapterKoltukTipi;
	/**
	 * Spinner entries for the seat-layout filter. Position 0 shows every trip, and positions 1 and
	 * 2 pass "2+1" or "2+2" to filtrele.
	 */
	String[] KoltukTipi = { "Hepsi", "2+1", "2+2" };
	/**
	 * Rows behind the adapter, with keys such as saat, fiyat, guzergah, xmlOtobus and OTipOzellik.
	 * populateList clears and refills this object in place, and filtrele replaces the reference
	 * with the filtered list.
	 */
	public static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * veriGunDegistir receives a worker thread's reply before handler shows it. seferdata is the
	 * XML last shown, which the spinner, filtrele and OtobusOzellikler parse again.
	 */
	String MusteriURL = "", veriGunDegistir, OTipOzellik, seferdata;
	/**
	 * Member number from shared preferences, defaulting to "0". It is written into every trip's
	 * xmlOtobus.
	 */
	String WebUyeNo = "";
	private String postdata;
	SharedPreferences mSharedPrefs;
	SharedPreferences.Editor mPrefsEditor;
	/**
	 * A row with "0" free seats only gets an alert. Otherwise a worker thread copies the row's
	 * values into static fields and the reused bundles and starts the seat screen. Seat count,
	 * tracking number and company number are read from the parallel arrays rather than the row
	 * map, so those arrays must still match the list shown; filtrele compacts them for this
	 * reason.
	 */
	@Override
	protected void onListItemClick(android.widget.ListView l, View v, final int position, long id) {

		// SeferBosKoltukSayisi holds the raw text of the reply's free-seat element. Only the exact
		// string "0" counts as full.
		if (SeferBosKoltukSayisi[position].equals("0")) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setMessage("Seçmiş olduğunuz seferde boş koltuk bulunmamaktadır");
			adb.setPositiveButton("Ok", null);
			adb.show();
		}
		else {
			// The loading dialog is dismissed by the worker thread after it has called
			// startActivity.
			final ProgressDialog progDailog = ProgressDialog.show(this, null, "Yükleniyor...", true);

			super.onListItemClick(l, v, position, id);
			
			new Thread(new Runnable() {

				public void run() {
					// The row map keys used here are the ones populateList writes, so renaming a
					// key there breaks this lookup.
					TarihSeferSayfa = list.get(position).get("TarihSeferSayfaArray");
					YerelInternetSaatOrjinal = list.get(position).get("YerelInternetSaatOrjinalArray");
					YerelInternetSaat = list.get(position).get("YerelInternetSaatArray");
					SeferSaatBundle.putString("SeferSaat", list.get(position).get("SeferSaat"));
					YolcuSayisi.putString("YolcuSayisi", yolcuSayisi.toString());
					KoltukSayfaIntent.putExtras(YolcuSayisi);
					// The seat screen receives this trip's xmlOtobus string under the key
					// "otobusKoltuk".
					OtobusXmlBundle.putString("otobusKoltuk", list.get(position).get("xmlOtobus"));
					IslemTipi.putString("IslemTipi", islemTipi);
					// SeferTakip and Ara.FirmaNo are read by position from the parallel arrays,
					// which must still match the list shown.
					SeferTakip = SeferTakipNo[position];
					Seferposition = position;
					// Ara.FirmaNo also feeds the banner logo URL in onCreate, so a tap changes the
					// company whose logo later screens load.
					Ara.FirmaNo = firmaNo[position];
					KoltukSayfaIntent.putExtras(IslemTipi);
					KoltukSayfaIntent.putExtras(OtobusXmlBundle);
					KoltukSayfaIntent.putExtras(SeferSaatBundle);
					startActivity(KoltukSayfaIntent);
					progDailog.dismiss();
				}
			}).start();

		}
	}

	/**
	 * Without a connection only an alert is shown: no listeners are wired and the list stays
	 * empty. With a connection it reads preferences and the intent extras, fills the list, and
	 * wires the day buttons, the date picker, the sharing and filter menus, and the bottom menu.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.seferthema);
		if (!isConn()) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Bağlantı Sağlanamadı.");

			adb.setMessage("Lütfen İnternet Bağlantınğızı \nKontrol Ediniz.");
			adb.setPositiveButton("Ok", null);
			adb.show();

		}
		else {
			// Preferences are stored in a private file named after the application's package.
			mSharedPrefs = getSharedPreferences(getApplicationInfo().packageName, MODE_PRIVATE);
			mPrefsEditor = mSharedPrefs.edit();
			WebUyeNo = mSharedPrefs.getString("WebUyeNo", "0");
		
			linearLayoutBanner = (LinearLayout) findViewById(R.id.linearLayoutBanner);
			oncekiGunButton = (LinearLayout) findViewById(R.id.oncekigunButton);
			LinearLayout sonrakiGunButton = (LinearLayout) findViewById(R.id.sonrakigunButton);
			tarihGoster = (Button) findViewById(R.id.defaultDateSelectButton);
			gunText = (TextView) findViewById(R.id.gunText);
			// Expected extras are seferler (the trips XML), yolcuSayisi, Kalkis, Varis, islemTipi
			// and Tarih in dd-MM-yyyy form.
			Bundle seferlerbundle = getIntent().getExtras();
			seferdata = seferlerbundle.getString("seferler");
			yolcuSayisi = seferlerbundle.getString("yolcuSayisi");

			KalkisYeri = seferlerbundle.getString("Kalkis");
			VarisYeri = seferlerbundle.getString("Varis");
			islemTipi = seferlerbundle.getString("islemTipi");

			SeferTarih = seferlerbundle.getString("Tarih");
			postdata = seferlerbundle.getString("seferler");
			Button geriButton = (Button) findViewById(R.id.seferSorgulamaButton);

			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			try {
				// islemTarih seeds the date slider and the night-banner comparison. If Tarih does
				// not parse, it keeps the current time.
				islemTarih.setTime(sdf.parse(SeferTarih));
			}
			catch (ParseException e1) {
				e1.printStackTrace();
			}

			geriButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					SeferSayfa.this.finish();
				}
			});
			// A static reference is kept so that the static getWholeListViewItemsToBitmap can
			// reach this list view.
			listviev1 = getListView();
			getListView().setDividerHeight(0);
			final LinearLayout bannerImage = (LinearLayout) findViewById(R.id.imageBanner);
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			// The banner is as wide as the display and a quarter as tall: a display 1080 px wide
			// gives a 1080 x 270 px banner.
			bannerImage.setLayoutParams(new LinearLayout.LayoutParams(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getWidth() / 4));
			final ImageView imv = new ImageView(this);
			// The logo URL is the FirmaLogoURL resource, then Ara.FirmaNo, then "b2.jpg". The
			// banner background changes only when the load succeeds, so a failed load leaves it as
			// it was.
			Picasso.with(SeferSayfa.this).load(getResources().getString(R.string.FirmaLogoURL) + Ara.FirmaNo + "b2.jpg").into(imv, new Callback.EmptyCallback() {
				@Override public void onSuccess() {
					bannerImage.setBackground(imv.getDrawable());
				}
			});
			// Order matters: gunAta sets SeferDate before oncekigunShow compares it, and
			// listDoldur fills the parallel arrays before any row can be tapped.
			gunAta();
			listDoldur(seferdata);
			oncekigunShow();
			AltMenu();
			LinearLayout PaylasMenuLinear = (LinearLayout) findViewById(R.id.PaylasMenuLinear);
			PaylasMenuLinear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Sharing runs on a worker thread. It renders the banner and every trip row
					// into one image, writes it to a JPEG on external storage, adds it to the
					// media store and offers the resulting URI to a share chooser.
					final ProgressDialog progDailog = ProgressDialog.show(SeferSayfa.this, null, "Seferler Yükleniyor...", true);

					Thread thread = new Thread() {

						public void run() {
							try {
								Bitmap icon = getWholeListViewItemsToBitmap();


								ByteArrayOutputStream bytes = new ByteArrayOutputStream();
								// JPEG quality 100 is the highest setting the compressor accepts.
								icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

								// The file sits at the root of external storage under a fixed
								// name. FileOutputStream truncates it, so each share replaces the
								// previous image.
								File f = new File(Environment.getExternalStorageDirectory() + File.separator + "seferlistesi.jpg");
								try {
									f.createNewFile();
									FileOutputStream fo = new FileOutputStream(f);
									fo.write(bytes.toByteArray());
									fo.close();
								}
								catch (IOException e) {
									e.printStackTrace();
								}

								// The shared image is the one inserted into the media store, not
								// the file written above. Any exception anywhere in this block
								// ends in the toast below.
								String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), icon, "title", null);
								Uri bmpUri = Uri.parse(pathofBmp);
								Intent paylasIntent = new Intent(android.content.Intent.ACTION_SEND);
								paylasIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								paylasIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
								paylasIntent.setType("image/png");

								startActivity(Intent.createChooser(paylasIntent, "Sefer Listesini Paylaş"));
							}
							catch (Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(SeferSayfa.this, "Sefer listesi paylaşılamadı.", Toast.LENGTH_LONG).show();
									}
								});
							}
							// Runs after both the success and the failure path, so the loading
							// dialog always closes.
							progDailog.dismiss();
						}
					};
					thread.start();

				}
			});
			final Spinner mySpinner = (Spinner) findViewById(R.id.mySpinner);
			LinearLayout FiltreMenuLinear = (LinearLayout) findViewById(R.id.FiltreMenuLinear);
			// Tapping the filter menu opens the spinner's selection list.
			FiltreMenuLinear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mySpinner.performClick();
				}
			});
			// Each selection first rebuilds the full list from seferdata and then narrows it.
			// Position 0 therefore simply restores every trip. A spinner also reports its initial
			// selection after layout, so position 0 fires once when the screen first appears.
			mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					listDoldur(seferdata);
					if (position == 1) {
						filtrele("2+1");
					}
					else if (position == 2) {
						filtrele("2+2");
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
					// Do nothing.
				}
			});
			adapterKoltukTipi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, KoltukTipi);

			adapterKoltukTipi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mySpinner.setPrompt("Koltuk tipi filtrele");
			mySpinner.setAdapter(adapterKoltukTipi);

			// Shows the short-lived progress dialog from arkaPlanIsleri, then asks for the day
			// before. gunDegistir may refuse the move when the current date is today.
			oncekiGunButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					new arkaPlanIsleri().execute();
					gunDegistir(-1);
				}
			});
			// Moving forward passes 1, which gunDegistir never refuses.
			sonrakiGunButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gunDegistir(1);
				}
			});
			tarihGoster.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// Reverses the three dash-separated parts of SeferTarih, turning dd-MM-yyyy
					// into yyyy-MM-dd. Each tap reverses them again, so the order flips with every
					// tap.
					String[] tarihParts = SeferTarih.split("-");
					SeferTarih = tarihParts[2] + "-" + tarihParts[1] + "-" + tarihParts[0];
					// The dialog with this id is built by onCreateDialog. Activity-managed dialogs
					// are created on first show and reused afterwards.
					showDialog(DEFAULTDATESELECTOR_ID);

				}
			});

		}
	}

	/**
	 * Runs when a date is picked in the slider. It updates SeferDate, islemTarih and the labels,
	 * then fetches that day's trips on a worker thread and hands the reply to handler.
	 */
	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {

		public void onDateSet(DateSlider view, Calendar SeferDate) {
			// Zero-padded year-month-day, as the query's Tarih element uses; for example March 7
			// gives month "03" and day "07".
			String SeferXmlDate = String.format("%tY-%tm-%td", SeferDate.getTime(), SeferDate.getTime(), SeferDate.getTime());
			SeferSayfa.this.SeferDate = SeferDate.getTime();
			islemTarih.setTime(SeferDate.getTime());
			// The label shows the unpadded day of month, the short month name and the year, all in
			// the default locale.
			tarihGoster.setText(String.format("%te %tb  %tY", SeferDate.getTime(), SeferDate.getTime(), SeferDate.getTime()));
			// %tA gives the full weekday name in the default locale.
			gunText.setText(String.format("%tA", (SeferDate.getTime())));
			final ProgressDialog progDailog = ProgressDialog.show(SeferSayfa.this, null, "Seferler Yükleniyor...", true);
			new Thread(new Runnable() {

				public void run() {

					// The query carries both places, the chosen date, AraNoktaGelsin 1, the
					// operation type, the passenger count and DoluSeferGoster 0. The reply string
					// is stored for handler to parse.
					veriGunDegistir = postData.postdata(
							getResources().getString(R.string.FirmaURL),
							"<Sefer><KalkisAdi>" + KalkisYeri + "</KalkisAdi><VarisAdi>" + VarisYeri + "</VarisAdi><Tarih>" + SeferXmlDate
									+ "</Tarih><AraNoktaGelsin>1</AraNoktaGelsin><IslemTipi>" + islemTipi + "</IslemTipi><YolcuSayisi>" + yolcuSayisi.toString()
									+ "</YolcuSayisi><DoluSeferGoster>0</DoluSeferGoster></Sefer>");

					// handler was created on the main thread, so message 0 makes listDoldur run on
					// the UI thread instead of this worker.
					handler.sendEmptyMessage(0);
					progDailog.dismiss();

				}
			}).start();

		}
	};
	/**
	 * Message 0 is the only signal. It shows veriGunDegistir and re-evaluates whether stepping
	 * back a day is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				listDoldur(veriGunDegistir);
				oncekigunShow();
			}
		}
	};

	/**
	 * Only DEFAULTDATESELECTOR_ID builds a dialog: a date slider that starts at islemTarih and
	 * allows dates from now to ten years ahead. Any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {

		DefaultDateSlider slider;

		Calendar maxday = Calendar.getInstance();
		maxday.add(Calendar.YEAR, 10);

		switch (id) {
		case DEFAULTDATESELECTOR_ID:

			slider = new DefaultDateSlider(this, mDateSetListener, islemTarih, Calendar.getInstance(), maxday);
			break;
		default:
			slider = null;
			break;
		}

		return slider;

	}

	static final int DEFAULTDATESELECTOR_ID = 0;

	/**
	 * Builds the row adapter over the static list, then lets populateList clear and refill that
	 * same list object from SeferXml. The adapter therefore sees the new rows once setListAdapter
	 * attaches it.
	 */
	public void listDoldur(String SeferXml) {

		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.seferlistthema, new String[] { "saat", "fiyat", "OtobusKoltukYerlesimTipi", "stipi", "guzergah", "geceText" }, new int[] { R.id.text1,
				R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.geceText }) {
			// SimpleAdapter binds the six text columns. This override adds the sold-out price
			// background, the night banner and the click handler for the info area.
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				LinearLayout infolayout = (LinearLayout) v.findViewById(R.id.infolayout);

				((LinearLayout) v.findViewById(R.id.fiyatlayout)).setBackgroundResource(R.drawable.fiyat_bg_sefer);
				// populateList writes "DOLU" as the price for trips with zero free seats.
				if (list.get(position).get("fiyat").equals("DOLU")) {

					((LinearLayout) v.findViewById(R.id.fiyatlayout)).setBackgroundResource(R.drawable.fiyat_bg_sefer_dolu);
				}

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				// currentDate is the query date in yyyy-MM-dd, the same shape as the first 10
				// characters of the trip's original date string.
				String currentDate = formatter.format(islemTarih.getTime());

				LinearLayout geceLayout = (LinearLayout) v.findViewById(R.id.geceLayout);
				geceLayout.setVisibility(View.GONE);
				// The banner shows when a trip's date differs from the query date, and only on the
				// first such row or on the row remembered in positionArti. Example: the query date
				// is D, row 3 is the first trip dated D+1, and positionArti is 0, so row 3 shows
				// the banner, positionArti becomes 3, and later rows dated D+1 show none.
				if (!currentDate.equals(list.get(position).get("YerelInternetSaatOrjinalArray").substring(0, 10))
						& (!geceVisible || position == positionArti)) {
					if (positionArti == 0) positionArti = position;
					geceLayout.setVisibility(View.VISIBLE);
					geceVisible = true;

				}
				// Tapping the info area opens a dialog with the trip's date, time, route, trip and
				// bus type, plus icons for each feature the bus type has.
				infolayout.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						// OtobusOzellikler reads this field, so it must be set before the call.
						OTipOzellik = list.get(position).get("OTipOzellik");
						OtobusOzellikler();

						final Dialog dialog = new Dialog(SeferSayfa.this);
						dialog.setContentView(R.layout.alertseferdialog);

						String Mesg1 = "";
						// TarihSeferSayfaArray holds yyyy-MM-dd. If parsing fails, the date, time
						// and first-departure lines are left out of the message.
						String dtStart = list.get(position).get("TarihSeferSayfaArray");
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						try {
							Date date = format.parse(dtStart);
							System.out.println(date);
							Mesg1 += "Hareket Tarihi: " + String.format("%te %tb  %tY", date.getTime(), date.getTime(), date.getTime()) + "\n------------------------------------------\n";
							Mesg1 += "Hareket Saati: " + list.get(position).get("saat") + "\n------------------------------------------\n";

							Mesg1 += "İlk Kalkış Yeri: " + list.get(position).get("IlkKalkisYeri") + "\n------------------------------------------\n";
						}
						catch (ParseException e) {
							e.printStackTrace();
						}

						// Only when the trip starts somewhere other than the user's departure
						// point is the user's boarding place shown separately.
						if (!list.get(position).get("IlkKalkisYeri").equals(KalkisYeri)) {
							Mesg1 += "Kalkış Yeriniz: " + KalkisYeri + "\n------------------------------------------\n";
						}
						Mesg1 += "Varış Yeriniz: " + VarisYeri + "\n------------------------------------------\n";

						Mesg1 += "Sefer Tipi: " + list.get(position).get("stipi") + "\n------------------------------------------\n";
						Mesg1 += "Otobüs Tipi: " + list.get(position).get("OTipAciklamasi") + "\n------------------------------------------\n";

						TextView onBilgiText = (TextView) dialog.findViewById(R.id.OnbilgiText);
						onBilgiText.setText(Mesg1);
						OTipOzellik = list.get(position).get("OTipOzellik");


						if (listOtobusOzellik.size() > 0) {
							String Msg2 = "Otobüs Özellikleri \n------------------------------------------\n";
							for (int i = 0; i < listOtobusOzellik.size(); i++) {
								Msg2 += listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama") + "\n";
							}

						}
						
					
						// Each feature description picks one icon row in the dialog, makes it
						// visible and sets its detail text. Most checks need an exact match, while
						// "Radyo", the 13-inch screen and "USB" only need to be contained in the
						// text. Descriptions that match no branch are ignored.
						for (int i = 0; i < listOtobusOzellik.size(); i++) {

							if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("İnternet")) {
								LinearLayout icon_adotobusozelliklerLinearLayout = (LinearLayout) dialog.findViewById(R.id.icon_adotobusozelliklerLinearLayout);
								icon_adotobusozelliklerLinearLayout.setVisibility(View.VISIBLE);
								TextView icon_adotobusozelliklerLinearText = (TextView) dialog.findViewById(R.id.icon_adotobusozelliklerText);
								icon_adotobusozelliklerLinearText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}
							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Rahat Koltuk")) {
								LinearLayout icon_rahat_koltukotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_rahat_koltukotobusozelliklerLayout);
								icon_rahat_koltukotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_rahat_koltukotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_rahat_koltukotobusozelliklerText);
								icon_rahat_koltukotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Koltuk Ekranı (Uydu Yayını)")) {
								LinearLayout icon_ekranotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_ekranotobusozelliklerLayout);
								icon_ekranotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_ekranotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_ekranotobusozelliklerText);
								icon_ekranotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}
							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("WC")) {
								LinearLayout icon_wcotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_wcotobusozelliklerLayout);
								icon_wcotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_wcotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_wcotobusozelliklerText);
								icon_wcotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("TV (Genel)")) {
								LinearLayout icon_tvotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_tvotobusozelliklerLayout);
								icon_tvotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_tvotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_tvotobusozelliklerText);
								icon_tvotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Digiturk")) {
								LinearLayout digiturkLayout = (LinearLayout) dialog.findViewById(R.id.digiturkLayout);
								digiturkLayout.setVisibility(View.VISIBLE);
								TextView digiturkText = (TextView) dialog.findViewById(R.id.digiturkText);
								digiturkText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Kulaklık")) {
								LinearLayout icon_kulaklikotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_kulaklikotobusozelliklerLayout);
								icon_kulaklikotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_kulaklikotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_kulaklikotobusozelliklerText);
								icon_kulaklikotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Kulaklık")) {
								LinearLayout icon_muzikotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_muzikotobusozelliklerLayout);
								icon_muzikotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_muzikotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_muzikotobusozelliklerText);
								icon_muzikotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}
							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Müzik Yayını (Koltuk)")) {
								LinearLayout muzikYayiniKoltukLayout = (LinearLayout) dialog.findViewById(R.id.muzikYayiniKoltukLayout);
								muzikYayiniKoltukLayout.setVisibility(View.VISIBLE);
								TextView muzikYayiniKoltukText = (TextView) dialog.findViewById(R.id.muzikYayiniKoltukText);
								muzikYayiniKoltukText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Cep Telefonu (Serbest)")) {
								LinearLayout icon_telotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_telotobusozelliklerLayout);
								icon_telotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_telotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_telotobusozelliklerText);
								icon_telotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("220 Volt Priz")) {
								LinearLayout icon_prizotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_prizotobusozelliklerLayout);
								icon_prizotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_prizotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_prizotobusozelliklerText);
								icon_prizotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Koltuk Ekranı (MIT)")) {
								LinearLayout KoltukEkraniMITLayout = (LinearLayout) dialog.findViewById(R.id.KoltukEkraniMITLayout);
								KoltukEkraniMITLayout.setVisibility(View.VISIBLE);
								TextView KoltukEkraniMITText = (TextView) dialog.findViewById(R.id.KoltukEkraniMITText);
								KoltukEkraniMITText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Namaz Vakitlerinde Durur")) {
								LinearLayout icon_mescidotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_mescidotobusozelliklerLayout);
								icon_mescidotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_mescidotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_mescidotobusozelliklerText);
								icon_mescidotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Ligtv")) {
								LinearLayout LigTvLayout = (LinearLayout) dialog.findViewById(R.id.LigTvLayout);
								LigTvLayout.setVisibility(View.VISIBLE);
								TextView LigTvText = (TextView) dialog.findViewById(R.id.LigTvText);
								LigTvText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Koltuk Ekranı (10 inç)")) {
								LinearLayout KoltukEkranOnLayout = (LinearLayout) dialog.findViewById(R.id.KoltukEkranOnLayout);
								KoltukEkranOnLayout.setVisibility(View.VISIBLE);
								TextView KoltukEkranOnText = (TextView) dialog.findViewById(R.id.KoltukEkranOnText);
								KoltukEkranOnText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Okuma Lambası")) {
								LinearLayout icon_isikotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_isikotobusozelliklerLayout);
								icon_isikotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_isikotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_isikotobusozelliklerText);
								icon_isikotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").contains("Radyo")) {
								LinearLayout icon_radyootobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_radyootobusozelliklerLayout);
								icon_radyootobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_radyootobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_radyootobusozelliklerText);
								icon_radyootobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}
							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").contains("Koltuk Ekranı(13 inç)")) {
								LinearLayout KoltukEkrani13Layout = (LinearLayout) dialog.findViewById(R.id.KoltukEkrani13Layout);
								KoltukEkrani13Layout.setVisibility(View.VISIBLE);
								TextView KoltukEkrani13Text = (TextView) dialog.findViewById(R.id.KoltukEkrani13Text);
								KoltukEkrani13Text.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").contains("USB")) {
								LinearLayout icon_USBGirisLayout = (LinearLayout) dialog.findViewById(R.id.USBGirisLayout);
								icon_USBGirisLayout.setVisibility(View.VISIBLE);
								TextView icon_USBGirisLayoutText = (TextView) dialog.findViewById(R.id.USBGirisText);
								icon_USBGirisLayoutText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

						}
						dialog.show();

					}
				});

				return v;
			}

		};
		// populateList runs after the adapter is built because the adapter holds the same list
		// object that populateList clears and refills.
		populateList(SeferXml);
		// seferdata is updated even when parsing failed, because populateList handles its own
		// exceptions.
		seferdata = SeferXml;

		setListAdapter(adapter);
	}

	/**
	 * Parses seferdata again to restore every row and array, then keeps the rows whose lower-cased
	 * seat layout contains yerlesimTipi. The parallel arrays are compacted so index k keeps
	 * matching the filtered list. Example: layouts "2+1", "2+2", "2+1" with filter "2+1" keep rows
	 * 0 and 2, which become entries 0 and 1; array entries from k onward keep their old values.
	 */
	public void filtrele(String yerlesimTipi) {

		populateList(seferdata);

		ArrayList<HashMap<String, String>> listfiltreli = new ArrayList<HashMap<String, String>>();
		int k = 0;
		// l is taken from the full list that populateList has just rebuilt.
		Integer l = list.size();

		HashMap<String, String> p;

		for (int i = 0; i < l; i++) {
			p = list.get(i);

			if (p.get("OtobusKoltukYerlesimTipi").toString().toLowerCase().contains(yerlesimTipi)) {

				listfiltreli.add(p);

				// k never exceeds i, so copying entry i down to k never overwrites an entry the
				// loop still has to read.
				TarihSeferSayfaArray[k] = TarihSeferSayfaArray[i];

				YerelInternetSaatArray[k] = YerelInternetSaatArray[i];
				YerelInternetSaatOrjinalArray[k] = YerelInternetSaatOrjinalArray[i];
				SeferSaat[k] = SeferSaat[i];
				xmlOtobus[k] = xmlOtobus[i];
				SeferBosKoltukSayisi[k] = SeferBosKoltukSayisi[i];
				SeferTakipNo[k] = SeferTakipNo[i];
				firmaNo[k] = firmaNo[i];
				k++;
			}
		}
		// The static list now points to the filtered rows, so onListItemClick and
		// getWholeListViewItemsToBitmap work on what the user sees.
		list = listfiltreli;

		// The same row adapter as in listDoldur, built over the filtered list.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.seferlistthema, new String[] { "saat", "fiyat", "OtobusKoltukYerlesimTipi", "stipi", "guzergah", "geceText" }, new int[] {
				R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.geceText }) {
			// Row binding is the same as in listDoldur: sold-out background, one night banner and
			// the details dialog.
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				LinearLayout infolayout = (LinearLayout) v.findViewById(R.id.infolayout);

				((LinearLayout) v.findViewById(R.id.fiyatlayout)).setBackgroundResource(R.drawable.fiyat_bg_sefer);
				if (list.get(position).get("fiyat").equals("DOLU")) {

					((LinearLayout) v.findViewById(R.id.fiyatlayout)).setBackgroundResource(R.drawable.fiyat_bg_sefer_dolu);
				}

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String currentDate = formatter.format(islemTarih.getTime());

				LinearLayout geceLayout = (LinearLayout) v.findViewById(R.id.geceLayout);
				geceLayout.setVisibility(View.GONE);
				// The same night-banner rule as in listDoldur. geceVisible and positionArti are
				// not reset here, so a banner already placed before filtering limits where one can
				// appear now.
				if (!currentDate.equals(list.get(position).get("YerelInternetSaatOrjinalArray").substring(0, 10))
						& (!geceVisible || position == positionArti)) {
					if (positionArti == 0) positionArti = position;
					geceLayout.setVisibility(View.VISIBLE);
					geceVisible = true;
				}

				// The same details dialog as in listDoldur, reading from the filtered list.
				infolayout.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						OTipOzellik = list.get(position).get("OTipOzellik");
						OtobusOzellikler();

						final Dialog dialog = new Dialog(SeferSayfa.this);
						dialog.setContentView(R.layout.alertseferdialog);

						String Mesg1 = "";
						String dtStart = list.get(position).get("TarihSeferSayfaArray");
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

						try {
							Date date = format.parse(dtStart);
							System.out.println(date);
							Mesg1 += "Hareket Tarihi: " + String.format("%te %tb  %tY", date.getTime(), date.getTime(), date.getTime()) + "\n------------------------------------------\n";
							Mesg1 += "Hareket Saati: " + list.get(position).get("saat") + "\n------------------------------------------\n";
							Mesg1 += "İlk Kalkış Yeri: " + list.get(position).get("IlkKalkisYeri") + "\n------------------------------------------\n";
						}
						catch (ParseException e) {
							e.printStackTrace();
						}

						if (!list.get(position).get("IlkKalkisYeri").equals(KalkisYeri)) {
							Mesg1 += "Kalkış Yeriniz: " + KalkisYeri + "\n------------------------------------------\n";
						}
						Mesg1 += "Varış Yeriniz: " + VarisYeri + "\n------------------------------------------\n";

						Mesg1 += "Sefer Tipi: " + list.get(position).get("stipi") + "\n------------------------------------------\n";
						Mesg1 += "Otobüs Tipi: " + list.get(position).get("OTipAciklamasi") + "\n------------------------------------------\n";

						TextView onBilgiText = (TextView) dialog.findViewById(R.id.OnbilgiText);
						onBilgiText.setText(Mesg1);
						OTipOzellik = list.get(position).get("OTipOzellik");
						if (listOtobusOzellik.size() > 0) {
							String Msg2 = "Otobüs Özellikleri \n------------------------------------------\n";
							for (int i = 0; i < listOtobusOzellik.size(); i++) {
								Msg2 += listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama") + "\n";
							}
						
						}
						

						// Feature icons use the same description-to-row mapping as in listDoldur.
						for (int i = 0; i < listOtobusOzellik.size(); i++) {

							if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("İnternet")) {
								LinearLayout icon_adotobusozelliklerLinearLayout = (LinearLayout) dialog.findViewById(R.id.icon_adotobusozelliklerLinearLayout);
								icon_adotobusozelliklerLinearLayout.setVisibility(View.VISIBLE);
								TextView icon_adotobusozelliklerLinearText = (TextView) dialog.findViewById(R.id.icon_adotobusozelliklerText);
								icon_adotobusozelliklerLinearText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}
							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Rahat Koltuk")) {
								LinearLayout icon_rahat_koltukotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_rahat_koltukotobusozelliklerLayout);
								icon_rahat_koltukotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_rahat_koltukotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_rahat_koltukotobusozelliklerText);
								icon_rahat_koltukotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Koltuk Ekranı (Uydu Yayını)")) {
								LinearLayout icon_ekranotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_ekranotobusozelliklerLayout);
								icon_ekranotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_ekranotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_ekranotobusozelliklerText);
								icon_ekranotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}
							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("WC")) {
								LinearLayout icon_wcotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_wcotobusozelliklerLayout);
								icon_wcotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_wcotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_wcotobusozelliklerText);
								icon_wcotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("TV (Genel)")) {
								LinearLayout icon_tvotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_tvotobusozelliklerLayout);
								icon_tvotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_tvotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_tvotobusozelliklerText);
								icon_tvotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Digiturk")) {
								LinearLayout digiturkLayout = (LinearLayout) dialog.findViewById(R.id.digiturkLayout);
								digiturkLayout.setVisibility(View.VISIBLE);
								TextView digiturkText = (TextView) dialog.findViewById(R.id.digiturkText);
								digiturkText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Kulaklık")) {
								LinearLayout icon_kulaklikotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_kulaklikotobusozelliklerLayout);
								icon_kulaklikotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_kulaklikotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_kulaklikotobusozelliklerText);
								icon_kulaklikotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Kulaklık")) {
								LinearLayout icon_muzikotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_muzikotobusozelliklerLayout);
								icon_muzikotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_muzikotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_muzikotobusozelliklerText);
								icon_muzikotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}
							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Müzik Yayını (Koltuk)")) {
								LinearLayout muzikYayiniKoltukLayout = (LinearLayout) dialog.findViewById(R.id.muzikYayiniKoltukLayout);
								muzikYayiniKoltukLayout.setVisibility(View.VISIBLE);
								TextView muzikYayiniKoltukText = (TextView) dialog.findViewById(R.id.muzikYayiniKoltukText);
								muzikYayiniKoltukText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Cep Telefonu (Serbest)")) {
								LinearLayout icon_telotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_telotobusozelliklerLayout);
								icon_telotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_telotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_telotobusozelliklerText);
								icon_telotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("220 Volt Priz")) {
								LinearLayout icon_prizotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_prizotobusozelliklerLayout);
								icon_prizotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_prizotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_prizotobusozelliklerText);
								icon_prizotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Koltuk Ekranı (MIT)")) {
								LinearLayout KoltukEkraniMITLayout = (LinearLayout) dialog.findViewById(R.id.KoltukEkraniMITLayout);
								KoltukEkraniMITLayout.setVisibility(View.VISIBLE);
								TextView KoltukEkraniMITText = (TextView) dialog.findViewById(R.id.KoltukEkraniMITText);
								KoltukEkraniMITText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Namaz Vakitlerinde Durur")) {
								LinearLayout icon_mescidotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_mescidotobusozelliklerLayout);
								icon_mescidotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_mescidotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_mescidotobusozelliklerText);
								icon_mescidotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Ligtv")) {
								LinearLayout LigTvLayout = (LinearLayout) dialog.findViewById(R.id.LigTvLayout);
								LigTvLayout.setVisibility(View.VISIBLE);
								TextView LigTvText = (TextView) dialog.findViewById(R.id.LigTvText);
								LigTvText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Koltuk Ekranı (10 inç)")) {
								LinearLayout KoltukEkranOnLayout = (LinearLayout) dialog.findViewById(R.id.KoltukEkranOnLayout);
								KoltukEkranOnLayout.setVisibility(View.VISIBLE);
								TextView KoltukEkranOnText = (TextView) dialog.findViewById(R.id.KoltukEkranOnText);
								KoltukEkranOnText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").equals("Okuma Lambası")) {
								LinearLayout icon_isikotobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_isikotobusozelliklerLayout);
								icon_isikotobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_isikotobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_isikotobusozelliklerText);
								icon_isikotobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").contains("Radyo")) {
								LinearLayout icon_radyootobusozelliklerLayout = (LinearLayout) dialog.findViewById(R.id.icon_radyootobusozelliklerLayout);
								icon_radyootobusozelliklerLayout.setVisibility(View.VISIBLE);
								TextView icon_radyootobusozelliklerText = (TextView) dialog.findViewById(R.id.icon_radyootobusozelliklerText);
								icon_radyootobusozelliklerText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}
							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").contains("Koltuk Ekranı(13 inç)")) {
								LinearLayout KoltukEkrani13Layout = (LinearLayout) dialog.findViewById(R.id.KoltukEkrani13Layout);
								KoltukEkrani13Layout.setVisibility(View.VISIBLE);
								TextView KoltukEkrani13Text = (TextView) dialog.findViewById(R.id.KoltukEkrani13Text);
								KoltukEkrani13Text.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

							else if (listOtobusOzellik.get(i).get("O_Tip_Ozellik_Aciklama").contains("USB")) {
								LinearLayout icon_USBGirisLayout = (LinearLayout) dialog.findViewById(R.id.USBGirisLayout);
								icon_USBGirisLayout.setVisibility(View.VISIBLE);
								TextView icon_USBGirisLayoutText = (TextView) dialog.findViewById(R.id.USBGirisText);
								icon_USBGirisLayoutText.setText(listOtobusOzellik.get(i).get("O_Tip_Ozellik_Detay"));
							}

						}
						dialog.show();

					}
				});

				return v;
			}

		};

		setListAdapter(adapter);
	}

	/**
	 * Renders the banner and every adapter row, including rows off screen, into one tall image as
	 * wide as the list view. The rows are stacked in adapter order below the banner.
	 */
	public static Bitmap getWholeListViewItemsToBitmap() {
		
		linearLayoutBanner.setDrawingCacheEnabled(true);
		linearLayoutBanner.measure(
				View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
		linearLayoutBanner.buildDrawingCache(true);
		// A copy is taken so the banner image stays usable after its drawing cache changes.
		Bitmap bm = Bitmap.createBitmap(linearLayoutBanner.getDrawingCache());
		linearLayoutBanner.buildDrawingCache(false);

		android.widget.ListView listview = listviev1;
		ListAdapter adapter = listview.getAdapter();
		int itemscount = adapter.getCount();


		// The total height starts at the banner's laid-out height and grows by each row's measured
		// height.
		int allitemsheight = linearLayoutBanner.getHeight();
		List<Bitmap> bmps = new ArrayList<Bitmap>();
		bmps.add(bm);
		for (int i = 0; i < itemscount; i++) {

			// Passing a null convertView makes the adapter inflate a fresh view for every row.
			// Each row is measured at the list's exact width with unconstrained height and laid
			// out at that size before being cached.
			View childView = adapter.getView(i, null, listview);
			childView.measure(
					View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			childView.layout(0, 0, childView.getMeasuredWidth(),
					childView.getMeasuredHeight());
			childView.setDrawingCacheEnabled(true);
			childView.buildDrawingCache();
			bmps.add(childView.getDrawingCache());
			allitemsheight += childView.getMeasuredHeight();
		}

		// RGB_565 uses 2 bytes per pixel: a 1080 px wide list with 5000 px of content needs about
		// 10.8 MB.
		Bitmap bigbitmap = Bitmap.createBitmap(listview.getMeasuredWidth(),
				allitemsheight, Bitmap.Config.RGB_565);
		Canvas bigcanvas = new Canvas(bigbitmap);

		Paint paint = new Paint();
		int iHeight = 0;

		// Each piece is drawn at the running height: with a 270 px banner and 200 px rows, they
		// land at y = 0, 270, 470 and so on. Each piece is recycled once drawn to free its memory.
		for (int i = 0; i < bmps.size(); i++) {

			Bitmap bmp = bmps.get(i);
			bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
			iHeight += bmp.getHeight();
			bmp.recycle();
			
		}

		return bigbitmap;
	}

	/**
	 * True only when there is an active network and it reports itself connected.
	 */
	public boolean isConn() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity.getActiveNetworkInfo() != null) {
			if (connectivity.getActiveNetworkInfo().isConnected()) return true;
			else return false;
		}
		else return false;
	}

	/**
	 * Wires the bottom menu buttons to the tickets, member login and more screens by implicit
	 * action strings. The login button is hidden when Ara.UyelikAktif is "0" and passes GirisIslem
	 * "Giris" to its screen.
	 */
	public void AltMenu() {

		Button bilet = (Button) findViewById(R.id.button2);
		Button uyeGirisButton = (Button) findViewById(R.id.button3);
		Button dahaFazlaButton = (Button) findViewById(R.id.button4);
		
		if (Ara.UyelikAktif.equals("0")) {
			uyeGirisButton.setVisibility(View.GONE);
		}
		
		uyeGirisButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent UyeSayfa = new Intent("com.melletor.kent.UYELIKSAYFA");
				final Bundle SatisIslem = new Bundle();
				SatisIslem.putString("GirisIslem", "Giris");
				UyeSayfa.putExtras(SatisIslem);
				startActivity(UyeSayfa);

			}
		});
		
		dahaFazlaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent DahaFazlaSayfa = new Intent("com.melletor.kent.DAHAFAZLA");
				startActivity(DahaFazlaSayfa);
			}
		});
		
		
		bilet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent Biletlerim = new Intent("com.melletor.kent.BILETSAYFA");
				startActivity(Biletlerim);

			}
		});
	}

	/**
	 * The query date as a Calendar. It seeds the date slider and the night-banner comparison, and
	 * onCreate, the slider and gunDegistir keep it in step with SeferDate.
	 */
	Calendar islemTarih = Calendar.getInstance();

	/**
	 * Compares SeferDate and today as yyyy-MM-dd strings. Today clears OncekiMesajKontrol, and any
	 * other date sets it and shows the previous-day button. This method never hides the button. If
	 * SeferDate is null, %tF formats it as "null", which never equals today.
	 */
	public void oncekigunShow() {
		Calendar currentDate = Calendar.getInstance();
		Date date = currentDate.getTime();
		if (String.format("%tF", SeferDate).equals(String.format("%tF", date))) {
			OncekiMesajKontrol = false;
		}
		else {
			OncekiMesajKontrol = true;
			oncekiGunButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Parses SeferTarih (dd-MM-yyyy) into SeferDate and fills the date and weekday labels. Any
	 * exception is swallowed, leaving SeferDate unset and the labels unchanged.
	 */
	public void gunAta() {

		DateFormat textFormat = new SimpleDateFormat("dd-MM-yyyy");


		try {
			SeferDate = textFormat.parse(SeferTarih);
			Calendar c = Calendar.getInstance();
			c.setTime(SeferDate);
			SeferDate = c.getTime();
			tarihGoster.setText(String.format("%te %tb  %tY", SeferDate.getTime(), SeferDate.getTime(), SeferDate.getTime()));
			gunText.setText(String.format("%tA", (SeferDate.getTime())));
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Moves the shown date by i days and loads that day's trips. Calendar.add rolls over month and
	 * year ends, so stepping forward from the last day of a month gives the first day of the next.
	 * The reply reaches the list through handler.
	 */
	public void gunDegistir(int i) {
		// Only i == 1 skips the check, so on today's date any other step is refused with a toast.
		if (!OncekiMesajKontrol && i != 1) {
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(this, "Bu günden önceki tarih seçemezsiniz", duration);
			toast.show();

		}
		else {

			// Reset so the night banner is placed again on the new day's rows.
			geceVisible = false;
			final SimpleDateFormat xmlFormat = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.setTime(SeferDate);
			c.add(Calendar.DATE, i);
			SeferDate = c.getTime();
			islemTarih.setTime(SeferDate);
			tarihGoster.setText(String.format("%te %tb  %tY", SeferDate.getTime(), SeferDate.getTime(), SeferDate.getTime()));
			gunText.setText(String.format("%tA", (SeferDate.getTime())));


			final ProgressDialog progDailog = ProgressDialog.show(SeferSayfa.this, null, "Seferler Yükleniyor...", true);
			new Thread(new Runnable() {
				public void run() {

					// SeferDate is read when the thread runs and is formatted as yyyy-MM-dd for
					// the Tarih element.
					veriGunDegistir = postData.postdata(getResources().getString(R.string.FirmaURL), "<Sefer><KalkisAdi>" + KalkisYeri + "</KalkisAdi><VarisAdi>"
							+ VarisYeri + "</VarisAdi><Tarih>" + xmlFormat.format(SeferDate) + "</Tarih><AraNoktaGelsin>1</AraNoktaGelsin><IslemTipi>" + islemTipi
							+ "</IslemTipi><YolcuSayisi>" + yolcuSayisi.toString()
							+ "</YolcuSayisi><DoluSeferGoster>0</DoluSeferGoster></Sefer>");

					handler.sendEmptyMessage(0);
					progDailog.dismiss();

				}
			}).start();

		}

	}

	/**
	 * Rebuilds listOtobusOzellik for the current OTipOzellik flag string. It converts seferdata to
	 * JSON, takes NewDataSet's OTipOzellik entries and, for each selected index, copies that
	 * entry's fields as strings into one map.
	 */
	public void OtobusOzellikler() {
		listOtobusOzellik.clear();
		JSONArray jArray = null;
		JSONObject jsonObj = null;

		try {

			// org.json turns repeated sibling elements into a JSONArray and a single element into
			// a JSONObject, which is why the single case is wrapped below.
			jsonObj = XML.toJSONObject(seferdata);

			JSONObject newJSON = jsonObj.getJSONObject("NewDataSet");
			jsonObj = new JSONObject(newJSON.toString());
			jArray = jsonObj.optJSONArray("OTipOzellik");
			if (jArray == null) jArray = new JSONArray().put(jsonObj.getJSONObject("OTipOzellik"));

		}
		catch (JSONException e) {
			// After a parse failure jArray stays null, the selection loop is skipped, and
			// listOtobusOzellik stays empty.
			Log.e("JSON exception", e.getMessage());
			e.printStackTrace();
		}

		// Each '1' in OTipOzellik selects the feature entry at the same index
		if (OTipOzellik != null && jArray != null) {

			char[] OTipOzellikChar = OTipOzellik.toCharArray();
			HashMap<String, String> map = new HashMap<String, String>();
			// Example: the flags "0110" against four entries add entries 1 and 2, in that order.
			for (int i = 0; i < OTipOzellikChar.length; i++) {
				if (OTipOzellikChar[i] == '1') {
					try {
						// An index past the end of the array throws JSONException, which is
						// printed; that flag is then skipped.
						JSONObject OneEntry = jArray.getJSONObject(i);

						int OneEntrySize = OneEntry.length();

						JSONArray EntKey = OneEntry.names();
						for (int j = 0; j < OneEntrySize; j++) {
							// Each value is stored as text, so a numeric field becomes its decimal
							// string.
							map.put(EntKey.getString(j), OneEntry.opt(EntKey.getString(j)).toString());
						}

						listOtobusOzellik.add(map);
						// A fresh map for the next entry keeps the stored entries from sharing one
						// map.
						map = new HashMap<String, String>();

					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			Log.d("XML", seferdata);
			Log.d("JSON", jsonObj.toString());
		}

	}

	/**
	 * Returns the text of the element's first child when that child is character data (text or
	 * CDATA), and "?" otherwise, including for an empty element. A missing element arrives as null
	 * and makes this call throw, which populateList's catch turns into its error alert.
	 */
	public static String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof org.w3c.dom.CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "?";
	}

	private void populateListOTipOzellik(String postedData) {
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(postedData));
			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName("OTipOzellik");

			String seferSaati[] = new String[nodes.getLength()];

			listOtobusOzellik.clear();
			for (int i = 0; i < nodes.getLength(); i++) {

				Element element = (Element) nodes.item(i);
				NodeList title = element.getElementsByTagName("FirmaAdi");
				Element line = (Element) title.item(0);
				getCharacterDataFromElement(line);

				NodeList O_Tip_Ozellik_Aciklama = element.getElementsByTagName("O_Tip_Ozellik_Aciklama");
				Element O_Tip_Ozellik_AciklamaLine = (Element) O_Tip_Ozellik_Aciklama.item(0);

				NodeList O_Tip_Ozellik_Detay = element.getElementsByTagName("O_Tip_Ozellik_Detay");
				Element O_Tip_Ozellik_DetayLine = (Element) O_Tip_Ozellik_Detay.item(0);

			}

		}
		catch (Exception e) {

		}

	}

	/**
	 * Parallel to list like the static arrays. They hold each trip's company number and the raw
	 * free-seat text.
	 */
	String firmaNo[];
	String SeferBosKoltukSayisi[];

	/**
	 * Parses the reply and, for each Table element, fills one row map in list and entry i of each
	 * parallel array. No Table elements shows an alert whose button closes the screen. Any
	 * exception, such as a missing element or a string too short to cut, empties list and shows a
	 * retry alert.
	 */
	private void populateList(String postedData) {
		HashMap<String, String> map;
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(postedData));
			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName("Table");

			String SeferData[];

			SeferData = new String[nodes.getLength()];
			map = new HashMap<String, String>();

			// Here comes the main procedure, starting from this line we will
			// retrieve the desired data from loaded XML data
			listOtobusOzellik.clear();
			// Cleared in place because adapters hold this very object.
			list.clear();

			// New arrays on every call, which also undoes any compaction done by filtrele.
			xmlOtobus = new String[nodes.getLength()];
			firmaNo = new String[nodes.getLength()];
			TarihSeferSayfaArray = new String[nodes.getLength()];
			YerelInternetSaatArray = new String[nodes.getLength()];
			YerelInternetSaatOrjinalArray = new String[nodes.getLength()];
			SeferBosKoltukSayisi = new String[nodes.getLength()];
			SeferSaat = new String[nodes.getLength()];
			SeferTakipNo = new String[nodes.getLength()];
			if (nodes.getLength() == 0) {
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setMessage("İstediğiniz Tarihe Uygun Sefer \n Bulunamadı");
				adb.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {

					/**
					 * Onclick for ok button
					 * 
					 * @param dialog
					 *            instance of alert dialog
					 * @param which
					 *            ok button
					 */
					public void onClick(DialogInterface dialog, int which) {
						/**
						 * Ok button click ,finish the activity
						 */
						SeferSayfa.this.finish();
					}
				});
				adb.show();
			}
			for (int i = 0; i < nodes.getLength(); i++) {

				Element element = (Element) nodes.item(i);

				NodeList tarihSaat = element.getElementsByTagName("YerelSaat");
				Element yerelSaatElement = (Element) tarihSaat.item(0);
				SeferData[i] = getCharacterDataFromElement(yerelSaatElement).substring(0, 10);

				SeferData[i] += " " + getCharacterDataFromElement(yerelSaatElement).substring(11, 16);

				// The YerelSaat text is expected as yyyy-MM-ddTHH:mm…, so characters 11 to 16 give
				// HH:mm; for example a value ending in "T06:30:00" gives "06:30".
				String HareketSaati = getCharacterDataFromElement(yerelSaatElement).substring(11, 16);
				NodeList FirmaNo = element.getElementsByTagName("FirmaNo");
				Element firmaNoElement = (Element) FirmaNo.item(0);
				// When Ara.CokluFirmaCalissin is "1", each trip keeps its own company number.
				// Otherwise every trip uses the app's FirmaNo resource.
				if (Ara.CokluFirmaCalissin.equals("1")) {
					// xmlOtobus is built in pieces: FirmaNo, KalkisAdi, VarisAdi, SeferTakipNo,
					// IslemTipi, WebUyeNo and YolcuSayisi inside Otobus. The seat screen receives
					// it as "otobusKoltuk".
					xmlOtobus[i] = "<Otobus><FirmaNo>" + getCharacterDataFromElement(firmaNoElement)
							+ "</FirmaNo>";
					firmaNo[i] = getCharacterDataFromElement(firmaNoElement);
				}
				else {
					xmlOtobus[i] = "<Otobus><FirmaNo>" + getResources().getString(R.string.FirmaNo) + "</FirmaNo>";
					firmaNo[i] = getResources().getString(R.string.FirmaNo);
				}

				NodeList ilkKalkis = element.getElementsByTagName("IlkKalkisYeri");
				String IlkKalkisYeri = getCharacterDataFromElement((Element) ilkKalkis.item(0));
				NodeList OTipOzellikNode = element.getElementsByTagName("OTipOzellik");
				String OTipOzellikStr = getCharacterDataFromElement((Element) OTipOzellikNode.item(0));

				NodeList SeferBosKoltukSayisiNodeList = element.getElementsByTagName("SeferBosKoltukSayisi");
				Element bosKoltukElement = (Element) SeferBosKoltukSayisiNodeList.item(0);
				SeferBosKoltukSayisi[i] = getCharacterDataFromElement(bosKoltukElement);
				NodeList sonVaris = element.getElementsByTagName("SonVarisYeri");
				String SonVarisYeri = getCharacterDataFromElement((Element) sonVaris.item(0));
				xmlOtobus[i] += "<KalkisAdi>" + KalkisYeri + "</KalkisAdi>";
				xmlOtobus[i] += "<VarisAdi>" + VarisYeri + "</VarisAdi>";

				NodeList Tarih = element.getElementsByTagName("Tarih");
				Element tarihElement = (Element) Tarih.item(0);
				// The first 10 characters of Tarih give yyyy-MM-dd, which infoButtonMesaj and the
				// details dialog parse.
				TarihSeferSayfaArray[i] = getCharacterDataFromElement(tarihElement).substring(0, 10);


				NodeList YerelInternetSaatNode = element.getElementsByTagName("YerelInternetSaat");
				Element internetSaatElement = (Element) YerelInternetSaatNode.item(0);
				// The raw string is kept because getView compares its first 10 characters with the
				// query date.
				YerelInternetSaatOrjinalArray[i] = getCharacterDataFromElement(internetSaatElement);
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

				try {
					// If parsing fails, cal keeps the current time, so the label shows today's
					// date.
					cal.setTime(sdf.parse(getCharacterDataFromElement(internetSaatElement)));
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
				// The label reads as the day of month, short month name, year and weekday in the
				// default locale.
				YerelInternetSaatArray[i] = String.format("%te %tb %tY %tA", cal, cal, cal, cal);
				NodeList Saat = element.getElementsByTagName("Saat");
				Element saatElement = (Element) Saat.item(0);
				SeferSaat[i] = getCharacterDataFromElement(saatElement);

				NodeList SeferTakipNoNode = element.getElementsByTagName("SeferTakipNo");
				Element seferTakipElement = (Element) SeferTakipNoNode.item(0);

				xmlOtobus[i] += "<SeferTakipNo>" + getCharacterDataFromElement(seferTakipElement) + "</SeferTakipNo>";
				SeferTakipNo[i] = getCharacterDataFromElement(seferTakipElement);
				xmlOtobus[i] += "<IslemTipi>" + islemTipi + "</IslemTipi>";
				xmlOtobus[i] += "<WebUyeNo>" + WebUyeNo + "</WebUyeNo>";

				xmlOtobus[i] += "<YolcuSayisi>" + yolcuSayisi + "</YolcuSayisi></Otobus>";

				SeferData[i] += " " + IlkKalkisYeri;
				String guzergah = " " + IlkKalkisYeri;
				if (!IlkKalkisYeri.equals(KalkisYeri)) {
					SeferData[i] += "->" + KalkisYeri;
					guzergah += "->" + KalkisYeri;

				}

				SeferData[i] = " " + SeferData[i] + "->" + VarisYeri;
				guzergah = " " + guzergah + "->" + VarisYeri;

				if (!VarisYeri.equals(SonVarisYeri)) {
					SeferData[i] += "->" + SonVarisYeri;
					guzergah += "->" + SonVarisYeri;

				}

				NodeList otobusTipi = element.getElementsByTagName("OtobusTipi");
				Element otobusTipiElement = (Element) otobusTipi.item(0);
				SeferData[i] += " " + getCharacterDataFromElement(otobusTipiElement);
				String OtobusTipi = getCharacterDataFromElement(otobusTipiElement);

				NodeList Fiyat = element.getElementsByTagName("BiletFiyatiInternet");

				Element fiyatElement = (Element) Fiyat.item(0);

				SeferData[i] += " " + getCharacterDataFromElement(fiyatElement);

				String BiletFiyat = getCharacterDataFromElement(fiyatElement);

				NodeList OtobusKoltukYerlesimTipiNode = element.getElementsByTagName("OtobusKoltukYerlesimTipi");

				String OtobusKoltukYerlesimTipi = getCharacterDataFromElement((Element) OtobusKoltukYerlesimTipiNode.item(0));

				map.put("OtobusKoltukYerlesimTipi", OtobusKoltukYerlesimTipi);

				NodeList OTipAciklamasiNode = element.getElementsByTagName("OTipAciklamasi");

				String OTipAciklamasi = getCharacterDataFromElement((Element) OTipAciklamasiNode.item(0));

				map.put("OTipAciklamasi", OTipAciklamasi);

				NodeList SeyahatTip = element.getElementsByTagName("SeferTipiAciklamasi");

				Element seyahatElement = (Element) SeyahatTip.item(0);

				SeferData[i] += " " + getCharacterDataFromElement(seyahatElement);

				String SeyahatTipi = getCharacterDataFromElement(seyahatElement);

				String geceText = "";
				map.put("saat", HareketSaati);


				// Full trips get "DOLU" as their price, which getView uses for the sold-out
				// background.
				if (SeferBosKoltukSayisi[i].equals("0")) {

					map.put("fiyat", "DOLU");
				}
				else {
					// The price is parsed after a comma-to-dot swap, formatted in the default
					// locale without grouping, swapped back and parsed again. Example: "1250,00"
					// gives 1250.0, then "1250", then 1250.0, stored as "1250.0"; "125,50" is
					// stored as "125.5".
					NumberFormat fiyatFormat = NumberFormat.getInstance();
					fiyatFormat.setGroupingUsed(false);
					Double YeniFiyat = Double.parseDouble(fiyatFormat.format(Double.parseDouble(BiletFiyat.toString().replace(",", ".")))
							.replace(",", "."));
					map.put("fiyat", YeniFiyat.toString());
				}

				// Departures from 00:00 to 07:59 get the night text; "07:59" has hour 7 and
				// counts.
				if (Integer.parseInt(HareketSaati.substring(0, 2)) <= 7) {
					geceText = infoButtonMesaj(TarihSeferSayfaArray[i]);
				}

				map.put("xmlOtobus", xmlOtobus[i]);

				map.put("YerelInternetSaatArray", YerelInternetSaatArray[i]);
				map.put("YerelInternetSaatOrjinalArray", YerelInternetSaatOrjinalArray[i]);
				map.put("TarihSeferSayfaArray", TarihSeferSayfaArray[i]);
				map.put("SeferSaat", SeferSaat[i]);
				map.put("OTipOzellik", OTipOzellikStr);
				map.put("IlkKalkisYeri", IlkKalkisYeri);
				map.put("geceText", geceText);
				map.put("otipi", OtobusTipi);
				map.put("stipi", SeyahatTipi);
				map.put("guzergah", guzergah);

				// The map is added and then replaced by a new one, so each row keeps its own map.
				list.add(map);

				map = new HashMap<String, String>();
			}

		}
		catch (Exception e) {
			// On failure the list is emptied, while the parallel arrays may hold entries from rows
			// parsed before the error.
			list.clear();
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setMessage("Sefer Bilgileri alınamadı , Tekrar deneyin.");
			adb.setPositiveButton("Ok", null);
			adb.show();

		}
	}

	/**
	 * Names the night that joins the trip's weekday to the next day, such as "Pazar'ı Pazartesi'ne
	 * bağlayan gece" for a Sunday. The weekday comes from %tA in the default locale, so with
	 * non-Turkish day names no branch matches and only " bağlayan gece" is returned. If parsing
	 * fails, today's weekday is used.
	 */
	public String infoButtonMesaj(String dateSefer) {
		Calendar seferGunu = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date date = format.parse(dateSefer);
			seferGunu.setTime(date);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		String gunler = "";

		if (String.format("%tA", seferGunu.getTime()).equals("Pazar")) {
			gunler = "Pazar'ı Pazartesi'ne";
		}
		else if (String.format("%tA", seferGunu.getTime()).equals("Pazartesi")) {
			gunler = "Pazartesi'yi Salı'ya";
		}

		else if (String.format("%tA", seferGunu.getTime()).equals("Salı")) {
			gunler = "Salı'yı Çarşamba'ya";
		}

		else if (String.format("%tA", seferGunu.getTime()).equals("Çarşamba")) {
			gunler = "Çarşamba'yı Perşembe'ye";
		}
		else if (String.format("%tA", seferGunu.getTime()).equals("Perşembe")) {
			gunler = "Perşembe'yi Cuma'ya";
		}
		else if (String.format("%tA", seferGunu.getTime()).equals("Cuma")) {
			gunler = "Cuma'yı Cumartesi'ye";
		}
		else if (String.format("%tA", seferGunu.getTime()).equals("Cumartesi")) {
			gunler = "Cumartesi'yi Pazar'a";
		}

		return gunler + " bağlayan gece";

	}

	/**
	 * Shows a "Yükleniyor..." progress dialog before its background step and dismisses it
	 * afterwards. Both steps run on the UI thread, so the dialog appears only briefly.
	 */
	public class arkaPlanIsleri extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog = new ProgressDialog(SeferSayfa.this);

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();

		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Yükleniyor...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;

		}

	}

}
