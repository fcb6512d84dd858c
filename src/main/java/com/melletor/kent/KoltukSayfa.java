/*
 * Shows the seat plan of one bus trip as a list of five-cell rows, lets the user pick up to five
 * seats, and hands the picks to the sale screen for purchase or reservation. onCreate posts the
 * trip's request on a worker thread. handler then parses the XML reply with populateList into
 * koltukDurum, counts single-woman and single-man seats with YanSayisi, and sets a MyCustomAdapter
 * that draws each cell from koltukDurum and tags it with its row index. Each tap goes first
 * through myClickHandler, which asks for a gender when none is set, and then through
 * koltukSecimiDegistir. That method applies the free-seat, neighbour-gender, same-price and
 * five-seat rules while keeping koltukNu, yolcuSayisi and tekBayanKoltuk in step. Önceki and
 * Sonraki move SeferPosition through SeferSayfa's trip arrays and reload the plan the same way.
 * The sale, reservation and forward buttons check the single-seat limits, fill Bundles and start
 * the sale screen only when the number of picks equals yolcuSayisi.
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
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class KoltukSayfa extends ListActivity {

	String[] text = { "One", "Two", "Three", "Four", "Five", "Six", "Seven",
			"Eight", "Nine", "Ten" };
	/**
	 * Indexed by the values setImage returns: 0 YanBos (koltukyesil), 1 YanBayan (koltukpembe), 2
	 * YanBay (koltukmavi), 3 Dolu (koltukgri), 4 and 5 a seat picked with cinsiyet "2" or "1", 6
	 * Koridor, 7 Kapı, and 8 to 11 the ka, pi, ma and sa cells. Reordering it changes the picture
	 * of every cell.
	 */
	int[] image = { R.drawable.koltukyesil, R.drawable.koltukpembe,
			R.drawable.koltukmavi, R.drawable.koltukgri,
			R.drawable.koltuksecilibay, R.drawable.koltuksecilibayan,
			R.drawable.koridor, R.drawable.checkdolu, R.drawable.ka,
			R.drawable.pi, R.drawable.ma, R.drawable.sa };

	/**
	 * Static, so it outlives this activity; onCreate resets it to "0". "0" means no gender has
	 * been chosen, so the next tap opens the gender dialog, which sets "1" or "2".
	 */
	public static String cinsiyet = "0";
	/**
	 * Static copy of the reply's SubeSatistaTcKimlikNoYazmakZorunlu text, overwritten by each
	 * populateList that reaches that tag.
	 */
	public static String TcZorunlu = "0";
	TextView SaatText;
	TextView OncekiSeferText;
	LinearLayout OncekiSeferButton;
	TextView SonrakiSeferText;
	LinearLayout SonrakiSeferButton;

	/**
	 * Number of five-cell rows, the Koltuk element count divided by 5. getView uses it to find the
	 * last row and draw the rear image there.
	 */
	Integer ListViewCount = 0;
	Integer OtobusİkinciKatSira = 0;
	/**
	 * The fields from here to maxRezerveTarih are filled from the reply's Sefer element by
	 * populateList, and the buttons copy them into the sale screen's Bundles.
	 */
	String KalkisSehir = "";
	String VarisSehir = "";
	String Tarih = "";
	String Saat = "";
	String SeferSaat = "";
	/**
	 * Unit price handed to the sale screen. It stays "0" until koltukFiyati finds the row of the
	 * first picked seat.
	 */
	String KoltukFiyat = "0";
	/**
	 * Number of seats currently picked. koltukSecimiDegistir raises it on a pick and lowers it on
	 * a deselection, and handler resets it to 0 for each new plan.
	 */
	Integer yolcuSayisi = 0;
	String HatNu = "";
	String IslemTipi = "";
	String maxRezerveTarih = "";
	String YolcuUyePuanToplamString = "";
	String YolcuUyePuanCarpanString = "";
	/**
	 * Index of the trip on screen. Önceki and Sonraki change it on their worker threads before the
	 * request is sent.
	 */
	int SeferPosition;
	android.widget.ListView listView2;
	/**
	 * Parsed plan with one row per Koltuk element. getView reads the rows five at a time, and the
	 * tap handlers index it by a cell's tag.
	 */
	String[][] koltukDurum;
	static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * Static. populateList overwrites it only when the reply has a KalkisTerminalAdiSaatleri tag,
	 * so an earlier trip's value can remain.
	 */
	public static String KalkisTerminalAdiSaatleri = "";
	/**
	 * Request body for postData.postdata. It is taken from the intent at first and from
	 * SeferSayfa.xmlOtobus on each trip change.
	 */
	String seferdata;
	/**
	 * Latest raw reply. listViewCount parses it again on every getCount call.
	 */
	String KoltukXml;
	/**
	 * Seat numbers picked on this page, in tap order; koltukSecimiDegistir keeps its size equal to
	 * yolcuSayisi.
	 */
	ArrayList<Integer> koltukNu = new ArrayList<Integer>();
	SharedPreferences mSharedPrefs;
	SharedPreferences.Editor mPrefsEditor;
	/**
	 * Seat numbers split on commas from the reply. When a reply has no such tag, the previous
	 * plan's list is kept. YanSayisi leaves these seats out of tekBayKoltuk.
	 */
	String[] bayanaSatilamayacakKoltuk;
	/**
	 * Reset for each tap in koltukSecimiDegistir; false means the tap was a deselection or was
	 * rejected.
	 */
	Boolean koltuksec = true;

	/**
	 * Current count of free seats with DurumYan 1. YanSayisi sets it, and each pick or deselection
	 * made as a woman adjusts it; the decrements never take it below 0.
	 */
	int tekBayanKoltuk;
	int tekBayKoltuk;
	/**
	 * Limits read from the reply, where 0 becomes 50. A button blocks only when a count is above
	 * both its limit and its Baslangic starting value.
	 */
	int maxtekBayanKoltuk;
	int maxtekBayKoltuk;
	/**
	 * Counts as YanSayisi left them for the loaded plan. Because of them, a plan that already
	 * exceeds a limit does not block a pick that adds nothing to it.
	 */
	int tekBayanKoltukBaslangic;
	int tekBayKoltukBaslangic;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The task shows a Yükleniyor dialog and closes it once its empty background step returns.
		// It loads nothing itself; the plan request starts further down.
		final arkaPlanIsleri islem = new arkaPlanIsleri();
		islem.execute();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.koltuksayfa);
		// With no active connection only this alert appears: no listeners are attached and no
		// request is sent, so the plan stays empty.
		if (!isConn()) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);

			adb.setTitle("Bağlantı Sağlanamadı.");
			adb.setMessage("Lütfen İnternet Bağlantınızı \nKontrol Ediniz.  ");

			adb.setPositiveButton("Ok", null);

			adb.show();
		} else {

			// These Bundles and the satisSayfa Intent are built once and reused by every button
			// click. Each click puts the same keys again, and putExtras merges them into the
			// Intent, so the latest values win.
			final Bundle SatisTipi = new Bundle();
			final Bundle varisBundle = new Bundle();
			final Bundle kalkisBundle = new Bundle();
			final Bundle fiyatBundle = new Bundle();
			// This local Bundle hides the koltukNu list field, which is why the listeners reach
			// the list as KoltukSayfa.this.koltukNu.
			final Bundle koltukNu = new Bundle();
			final Bundle KoltukNuArray = new Bundle();
			final Bundle SaatBundle = new Bundle();
			final Bundle TarihBundle = new Bundle();
			final Bundle islemTipiBundle = new Bundle();
			final Bundle yolcuSayisiBundle = new Bundle();
			final Bundle hatnuBundle = new Bundle();
			final Bundle SeferSaatBundle = new Bundle();
			final Bundle maxRezerveTarihBundle = new Bundle();
			final Button satisekran = (Button) findViewById(R.id.ileriButton);

			final Intent satisSayfa = new Intent("com.melletor.kent.SATISEKRAN");
			// Preferences are private to the app and named after the package. populateList writes
			// FixUyePuan and FixUyeCarpan through mPrefsEditor, so the editor must exist before
			// the first reply reaches handler.
			this.mSharedPrefs = getSharedPreferences(getApplicationInfo().packageName, Context.MODE_PRIVATE);
			this.mPrefsEditor = this.mSharedPrefs.edit();
			this.mSharedPrefs.getString("WebUyeNo", "0");
			AltMenu();

			// A new screen starts with no gender chosen, so the first tap asks for it.
			cinsiyet = "0";
			final LinearLayout bannerImage = (LinearLayout) findViewById(R.id.imageBanner);
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			// The banner fills the screen width at a 4:1 ratio. For example, a width of 1080
			// pixels gives a height of 270.
			bannerImage.setLayoutParams(new LinearLayout.LayoutParams(wm.getDefaultDisplay().getWidth(),wm.getDefaultDisplay().getWidth()/4));
			final ImageView imv = new ImageView(this);
			// The logo URL is FirmaLogoURL followed by Ara.FirmaNo and b2.jpg. The banner's
			// background changes only when Picasso reports success; otherwise the layout keeps its
			// current look.
			Picasso.with(KoltukSayfa.this)
					.load(getResources().getString(R.string.FirmaLogoURL) + Ara.FirmaNo + "b2.jpg").into(imv, new Callback.EmptyCallback() {
						@Override public void onSuccess() {
							bannerImage.setBackground(imv.getDrawable());
						}
					});

			this.SaatText = (TextView) findViewById(R.id.SaatText);
			// SeferPosition indexes SeferSayfa.list, SeferSayfa.SeferSaat, SeferSayfa.xmlOtobus
			// and SeferSayfa.SeferTakipNo, which line up entry for entry (filtrele moves them all).
			this.SeferPosition = SeferSayfa.Seferposition;

			this.OncekiSeferText = (TextView) findViewById(R.id.OncekiSeferText);
			this.SonrakiSeferText = (TextView) findViewById(R.id.SonrakiSeferText);
			this.SonrakiSeferButton = (LinearLayout) findViewById(R.id.SonrakiSeferButton);
			this.OncekiSeferButton = (LinearLayout) findViewById(R.id.OncekiSeferButton);

			// Shows the chosen trip's time and route from SeferSayfa.list before the plan arrives.
			// handler writes the same labels again after each load.
			SaatText.setText(SeferSayfa.list.get(SeferPosition).get("saat") + " - " +
					SeferSayfa.list.get(SeferPosition).get("guzergah"));

			// The first trip has no earlier one, so the label is emptied and the button made
			// unclickable. The listener also checks the position itself.
			if (SeferPosition != 0) {
				OncekiSeferText.setText(SeferSayfa.list.get(SeferPosition - 1).get("saat"));
			} else {
				OncekiSeferText.setText("");
				OncekiSeferButton.setClickable(false);
			}

			// Likewise, the last trip has no later one, so its label is emptied.
			if (SeferPosition != SeferSayfa.list.size() - 1) {
				SonrakiSeferText.setText(SeferSayfa.list.get(SeferPosition + 1).get("saat"));
			} else {
				SonrakiSeferText.setText("");
				SonrakiSeferText.setClickable(false);
			}

			OncekiSeferButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Checked again at click time, because the position may have moved since the
					// labels were set.
					if (SeferPosition != 0) {
						// Moving back leaves a later trip behind, so Sonraki is made clickable
						// again.
						SonrakiSeferButton.setClickable(true);

						final ProgressDialog progDailog = ProgressDialog.show(
								KoltukSayfa.this, null, "Oturma Planı Yükleniyor...",
								true);
						// The request runs off the main thread; handler parses the reply (message 0)
						// and rebuilds the screen.
						new Thread(new Runnable() {
							public void run() {

								// The position moves before the request, so the request, SeferSaat,
								// the sale's SeferTakip and the later redraw all refer to the new trip.
								SeferPosition--;
								SeferSayfa.SeferTakip = SeferSayfa.SeferTakipNo[SeferPosition];
								SeferSaat = SeferSayfa.SeferSaat[SeferPosition];
								seferdata = SeferSayfa.xmlOtobus[SeferPosition];
								// The reply of postData.postdata goes to handler as message 0, and
								// handler parses it on the main thread.
								handler.obtainMessage(0, postData.postdata(Ara.MusteriUrl, seferdata)).sendToTarget();

								progDailog.dismiss();

							}
						}).start();

					}
				}
			});

			SonrakiSeferButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Stops at the last entry of SeferSayfa.list, so SeferPosition + 1 stays
					// within the trip arrays.
					if (SeferPosition != SeferSayfa.list.size() - 1) {
						OncekiSeferButton.setClickable(true);
						final ProgressDialog progDailog = ProgressDialog.show(
								KoltukSayfa.this, null, "Oturma Planı Yükleniyor...",
								true);
						new Thread(new Runnable() {
							public void run() {

								// As in Önceki, the position moves first, so every read that
								// follows uses the new trip.
								SeferPosition++;
								SeferSayfa.SeferTakip = SeferSayfa.SeferTakipNo[SeferPosition];
								SeferSaat = SeferSayfa.SeferSaat[SeferPosition];
								seferdata = SeferSayfa.xmlOtobus[SeferPosition];
								handler.obtainMessage(0, postData.postdata(Ara.MusteriUrl, seferdata)).sendToTarget();

								progDailog.dismiss();

							}
						}).start();

					}
				}
			});
			// The launching intent must carry extras, because SeferSaat, IslemTipi and
			// otobusKoltuk are read from them.
			Bundle extras = getIntent().getExtras();

			SeferSaat = extras.getString("SeferSaat");

			IslemTipi = extras.getString("IslemTipi");

			this.seferdata = extras.getString("otobusKoltuk");

			// The first load runs off the main thread, as Önceki/Sonraki's do; handler parses the
			// reply (message 0), takes the starting counts (YanSayisi) and sets the adapter, which
			// both read koltukDurum.
			new Thread(new Runnable() {
				public void run() {
					handler.obtainMessage(0, postData.postdata(Ara.MusteriUrl, seferdata)).sendToTarget();
				}
			}).start();

			Button geri = (Button) findViewById(R.id.seferlerButton);



			geri.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();

				}
			});

			final Button SatisButton = (Button) findViewById(R.id.satinalButton);

			SatisButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// yolcuSayisi counts the picked seats, so with none picked only the En az bir
					// koltuk alert is shown.
					if (yolcuSayisi > 0) {
						final ProgressDialog progDailog = ProgressDialog.show(
								KoltukSayfa.this, null, "Yükleniyor...", true);
						new Thread(new Runnable() {
							public void run() {

								// Blocks only when the single-woman count is above both its
								// starting value and its limit. For example, with start 3, limit 2
								// and count 3 the sale goes on, while count 4 is refused.
								if (tekBayanKoltuk > tekBayanKoltukBaslangic
										&& tekBayanKoltuk > maxtekBayanKoltuk) {
									String message = "Bu otobüste tek bayan sayısı "
											+ maxtekBayanKoltuk
											+ " yi geçmiyecek şekilde koltuk seçimi yapınız!";
									final AlertDialog.Builder adbc = new AlertDialog.Builder(
											KoltukSayfa.this);

									adbc.setTitle("Koltuk Seçimi");
									adbc.setMessage(message);
									adbc.setPositiveButton("Ok", null);
									// The check runs on the worker thread, but dialogs must be
									// shown on the main thread, hence runOnUiThread.
									runOnUiThread(new Runnable() {
										public void run() {
											adbc.show();
										}
									});
								} else if (tekBayKoltuk > tekBayKoltukBaslangic
										&& tekBayKoltuk > maxtekBayKoltuk) {
									String message = "Bu otobüste tek bay sayısı "
											+ maxtekBayKoltuk
											+ " yi geçmiyecek şekilde koltuk seçimi yapınız!";
									final AlertDialog.Builder adbc = new AlertDialog.Builder(
											KoltukSayfa.this);

									adbc.setTitle("Koltuk Seçimi");
									adbc.setMessage(message);
									adbc.setPositiveButton("Ok", null);
									runOnUiThread(new Runnable() {
										public void run() {
											adbc.show();
										}
									});
								} else {


									kalkisBundle.putString("KalkisSehir",
											KalkisSehir);
									varisBundle.putString("VarisSehir",
											VarisSehir);
									// koltukFiyati sets KoltukFiyat from the first picked seat, so
									// it must run before fiyatBundle is filled.
									koltukFiyati();
									SeferSaatBundle.putString("SeferSaat",
											SeferSaat);
									satisSayfa.putExtras(SeferSaatBundle);
									SaatBundle.putString("Saat", Saat);
									TarihBundle.putString("Tarih", Tarih);
									fiyatBundle.putString("BirimFiyat",
											KoltukFiyat);
									koltukNu.putString("KoltukNu", KoltukNu());
									// This puts in the pick list itself, not the local Bundle of
									// the same name.
									KoltukNuArray.putIntegerArrayList(
											"KoltukNuArray", KoltukSayfa.this.koltukNu);
									hatnuBundle.putString("hatNu", HatNu);
									maxRezerveTarihBundle.putString(
											"MaxRezerveTarihBundle",
											maxRezerveTarih);
									yolcuSayisiBundle.putString("YolcuSayisi",
											yolcuSayisi.toString());
									islemTipiBundle.putString("IslemTipi",
											IslemTipi);
									SatisTipi.putString("SatisTipi", "Satis");
									satisSayfa.putExtras(SatisTipi);
									satisSayfa.putExtras(maxRezerveTarihBundle);
									satisSayfa.putExtras(islemTipiBundle);
									satisSayfa.putExtras(kalkisBundle);
									satisSayfa.putExtras(varisBundle);
									satisSayfa.putExtras(fiyatBundle);
									satisSayfa.putExtras(koltukNu);
									satisSayfa.putExtras(KoltukNuArray);
									satisSayfa.putExtras(SaatBundle);
									satisSayfa.putExtras(TarihBundle);
									satisSayfa.putExtras(yolcuSayisiBundle);
									satisSayfa.putExtras(hatnuBundle);
									// validateKoltukNu may build and show an AlertDialog, so it
									// runs together with startActivity on the main thread.
									runOnUiThread(new Runnable() {
										public void run() {
											if (validateKoltukNu()) {
												startActivity(satisSayfa);
											}
										}
									});

								}
								// Dismissed after every branch, once the alert or the start has
								// been queued for the main thread.
								progDailog.dismiss();
							}
						}).start();

					} else {
						AlertDialog.Builder adbc = new AlertDialog.Builder(
								KoltukSayfa.this);
						adbc.setTitle("Koltuk Seçimi");
						adbc.setMessage("En az bir koltuk seçmelisiniz");
						adbc.setPositiveButton("Ok", null);
						adbc.show();
					}
				}
			});

			final Button RezervasyonButton = (Button) findViewById(R.id.rezervasyonButton);

			RezervasyonButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Reservation is allowed only while maxRezerveTarih from the reply is still
					// ahead. An unparseable date counts as past and leads to the offer to buy.
					if (convertFromStringToDateTimeCompare(maxRezerveTarih)) {

						// Same single-seat limit checks as the sale button, run here directly on
						// the main thread.
						if (tekBayanKoltuk > tekBayanKoltukBaslangic
								&& tekBayanKoltuk > maxtekBayanKoltuk) {
							String message = "Bu otobüste tek bayan sayısı "
									+ maxtekBayanKoltuk
									+ " yi geçmiyecek şekilde koltuk seçimi yapınız!";
							AlertDialog.Builder adbc = new AlertDialog.Builder(
									KoltukSayfa.this);

							adbc.setTitle("Koltuk Seçimi");
							adbc.setMessage(message);
							adbc.setPositiveButton("Ok", null);
							adbc.show();
						} else if (tekBayKoltuk > tekBayKoltukBaslangic
								&& tekBayKoltuk > maxtekBayKoltuk) {
							String message = "Bu otobüste tek bay sayısı "
									+ maxtekBayKoltuk
									+ " yi geçmiyecek şekilde koltuk seçimi yapınız!";
							AlertDialog.Builder adbc = new AlertDialog.Builder(
									KoltukSayfa.this);

							adbc.setTitle("Koltuk Seçimi");
							adbc.setMessage(message);
							adbc.setPositiveButton("Ok", null);
							adbc.show();
						} else {
							// Shows and closes the Yükleniyor dialog. The bundle filling below
							// does not wait for it.
							final arkaPlanIsleri islem = new arkaPlanIsleri();
							islem.execute();


							kalkisBundle.putString("KalkisSehir", KalkisSehir);
							varisBundle.putString("VarisSehir", VarisSehir);
							koltukFiyati();
							SeferSaatBundle.putString("SeferSaat", SeferSaat);
							satisSayfa.putExtras(SeferSaatBundle);
							SaatBundle.putString("Saat", Saat);
							TarihBundle.putString("Tarih", Tarih);
							fiyatBundle.putString("BirimFiyat", KoltukFiyat);
							koltukNu.putString("KoltukNu", KoltukNu());
							KoltukNuArray.putIntegerArrayList("KoltukNuArray",
									KoltukSayfa.this.koltukNu);
							hatnuBundle.putString("hatNu", HatNu);
							maxRezerveTarihBundle.putString(
									"MaxRezerveTarihBundle", maxRezerveTarih);
							yolcuSayisiBundle.putString("YolcuSayisi",
									yolcuSayisi.toString());
							// A reservation differs from a sale only in IslemTipi and SatisTipi,
							// both taken from mainData.islemTipi. The other keys are filled the
							// same way.
							islemTipiBundle
									.putString("IslemTipi", mainData.islemTipi("Revervasyon"));
							SatisTipi.putString("SatisTipi", mainData.islemTipi("Revervasyon"));
							satisSayfa.putExtras(SatisTipi);
							satisSayfa.putExtras(maxRezerveTarihBundle);
							satisSayfa.putExtras(islemTipiBundle);
							satisSayfa.putExtras(kalkisBundle);
							satisSayfa.putExtras(varisBundle);
							satisSayfa.putExtras(fiyatBundle);
							satisSayfa.putExtras(koltukNu);
							satisSayfa.putExtras(KoltukNuArray);
							satisSayfa.putExtras(SaatBundle);
							satisSayfa.putExtras(TarihBundle);
							satisSayfa.putExtras(yolcuSayisiBundle);
							satisSayfa.putExtras(hatnuBundle);

							if (validateKoltukNu()) {
								startActivity(satisSayfa);
							}
						}

					} else {
						// Once the reservation time has passed, the user is offered a purchase
						// instead, or can leave.
						AlertDialog.Builder adb = new AlertDialog.Builder(
								KoltukSayfa.this);
						String mesaj = "Seçmiş olduğunuz seferin rezervasyon süresi dolmuştur. Satın almak ister misiniz?";

						adb.setMessage(mesaj);

						// The builder keeps one positive button, so the later call with the
						// listener is the one that takes effect.
						adb.setPositiveButton("SATIN AL", null);

						adb.setPositiveButton("SATIN AL",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// SATIN AL runs the sale button's full path, including its
										// seat-count and limit checks.
										SatisButton.performClick();
									}
								});
						adb.setNegativeButton("İPTAL",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// İPTAL closes the seat screen, not just the dialog.
										finish();
									}
								});
						adb.show();
					}
				}
			});

			// Same checks and bundle filling as the sale button, but run directly on the main
			// thread, with no worker thread and no progress dialog.
			satisekran.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if (tekBayanKoltuk > tekBayanKoltukBaslangic
							&& tekBayanKoltuk > maxtekBayanKoltuk) {
						String message = "Bu otobüste tek bayan sayısı "
								+ maxtekBayanKoltuk
								+ " yi geçmiyecek şekilde koltuk seçimi yapınız!";
						AlertDialog.Builder adbc = new AlertDialog.Builder(
								KoltukSayfa.this);

						adbc.setTitle("Koltuk Seçimi");
						adbc.setMessage(message);
						adbc.setPositiveButton("Ok", null);
						adbc.show();
					} else if (tekBayKoltuk > tekBayKoltukBaslangic
							&& tekBayKoltuk > maxtekBayKoltuk) {
						String message = "Bu otobüste tek bay sayısı "
								+ maxtekBayKoltuk
								+ " yi geçmiyecek şekilde koltuk seçimi yapınız!";
						AlertDialog.Builder adbc = new AlertDialog.Builder(
								KoltukSayfa.this);

						adbc.setTitle("Koltuk Seçimi");
						adbc.setMessage(message);
						adbc.setPositiveButton("Ok", null);
						adbc.show();
					} else {
						final arkaPlanIsleri islem = new arkaPlanIsleri();
						islem.execute();

						kalkisBundle.putString("KalkisSehir", KalkisSehir);
						varisBundle.putString("VarisSehir", VarisSehir);
						koltukFiyati();
						SeferSaatBundle.putString("SeferSaat", SeferSaat);
						satisSayfa.putExtras(SeferSaatBundle);
						SaatBundle.putString("Saat", Saat);
						TarihBundle.putString("Tarih", Tarih);
						fiyatBundle.putString("BirimFiyat", KoltukFiyat);
						koltukNu.putString("KoltukNu", KoltukNu());
						KoltukNuArray.putIntegerArrayList("KoltukNuArray",
								KoltukSayfa.this.koltukNu);
						hatnuBundle.putString("hatNu", HatNu);
						maxRezerveTarihBundle.putString(
								"MaxRezerveTarihBundle", maxRezerveTarih);
						yolcuSayisiBundle.putString("YolcuSayisi",
								yolcuSayisi.toString());
						islemTipiBundle.putString("IslemTipi", IslemTipi);
						SatisTipi.putString("SatisTipi", "Satis");
						satisSayfa.putExtras(SatisTipi);
						satisSayfa.putExtras(maxRezerveTarihBundle);
						satisSayfa.putExtras(islemTipiBundle);
						satisSayfa.putExtras(kalkisBundle);
						satisSayfa.putExtras(varisBundle);
						satisSayfa.putExtras(fiyatBundle);
						satisSayfa.putExtras(koltukNu);
						satisSayfa.putExtras(KoltukNuArray);
						satisSayfa.putExtras(SaatBundle);
						satisSayfa.putExtras(TarihBundle);
						satisSayfa.putExtras(yolcuSayisiBundle);
						satisSayfa.putExtras(hatnuBundle);

						if (validateKoltukNu()) {
							startActivity(satisSayfa);
						}
					}
				}
			});

		}

	}

	public boolean isConn() {
		// True only when there is an active network that reports itself connected. No request is
		// made to test reachability.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	public void AltMenu() {
		Button ara = (Button) findViewById(R.id.button1);
		Button bilet = (Button) findViewById(R.id.button2);
		Button uyeGirisButton = (Button) findViewById(R.id.button3);
		Button dahaFazlaButton = (Button) findViewById(R.id.button4);
		// Member login is hidden when Ara.UyelikAktif is "0".
		if (Ara.UyelikAktif.equals("0")) {
			uyeGirisButton.setVisibility(View.GONE);
		}
		uyeGirisButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				final Intent UyeSayfa = new Intent(
						"com.melletor.kent.UYELIKSAYFA");
				final Bundle SatisIslem = new Bundle();
				// GirisIslem "Giris" tells the member screen that it was opened for login.
				SatisIslem.putString("GirisIslem", "Giris");
				UyeSayfa.putExtras(SatisIslem);
				startActivity(UyeSayfa);
			}
		});

		dahaFazlaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Intent DahaFazlaSayfa = new Intent("com.melletor.kent.DAHAFAZLA");
				startActivity(DahaFazlaSayfa);


			}
		});

		bilet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Intent Biletlerim = new Intent("com.melletor.kent.BILETSAYFA");
				startActivity(Biletlerim);

			}
		});

	}

	public boolean validateKoltukNu() {
		boolean valid = true;
		// koltukSecimiDegistir changes yolcuSayisi and koltukNu together. A mismatch here shows
		// the alert, and the caller then does not start the sale screen.
		if (koltukNu.size() != yolcuSayisi) {

			valid = false;
			AlertDialog.Builder adb = new AlertDialog.Builder(this);

			adb.setTitle("Yolcu Sayısı Sorunu");
			adb.setMessage("Lütfen Yolcu Sayısı Kadar(" + yolcuSayisi.toString()
					+ ") Koltuk Seçiniz!");

			adb.setPositiveButton("Ok", null);

			adb.show();
		}

		return valid;
	}

	/**
	 * Cuts each string at its first '<', so "12<br>" becomes "12"; strings without '<' stay whole.
	 * The array passed in is changed in place and returned.
	 */
	public String[] SnipperFill(String[] xmlData) {
		String[] XmlArray = xmlData;
		int XmlArrayCount;
		int index;
		for (XmlArrayCount = 0; XmlArrayCount < XmlArray.length; XmlArrayCount++) {
			for (index = 0; index < XmlArray[XmlArrayCount].length(); index++) {
				if (XmlArray[XmlArrayCount].charAt(index) == '<') {
					XmlArray[XmlArrayCount] = XmlArray[XmlArrayCount]
							.substring(0, index);
					break;
				}
			}

		}
		return XmlArray;
	}

	public String KoltukNu() {
		// Joins the picked numbers in tap order with a comma and three spaces, so 3 and 4 give "3,
		// 4". No picks give an empty string.
		String KoltukNu = "";
		if (koltukNu.size() != 0) {
			for (int i = 0; i < koltukNu.size(); i++) {
				KoltukNu += koltukNu.get(i).toString();
				if (i != koltukNu.size() - 1) {
					KoltukNu += ",   ";
				}

			}

		}

		return KoltukNu;
	}

	/**
	 * Finds the row whose number equals koltukNu.get(0) and formats its column 4 price. A price
	 * containing a dot loses its last five characters and gains " TL", so "45.0000" becomes "45
	 * TL". A price without a dot is used as it is. With no picks, KoltukFiyat keeps its current
	 * value.
	 */
	public void koltukFiyati() {
		Integer nokta;

		if (koltukNu.size() != 0) {
			for (int i = 0; i < koltukDurum.length; i++) {

				// The price is read from the first selected seat only. koltukSecimiDegistir rejects any
				// seat whose column-4 price differs from that seat's, so this price stands for the
				// whole selection.
				if (koltukDurum[i][1].equals(koltukNu.get(0).toString())) {
					nokta = koltukDurum[i][4].lastIndexOf(".");
					if (nokta != -1) {
						KoltukFiyat = koltukDurum[i][4].substring(0,
								koltukDurum[i][4].length() - 5)
								+ " TL";
					} else {
						KoltukFiyat = koltukDurum[i][4];
					}

				}

			}

		}
	}

	/**
	 * Changes the chosen gender only when no picked seat has a nonzero DurumYan. Otherwise
	 * cinsiyet stays as it was and an alert asks for same-gender neighbours. With nothing picked,
	 * the gender always changes.
	 */
	public void cinsiyetDegistir(String Cinsiyet) {
		Boolean hataver = false;
		if (koltukNu.size() > 0) {
			for (int i = 0; i < koltukNu.size(); i++) {

				for (int koltukcount = 0; koltukcount < koltukDurum.length; koltukcount++) {

					// Rows whose number is 0 or less are skipped.
					if (Integer.parseInt(koltukDurum[koltukcount][1]) > 0) {
						if (Integer.parseInt(koltukDurum[koltukcount][1]) == koltukNu
								.get(i).intValue()) {
							if (Integer.parseInt(koltukDurum[koltukcount][3]) != 0) {
								hataver = true;
							}
						}
					}

				}
			}

			if (hataver) {
				String cins = "";
				if (cinsiyet == "1") {
					cins = "Bay";
				} else if (cinsiyet == "2") {
					cins = "Bayan";
				}

				AlertDialog.Builder adb = new AlertDialog.Builder(KoltukSayfa.this);

				adb.setMessage("Lütfen " + cins + " Yanına " + cins
						+ " Seçimi Yapınız.");

				adb.setPositiveButton("Ok", null);

				adb.show();
			} else {
				cinsiyet = Cinsiyet;

			}
		}

		if (hataver == false) {
			cinsiyet = Cinsiyet;

		}

	}

	public void myClickHandler(final View v) {

		// With no seat picked the gender is cleared, so after deselecting everything the next tap
		// asks again.
		if (yolcuSayisi == 0) {
			cinsiyet = "0";
		}
		// The tag is the cell's row in koltukDurum. A nonzero Durum means the seat is taken.
		if (Integer.parseInt(koltukDurum[Integer.parseInt(v.getTag()
				.toString())][2]) != 0) {
			AlertDialog.Builder adbc = new AlertDialog.Builder(KoltukSayfa.this);

			adbc.setTitle("Koltuk Seçimi");
			adbc.setMessage("Lütfen boş koltuk seçimi yapınız");
			adbc.setPositiveButton("Ok", null);
			adbc.show();
		} else {
			if (cinsiyet.equals("0")) {

				final Dialog dialog1 = new Dialog(this);
				dialog1.setContentView(R.layout.alertcinsiyetdialog);
				dialog1.setTitle("Cinsiyet Seçiniz");
				dialog1.getWindow().setTitleColor(Color.WHITE);

				LinearLayout dialogButtonBay = (LinearLayout) dialog1
						.findViewById(R.id.dialogButtonBay);
				LinearLayout dialogButtonBayan = (LinearLayout) dialog1
						.findViewById(R.id.dialogButtonBayan);


				// The Bay button sets "2" and the Bayan button "1". koltukSecimiDegistir paints
				// koltuksecilibay for "2" and koltuksecilibayan for "1", and compares the value
				// with DurumYan, where 1 means YanBayan and 2 YanBay.
				dialogButtonBay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cinsiyet = "2";
						dialog1.dismiss();
						koltukSecimiDegistir(v);
					}
				});

				dialogButtonBayan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cinsiyet = "1";
						dialog1.dismiss();
						koltukSecimiDegistir(v);
					}
				});
				// koltukSecimiDegistir runs only from the two gender buttons, so a dialog closed
				// without a choice leaves the seat unpicked.
				dialog1.show();

			} else {

				// A gender is already set, so the tap goes straight to the selection rules.
				koltukSecimiDegistir(v);

			}
		}

	}
	/**
	 * Applies one tap on a free seat. A seat already in koltukNu is deselected; any other seat is
	 * added only if it passes the single-woman limit and the same-price, neighbour-gender and
	 * five-seat rules. koltuksec carries the outcome from one phase to the next. Each refusal
	 * shows an alert and undoes the tentative change to yolcuSayisi.
	 */
	public void koltukSecimiDegistir(View v) {

		// Cells whose number is 0 or less, and taps made with no gender chosen, change nothing.
		if (Integer.parseInt(koltukDurum[Integer.parseInt(v.getTag()
				.toString())][1]) > 0) {
			if (!cinsiyet.equals("0")) {
				koltuksec = true;
				for (int i = 0; i < koltukNu.size(); i++) {

					// An Integer compared with an int is unboxed, so this compares seat numbers by
					// value.
					if (koltukNu.get(i) == Integer
							.parseInt(koltukDurum[Integer.parseInt(v.getTag()
									.toString())][1])) {
						if (koltuksec) {

							// Deselecting a seat with DurumYan 0 lowers the single-woman count.
							// For a woman with count 2, both decrements below run and the count
							// falls to 0; for a man it falls to 1. The count never goes below 0.
							if (Integer
									.parseInt(koltukDurum[Integer.parseInt(v
											.getTag().toString())][3]) == 0) {
								yolcuSayisi = yolcuSayisi - 1;
								if (cinsiyet.equals("1")) {
									if (tekBayanKoltuk > 0) {
										tekBayanKoltuk--;
									}
								}

								v.setBackgroundResource(R.drawable.koltukyesil);

								if (koltukDurum[Integer.parseInt(v.getTag()
										.toString())][3].equals("0")
										&& tekBayanKoltuk != 0) {
									if (tekBayanKoltuk > 0) {
										tekBayanKoltuk--;
									}
								} else if (koltukDurum.length - 1 != Integer
										.parseInt(v.getTag().toString())
										&& Integer.parseInt(v.getTag()
										.toString()) != 0) {
									if (koltukDurum[Integer
											.parseInt(v.getTag().toString()) + 1][1]
											.equals(koltukNu.get(i).toString())
											|| koltukDurum[Integer
											.parseInt(v.getTag()
													.toString()) - 1][1]
											.equals(koltukNu.get(i)
													.toString())) {
										if (tekBayanKoltuk > 0) {
											tekBayanKoltuk--;
										}
									}
								}

							} else if (Integer.parseInt(koltukDurum[Integer
									.parseInt(v.getTag().toString())][3]) == 1) {

								yolcuSayisi = yolcuSayisi - 1;
								v.setBackgroundResource(R.drawable.koltukyesil);
								if (cinsiyet == "1") {
									tekBayanKoltuk++;
								}

							} else if (Integer.parseInt(koltukDurum[Integer
									.parseInt(v.getTag().toString())][3]) == 2) {
								// For a seat next to a man, only the passenger count changes.
								yolcuSayisi = yolcuSayisi - 1;
								v.setBackgroundResource(R.drawable.koltukyesil);
							}

							// A picked seat had its number cleared, so the number is written back.
							if (v instanceof Button) {
								Button koltuk = (Button) v;
								koltuk.setText(koltukDurum[Integer
										.parseInt(v.getTag().toString())][1]);
							}

							// i is an int, so this removes by position, not by seat number.
							koltukNu.remove(i);
							koltuksec = false;
						}

					}

				}

				// Only a pick made as a woman changes the single-woman count here.
				if (cinsiyet == "1") {
					if (koltuksec) {

						// Taking a free seat next to a woman leaves one fewer such seat.
						if (Integer.parseInt(koltukDurum[Integer.parseInt(v
								.getTag().toString())][3]) == 1) // Bayan Yanı
						{
							if (tekBayanKoltuk > 0) {
								tekBayanKoltuk--;
							}

						} else if (Integer.parseInt(koltukDurum[Integer
								.parseInt(v.getTag().toString())][3]) == 0) {

							boolean secilenkoltukyani = false;
							int tekBayanKoltukOnce = tekBayanKoltuk;

							// Looks for a picked seat in the neighbouring rows: for tag 12 that is
							// rows 13 and 11, at the last row only the row before it, and at row 0
							// only the row after it. Each picked neighbour lowers the count.
							for (int i = 0; i < koltukNu.size(); i++) {

								if (koltukDurum.length - 1 != Integer
										.parseInt(v.getTag().toString())) {
									if (koltukDurum[Integer.parseInt(v
											.getTag().toString()) + 1][1]
											.equals(koltukNu.get(i).toString())) {
										if (tekBayanKoltuk > 0) {
											tekBayanKoltuk--;
										}
										secilenkoltukyani = true;
									} else if (!v.getTag().toString()
											.equals("0")
											&& koltukDurum[Integer
											.parseInt(v.getTag()
													.toString()) - 1][1]
											.equals(koltukNu.get(i)
													.toString())) {
										if (tekBayanKoltuk > 0) {
											tekBayanKoltuk--;
										}
										secilenkoltukyani = true;
									}
								} else {
									if (koltukDurum[Integer.parseInt(v
											.getTag().toString()) - 1][1]
											.equals(koltukNu.get(i).toString())) {
										if (tekBayanKoltuk > 0) {
											tekBayanKoltuk--;
										}
										secilenkoltukyani = true;
									}
								}
							}

							if (secilenkoltukyani == false) { // Seçilen
																// koltuğun
																// yanı boş

								if (Integer.parseInt(v.getTag().toString()) + 2 < koltukDurum.length
										&& koltukDurum[Integer.parseInt(v.getTag()
										.toString()) + 1][0].equals("KO")
										&& koltukDurum[Integer.parseInt(v
										.getTag().toString()) + 2][0]
										.equals("KO")) {
								} else {
									tekBayanKoltuk++;
								}

							} else {// seçilen koltuğun yanı dolu

								// Here a picked neighbour has already lowered the count. The alert
								// below is set only when yolcuSayisi equals the number of picks
								// and is 4 or more.
								String message = "";

								if (Integer
										.parseInt(koltukDurum[Integer
												.parseInt(v.getTag().toString())][3]) == 0
										&& secilenkoltukyani == false) {
									tekBayanKoltuk++;

								} else {
									if (yolcuSayisi == koltukNu.size()
											&& yolcuSayisi >= 4) {
										message = "Lütfen Yolcu Sayısı Kadar Koltuk Seçiniz.("
												+ yolcuSayisi.toString()
												+ " Kişi)";

									}
									if (message != "") {
										AlertDialog.Builder adbc = new AlertDialog.Builder(
												KoltukSayfa.this);

										adbc.setTitle("Koltuk Seçimi");
										adbc.setMessage(message);
										adbc.setPositiveButton("Ok", null);
										adbc.show();
										koltuksec = false;
									}

								}
							}

							// A tap that leaves the count above the maximum is refused, with a
							// message, and the count goes back to what it was before the tap.
							if (tekBayanKoltuk > maxtekBayanKoltuk) {
								tekBayanKoltuk = tekBayanKoltukOnce;

								AlertDialog.Builder adbc = new AlertDialog.Builder(
										KoltukSayfa.this);

								adbc.setTitle("Koltuk Seçimi");
								adbc.setMessage("Bu otobüste tek Kadın sayısı "
										+ maxtekBayanKoltuk
										+ " den fazla olmayacak şekilde koltuk seçimi yapınız!");
								adbc.setPositiveButton("Ok", null);
								adbc.show();
								koltuksec = false;
							}
						}
					}
				}

				// Only free seats go further, and the add steps run only if koltuksec has survived
				// the checks above.
				if (koltukDurum[Integer.parseInt(v.getTag().toString())][2]
						.equals("0")) {
					if (Integer
							.parseInt(koltukDurum[Integer.parseInt(v.getTag()
									.toString())][1]) > 0) {

						// The first pick's row is found by its number. Any new seat whose price
						// string differs from that row's is refused.
						if ((koltukNu.size() != 0) && (koltuksec)) {
							for (int i = 0; i < koltukDurum.length; i++) {

								if (koltukDurum[i][1].equals(koltukNu.get(0)
										.toString())) {
									if (!koltukDurum[i][4]
											.equals(koltukDurum[Integer
													.parseInt(v.getTag()
															.toString())][4])) {
										AlertDialog.Builder ad = new AlertDialog.Builder(
												this);
										ad.setTitle("Koltuk Seçimi");
										ad.setMessage("Lütfen aynı fiyat tipinden koltuk seçiniz. Tek olan Koltuklar özel fiyata tabidir. ");
										ad.setPositiveButton("Ok", null);
										ad.show();
										koltuksec = false;
									}
								}
							}

						}

						if (koltuksec) {

							// Raised first and lowered again on each refusal below. With five
							// seats picked it reaches 6, fails the check, and the sixth seat is
							// refused.
							yolcuSayisi = yolcuSayisi + 1;

							if (yolcuSayisi <= 5) {

								// A seat with a nonzero DurumYan is allowed only when that value
								// equals the chosen gender, so "1" seats take "1" and "2" seats
								// take "2". For example, cinsiyet "2" on a seat with DurumYan 1 is
								// refused.
								if (!(koltukDurum[Integer.parseInt(v.getTag()
										.toString())][3].equals("0")) && !(koltukDurum[Integer.parseInt(v.getTag()
										.toString())][3].equals(cinsiyet))) {
									yolcuSayisi = yolcuSayisi - 1;
									String cins = "";
									if (cinsiyet == "1") {
										cins = "Bay";
									} else if (cinsiyet == "2") {
										cins = "Bayan";
									}
									AlertDialog.Builder db = new AlertDialog.Builder(
											this);

									db.setMessage("Lütfen " + cins
											+ " Yanına " + cins
											+ " Seçimi Yapınız.");

									db.setPositiveButton("Ok", null);

									db.show();

								} else {
									if (5 >= koltukNu.size()) {

										// Seat numbers are kept in tap order, which KoltukNu and
										// koltukFiyati depend on.
										koltukNu.add(Integer
												.parseInt(koltukDurum[Integer
														.parseInt(v.getTag()
																.toString())][1]));
										// The picked seat's picture shows the chosen gender and
										// its number is hidden. setImage keeps that picture when
										// the list redraws.
										if (cinsiyet == "2") {

											v.setBackgroundResource(R.drawable.koltuksecilibay);
											if (v instanceof Button) {
												Button koltuk = (Button) v;
												koltuk.setText("");
											}

										} else if (cinsiyet == "1") {
											v.setBackgroundResource(R.drawable.koltuksecilibayan);
											if (v instanceof Button) {
												Button koltuk = (Button) v;
												koltuk.setText("");

											}
										}
									} else {
										AlertDialog.Builder ab = new AlertDialog.Builder(
												KoltukSayfa.this);
										ab.setMessage("Tek seferde en fazla 5 koltuk seçebilirsiniz");
										ab.setPositiveButton("Ok", null);
										ab.show();
										yolcuSayisi = yolcuSayisi - 1;
										koltuksec = false;

									}
								}

							} else {
								AlertDialog.Builder ab = new AlertDialog.Builder(
										KoltukSayfa.this);
								ab.setMessage("Tek seferde en fazla 5 koltuk seçebilirsiniz");
								ab.setPositiveButton("Ok", null);
								ab.show();
								yolcuSayisi = yolcuSayisi - 1;
								koltuksec = false;

							}

						}
					}

				}

			}

		}
	}

	/**
	 * Counts free seats whose neighbour status is 1 into tekBayanKoltuk and free seats with status
	 * 2 into tekBayKoltuk. It also stores both totals as the starting values the purchase and
	 * reservation buttons compare against. It must run after populateList has filled koltukDurum.
	 */
	public void YanSayisi() {
		tekBayanKoltuk = 0;
		for (int i = 0; i < koltukDurum.length; i++) {

			if (Integer.parseInt(koltukDurum[i][3]) == 1
					&& Integer.parseInt(koltukDurum[i][2]) == 0) {
				tekBayanKoltuk++;
			}

		}
		tekBayanKoltukBaslangic = tekBayanKoltuk;

		tekBayKoltuk = 0;
		Integer sonkoltukcikar = 0;
		// When Ara.BayanSonKoltukSayi is "0", the last five rows are left out of the single-man
		// count. With 60 rows, only rows 0 to 54 are counted.
		if (Ara.BayanSonKoltukSayi.equals("0")) {
			sonkoltukcikar = 5;

		}
		for (int i = 0; i < koltukDurum.length - sonkoltukcikar; i++) {

			if (Integer.parseInt(koltukDurum[i][3]) == 2
					&& Integer.parseInt(koltukDurum[i][2]) == 0) {

				// Each listing of a seat in bayanaSatilamayacakKoltuk subtracts one. For a seat
				// listed once this cancels the increment below, so that seat adds nothing.
				if (bayanaSatilamayacakKoltuk != null && bayanaSatilamayacakKoltuk.length > 0) {
					for (Integer m = 0; m < bayanaSatilamayacakKoltuk.length; m++) {
						if (koltukDurum[i][1]
								.equals(bayanaSatilamayacakKoltuk[m])) {
							tekBayKoltuk--;
						}

					}

				}
				tekBayKoltuk++;
			}

		}
		tekBayKoltukBaslangic = tekBayKoltuk;
	}

	/**
	 * Returns an index into image for a cell. A picked seat gets 5 for cinsiyet "1" or 4 for "2",
	 * whatever durum says, so picks survive a redraw.
	 */
	public int setImage(String durum, int Tag) {
		for (int i = 0; i < koltukNu.size(); i++) {
			if ((koltukNu.get(i) == Integer
					.parseInt(koltukDurum[Tag][1]))) {
				if (cinsiyet == "1") {
					{
						return 5;
					}
				}
				if (cinsiyet == "2") {
					{
						return 4;
					}
				}
			}
		}

		// Callers pass string literals, which Java interns, so these == tests match them. Any
		// other keyword returns -1, and callers use the result directly as an array index, so a
		// new keyword needs its own branch here.
		if (durum == "SecBay") {
			return 4;
		} else if (durum == "SecBayan") {
			return 5;
		} else if (durum == "YanBos") {
			return 0;
		} else if (durum == "YanBayan") {
			return 1;
		} else if (durum == "YanBay") {
			return 2;
		} else if (durum == "Dolu") {
			return 3;
		} else if (durum == "Koridor") {
			return 6;
		} else if (durum == "Kapı") {
			return 7;
		} else if (durum == "ka") {
			return 8;
		} else if (durum == "pi") {
			return 9;
		} else if (durum == "ma") {
			return 10;
		} else if (durum == "sa") {

			return 11;
		}

		return -1;
	}

	/**
	 * Returns the text of the element's first child, or "?" when that child is not text, as with
	 * an empty tag. The element must not be null; in populateList, a missing tag therefore ends in
	 * the catch.
	 */
	public static String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "?";
	}

	/**
	 * Parses KoltukXml again on each call and returns the Koltuk count divided by 5, rounded down,
	 * so 47 elements give 9 rows and the last 2 cells are not shown. Any failure, including a call
	 * before any reply has arrived, gives 0 rows.
	 */
	public int listViewCount() {
		int i = 0;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();

			is.setCharacterStream(new StringReader(this.KoltukXml));
			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName("Koltuk");
			i = nodes.getLength() / 5;

		} catch (Exception e) {
		}
		return i;

	}

	private void populateList(String postedData) {
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(postedData));

			Document doc = db.parse(is);

			NodeList nodes = doc.getElementsByTagName("Koltuk");
			// koltukDurum gets one row per Koltuk element and five columns: 0 KoltukStr, 1
			// KoltukNo, 2 Durum, 3 DurumYan, 4 KoltukFiyatiInternet. If the response itself does
			// not parse, the exception comes before this line and the previous plan stays. A
			// failure further on leaves this new array only partly filled.
			this.koltukDurum = new String[nodes.getLength()][5];

			NodeList sefer = doc.getElementsByTagName("Sefer");
			// Fields are read from every Sefer element in turn, so when there are several, the
			// last one's values remain.
			for (int i = 0; i < sefer.getLength(); i++) {

				Element element = (Element) sefer.item(i);
				NodeList kalkisSehir = element
						.getElementsByTagName("KalkisAdi");
				Element line = (Element) kalkisSehir.item(0);
				this.KalkisSehir = getCharacterDataFromElement(line);

				NodeList varisSehir = element.getElementsByTagName("VarisAdi");
				line = (Element) varisSehir.item(0);
				this.VarisSehir = getCharacterDataFromElement(line);

				NodeList TcZorunluNode = element
						.getElementsByTagName("SubeSatistaTcKimlikNoYazmakZorunlu");
				line = (Element) TcZorunluNode.item(0);
				this.TcZorunlu = getCharacterDataFromElement(line);

				NodeList TarihSaat = element
						.getElementsByTagName("InternetTarihSaat");
				line = (Element) TarihSaat.item(0);
				// Tarih keeps the first 11 characters of InternetTarihSaat, and Saat the 5 after
				// them. A shorter value throws, and parsing ends in the catch.
				this.Tarih = getCharacterDataFromElement(line)
						.substring(0, 11);
				this.Saat = getCharacterDataFromElement(line)
						.substring(11, 16);

				NodeList MaxRezervetarihSaat = element
						.getElementsByTagName("MaximumRezerveTarihiSaati");
				line = (Element) MaxRezervetarihSaat.item(0);
				this.maxRezerveTarih = getCharacterDataFromElement(line)
						.toString();

				NodeList YolcuUyePuanToplam = element
						.getElementsByTagName("YolcuUyePuanToplam");
				line = (Element) YolcuUyePuanToplam.item(0);
				this.YolcuUyePuanToplamString = getCharacterDataFromElement(
						line);

				NodeList YolcuUyePuanCarpan = element
						.getElementsByTagName("YolcuUyePuanCarpan");
				line = (Element) YolcuUyePuanCarpan.item(0);
				this.YolcuUyePuanCarpanString = getCharacterDataFromElement(
						line);

				// The member points total and multiplier are stored as FixUyePuan and FixUyeCarpan
				// and committed at once, once for each Sefer element.
				this.mPrefsEditor.putString("FixUyePuan",
						this.YolcuUyePuanToplamString);
				this.mPrefsEditor.putString("FixUyeCarpan",
						this.YolcuUyePuanCarpanString);
				this.mPrefsEditor.commit();

				NodeList ikinciKatSira = element
						.getElementsByTagName("OtobusTipIkinciKatSira");
				line = (Element) ikinciKatSira.item(0);
				// A non-numeric value makes parseInt throw, which ends parsing in the catch before
				// the seat rows are read.
				this.OtobusİkinciKatSira = Integer
						.parseInt(getCharacterDataFromElement(line));

				NodeList tekbayankoltuk = element
						.getElementsByTagName("MaximumBosBayanYaniSayisi");
				line = (Element) tekbayankoltuk.item(0);
				this.maxtekBayanKoltuk = Integer
						.parseInt(getCharacterDataFromElement(line));
				// A limit of 0 is replaced by 50, so the buttons and koltukSecimiDegistir compare
				// the counts against 50.
				if (maxtekBayanKoltuk == 0) {
					maxtekBayanKoltuk = 50;
				}

				NodeList tekbaykoltuk = element
						.getElementsByTagName("MaximumBosBayYaniSayisi");
				line = (Element) tekbaykoltuk.item(0);
				this.maxtekBayKoltuk = Integer
						.parseInt(getCharacterDataFromElement(line));
				if (maxtekBayKoltuk == 0) {
					maxtekBayKoltuk = 50;
				}

				NodeList HatNo = element.getElementsByTagName("HatNo");
				line = (Element) HatNo.item(0);
				this.HatNu = getCharacterDataFromElement(line);

				NodeList KalkisTerminalAdiSaatleriNode = element
						.getElementsByTagName("KalkisTerminalAdiSaatleri");
				line = (Element) KalkisTerminalAdiSaatleriNode.item(0);
				if (KalkisTerminalAdiSaatleriNode.getLength() != 0) {
					KalkisTerminalAdiSaatleri = getCharacterDataFromElement(
							line);
				}

				NodeList OtobusBayanSatilamayacakKoltuklarNode = element
						.getElementsByTagName("OtobusBayanSatilamayacakKoltuklar");
				line = (Element) OtobusBayanSatilamayacakKoltuklarNode.item(0);
				// Split on commas, so "3,4" gives "3" and "4". YanSayisi compares these strings
				// with column 1 exactly as they are.
				if (OtobusBayanSatilamayacakKoltuklarNode.getLength() != 0) {
					bayanaSatilamayacakKoltuk = getCharacterDataFromElement(
							line).split(",");
				}

			}
			// Rows are counted in groups of five, matching the five cells getView draws for each
			// row.
			this.ListViewCount = nodes.getLength() / 5;
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);

				NodeList koltukStr = element.getElementsByTagName("KoltukStr");
				Element line = (Element) koltukStr.item(0);

				this.koltukDurum[i][0] = getCharacterDataFromElement(line);

				NodeList KoltukNo = element.getElementsByTagName("KoltukNo");
				line = (Element) KoltukNo.item(0);
				this.koltukDurum[i][1] = getCharacterDataFromElement(line);

				NodeList Durum = element.getElementsByTagName("Durum");
				line = (Element) Durum.item(0);
				this.koltukDurum[i][2] = getCharacterDataFromElement(line);

				NodeList DurumYan = element.getElementsByTagName("DurumYan");
				line = (Element) DurumYan.item(0);
				this.koltukDurum[i][3] = getCharacterDataFromElement(line);

				NodeList koltukFiyati = element
						.getElementsByTagName("KoltukFiyatiInternet");
				line = (Element) koltukFiyati.item(0);
				this.koltukDurum[i][4] = getCharacterDataFromElement(line);

			}

		} catch (Exception e) {
			// populateList runs from handler on the main thread, so the alert can be shown
			// directly. handler still goes on to YanSayisi and the adapter afterwards.
			AlertDialog.Builder adb = new AlertDialog.Builder(KoltukSayfa.this);

			adb.setMessage("Koltuk Bilgileri alınamadı , Tekrar deneyin.");
			adb.setPositiveButton("Ok", null);

			adb.show();
		}

	}

	/**
	 * Parses date with the pattern dd.MM.yyyy HH:mm:ss and returns true while the current time is
	 * not after it, including at that exact moment. A null or unparseable date returns false.
	 */
	public static Boolean convertFromStringToDateTimeCompare(String date) {
		Date expiry = null;

		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		String temp = date;
		try {

			expiry = formatter.parse(temp);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Date today = new Date();

		if (expiry == null) {
			return false;
		} else {
			if (today.compareTo(expiry) > 0) {
				return false;
			} else {
				return true;
			}
		}

	}

	/**
	 * Draws the plan row by row, five cells each, from koltukDurum. Each cell Button's tag links
	 * it back to its row for the tap handlers. The row counts come from listViewCount and
	 * ListViewCount, both of which are the Koltuk count divided by 5.
	 */
	class MyCustomAdapter extends BaseAdapter {
		String[] data_text = null;
		int[] data_image = null;

		MyCustomAdapter() {
			this.data_text = null;
			this.data_image = null;
		}

		MyCustomAdapter(String[] text, int[] image) {
			this.data_text = text;
			this.data_image = image;
		}

		/**
		 * Parses the reply again each time the list asks for its size.
		 */
		public int getCount() {
			return KoltukSayfa.this.listViewCount();
		}

		public String getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is not reused; each call inflates a new koltuklist row.
		 */
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			LayoutInflater inflater = KoltukSayfa.this.getLayoutInflater();
			View row = inflater.inflate(R.layout.koltuklist, parent, false);
			Button imageviewArka = (Button) row
					.findViewById(R.id.ImageButtonArka);
			Button imageviewon = (Button) row.findViewById(R.id.ImageButtonOn);
			Button imageview1 = (Button) row.findViewById(R.id.ImageButton1);
			Button imageview2 = (Button) row.findViewById(R.id.ImageButton2);
			Button imageview3 = (Button) row.findViewById(R.id.ImageButton3);
			Button imageview4 = (Button) row.findViewById(R.id.ImageButton4);
			Button imageview5 = (Button) row.findViewById(R.id.ImageButton5);

			// The front image appears only above the first row, and the rear image only below the
			// last row, ListViewCount - 1.
			if (position != 0) {
				imageviewon.setVisibility(View.GONE);

			} else {
				imageviewon.setBackgroundResource(R.drawable.otobuson);
			}

			if (position != ListViewCount - 1) {
				imageviewArka.setVisibility(View.GONE);
			} else {

				imageviewArka.setBackgroundResource(R.drawable.otobusarka);
			}

			if (position != ListViewCount - 1) {

			} else {
			}

			// Each button's tag is its row index in koltukDurum, position * 5 + column, so the
			// buttons of position 2 carry 10 to 14. myClickHandler and koltukSecimiDegistir read the
			// tag back as that index.
			imageview1.setTag(position * 5);
			// Column 0 of the row: a free cell is drawn by its kind or its neighbour status, and a
			// taken one as Dolu.
			if (Integer.parseInt(koltukDurum[position * 5][2]) == 0) {

				// A negative number marks a cell that is not a seat, so its KoltukStr chooses the
				// picture. An unknown code leaves the layout's own background.
				if (Integer.parseInt(koltukDurum[position * 5][1]) < 0) {
					if (koltukDurum[position * 5][0].equals("KO")) {
						imageview1
								.setBackgroundResource(data_image[setImage(
										"Koridor",
										(Integer) imageview1.getTag())]);
					} else if (koltukDurum[position * 5][0].equals("KA")) {
						imageview1.setBackgroundResource(data_image[setImage(
								"ka", (Integer) imageview1.getTag())]);
					} else if (koltukDurum[position * 5][0].equals("PI")) {

						imageview1.setBackgroundResource(data_image[setImage(
								"pi", (Integer) imageview1.getTag())]);
					} else if (koltukDurum[position * 5][0].equals("MA")) {

						imageview1.setBackgroundResource(data_image[setImage(
								"ma", (Integer) imageview1.getTag())]);
					} else if (koltukDurum[position * 5][0].equals("SA")) {

						imageview1.setBackgroundResource(data_image[setImage(
								"sa", (Integer) imageview1.getTag())]);
					}

				} else {// Yan Koltuğu
					// A seat's colour follows DurumYan: 0 YanBos, 1 YanBayan, 2 YanBay. setImage
					// replaces it when the seat is picked.
					if (Integer.parseInt(koltukDurum[position * 5][3]) == 0) {

						imageview1.setBackgroundResource(data_image[setImage(
								"YanBos", (Integer) imageview1.getTag())]);

					}

					else if (Integer.parseInt(koltukDurum[position * 5][3]) == 1) {

						imageview1.setBackgroundResource(data_image[setImage(
								"YanBayan", (Integer) imageview1.getTag())]);

					} else if (Integer.parseInt(koltukDurum[position * 5][3]) == 2) {

						imageview1.setBackgroundResource(data_image[setImage(
								"YanBay", (Integer) imageview1.getTag())]);
					}
				}
			} else {

				imageview1.setBackgroundResource(data_image[setImage("Dolu",
						(Integer) imageview1.getTag())]);
			}

			imageview2.setTag(position * 5 + 1);

			// Only real seats, with numbers above 0, show their number as text.
			if (Integer.parseInt(koltukDurum[position * 5][1]) > 0) {
				imageview1.setText(koltukDurum[position * 5][1]);
			}

			// Columns 1 to 4 repeat column 0's steps at offsets +1 to +4. Each tag is set one step
			// before its drawing, and each number text one step after.
			if (Integer.parseInt(koltukDurum[position * 5 + 1][2]) == 0) {
				if (Integer.parseInt(koltukDurum[position * 5 + 1][1]) < 0) {
					if (koltukDurum[position * 5 + 1][0].equals("KO")) {
						imageview2
								.setBackgroundResource(data_image[setImage(
										"Koridor",
										(Integer) imageview2.getTag())]);
					} else if (koltukDurum[position * 5 + 1][0].equals("KA")) {
						imageview2.setBackgroundResource(data_image[setImage(
								"ka", (Integer) imageview2.getTag())]);
					} else if (koltukDurum[position * 5 + 1][0].equals("PI")) {

						imageview2.setBackgroundResource(data_image[setImage(
								"pi", (Integer) imageview2.getTag())]);
					} else if (koltukDurum[position * 5 + 1][0].equals("MA")) {

						imageview2.setBackgroundResource(data_image[setImage(
								"ma", (Integer) imageview2.getTag())]);
					} else if (koltukDurum[position * 5 + 1][0].equals("SA")) {

						imageview2.setBackgroundResource(data_image[setImage(
								"sa", (Integer) imageview2.getTag())]);
					}

				} else {// Yan Koltuğu
					if (Integer.parseInt(koltukDurum[position * 5 + 1][3]) == 0) {

						imageview2.setBackgroundResource(data_image[setImage(
								"YanBos", (Integer) imageview2.getTag())]);

					}

					else if (Integer.parseInt(koltukDurum[position * 5 + 1][3]) == 1) {

						imageview2.setBackgroundResource(data_image[setImage(
								"YanBayan", (Integer) imageview2.getTag())]);

					} else if (Integer.parseInt(koltukDurum[position * 5 + 1][3]) == 2) {

						imageview2.setBackgroundResource(data_image[setImage(
								"YanBay", (Integer) imageview2.getTag())]);
					}
				}
			} else {

				imageview2.setBackgroundResource(data_image[setImage("Dolu",
						(Integer) imageview2.getTag())]);
			}

			imageview3.setTag(position * 5 + 2);

			if (Integer.parseInt(koltukDurum[position * 5 + 1][1]) > 0) {
				imageview2.setText(koltukDurum[position * 5 + 1][1]);
			}

			if (Integer.parseInt(koltukDurum[position * 5 + 2][2]) == 0) {
				if (Integer.parseInt(koltukDurum[position * 5 + 2][1]) < 0) {
					if (koltukDurum[position * 5 + 2][0].equals("KO")) {
						imageview3
								.setBackgroundResource(data_image[setImage(
										"Koridor",
										(Integer) imageview3.getTag())]);
					} else if (koltukDurum[position * 5 + 2][0].equals("KA")) {
						imageview3.setBackgroundResource(data_image[setImage(
								"ka", (Integer) imageview3.getTag())]);
					} else if (koltukDurum[position * 5 + 2][0].equals("PI")) {
						imageview3.setBackgroundResource(data_image[setImage(
								"pi", (Integer) imageview3.getTag())]);
					} else if (koltukDurum[position * 5 + 2][0].equals("MA")) {
						imageview3.setBackgroundResource(data_image[setImage(
								"ma", (Integer) imageview3.getTag())]);
					} else if (koltukDurum[position * 5 + 2][0].equals("SA")) {
						imageview3.setBackgroundResource(data_image[setImage(
								"sa", (Integer) imageview3.getTag())]);
					}

				} else {// Yan Koltuğu
					if (Integer.parseInt(koltukDurum[position * 5 + 2][3]) == 0) {

						imageview3.setBackgroundResource(data_image[setImage(
								"YanBos", (Integer) imageview3.getTag())]);

					}

					else if (Integer.parseInt(koltukDurum[position * 5 + 2][3]) == 1) {

						imageview3.setBackgroundResource(data_image[setImage(
								"YanBayan", (Integer) imageview3.getTag())]);

					} else if (Integer.parseInt(koltukDurum[position * 5 + 2][3]) == 2) {

						imageview3.setBackgroundResource(data_image[setImage(
								"YanBay", (Integer) imageview3.getTag())]);
					}
				}
			} else {

				imageview3.setBackgroundResource(data_image[setImage("Dolu",
						(Integer) imageview3.getTag())]);
			}
			imageview4.setTag(position * 5 + 3);
			if (Integer.parseInt(koltukDurum[position * 5 + 2][1]) > 0) {
				imageview3.setText(koltukDurum[position * 5 + 2][1]);
			}

			if (Integer.parseInt(koltukDurum[position * 5 + 3][2]) == 0) {
				if (Integer.parseInt(koltukDurum[position * 5 + 3][1]) < 0) {
					if (koltukDurum[position * 5 + 3][0].equals("KO")) {
						imageview4
								.setBackgroundResource(data_image[setImage(
										"Koridor",
										(Integer) imageview4.getTag())]);
					} else if (koltukDurum[position * 5 + 3][0].equals("KA")) {
						imageview4.setBackgroundResource(data_image[setImage(
								"ka", (Integer) imageview4.getTag())]);
					} else if (koltukDurum[position * 5 + 3][0].equals("PI")) {

						imageview4.setBackgroundResource(data_image[setImage(
								"pi", (Integer) imageview4.getTag())]);
					} else if (koltukDurum[position * 5 + 3][0].equals("MA")) {

						imageview4.setBackgroundResource(data_image[setImage(
								"ma", (Integer) imageview4.getTag())]);
					} else if (koltukDurum[position * 5 + 3][0].equals("SA")) {

						imageview4.setBackgroundResource(data_image[setImage(
								"sa", (Integer) imageview4.getTag())]);
					}

				} else {// Yan Koltuğu
					if (Integer.parseInt(koltukDurum[position * 5 + 3][3]) == 0) {

						imageview4.setBackgroundResource(data_image[setImage(
								"YanBos", (Integer) imageview4.getTag())]);

					}

					else if (Integer.parseInt(koltukDurum[position * 5 + 3][3]) == 1) {

						imageview4.setBackgroundResource(data_image[setImage(
								"YanBayan", (Integer) imageview4.getTag())]);

					} else if (Integer.parseInt(koltukDurum[position * 5 + 3][3]) == 2) {

						imageview4.setBackgroundResource(data_image[setImage(
								"YanBay", (Integer) imageview4.getTag())]);
					}
				}
			} else {

				imageview4.setBackgroundResource(data_image[setImage("Dolu",
						(Integer) imageview4.getTag())]);
			}

			imageview5.setTag(position * 5 + 4);

			if (Integer.parseInt(koltukDurum[position * 5 + 3][1]) > 0) {
				imageview4.setText(koltukDurum[position * 5 + 3][1]);
			}

			// The last cell, at position * 5 + 4, needs a koltukDurum row at that index. Because
			// listViewCount rounds down, every counted row is full.
			if (Integer.parseInt(koltukDurum[position * 5 + 4][2]) == 0) {
				if (Integer.parseInt(koltukDurum[position * 5 + 4][1]) < 0) {
					if (koltukDurum[position * 5 + 4][0].equals("KO")) {
						imageview5
								.setBackgroundResource(data_image[setImage(
										"Koridor",
										(Integer) imageview5.getTag())]);
					} else if (koltukDurum[position * 5 + 4][0].equals("KA")) {
						imageview5.setBackgroundResource(data_image[setImage(
								"ka", (Integer) imageview5.getTag())]);
					} else if (koltukDurum[position * 5 + 4][0].equals("PI")) {

						imageview5.setBackgroundResource(data_image[setImage(
								"pi", (Integer) imageview5.getTag())]);
					} else if (koltukDurum[position * 5 + 4][0].equals("MA")) {

						imageview5.setBackgroundResource(data_image[setImage(
								"ma", (Integer) imageview5.getTag())]);
					} else if (koltukDurum[position * 5 + 4][0].equals("SA")) {

						imageview5.setBackgroundResource(data_image[setImage(
								"sa", (Integer) imageview5.getTag())]);
					}

				} else {// Yan Koltuğu
					if (Integer.parseInt(koltukDurum[position * 5 + 4][3]) == 0) {

						imageview5.setBackgroundResource(data_image[setImage(
								"YanBos", (Integer) imageview5.getTag())]);

					} else if (Integer.parseInt(koltukDurum[position * 5 + 4][3]) == 1) {

						imageview5.setBackgroundResource(data_image[setImage(
								"YanBayan", (Integer) imageview5.getTag())]);

					} else if (Integer.parseInt(koltukDurum[position * 5 + 4][3]) == 2) {

						imageview5.setBackgroundResource(data_image[setImage(
								"YanBay", (Integer) imageview5.getTag())]);
					}
				}
			} else {

				imageview5.setBackgroundResource(data_image[setImage("Dolu",
						(Integer) imageview5.getTag())]);
			}
			if (Integer.parseInt(koltukDurum[position * 5 + 4][1]) > 0) {
				imageview5.setText(koltukDurum[position * 5 + 4][1]);
			}

			return row;
		}
	}

	/**
	 * Shows a Yükleniyor progress dialog before its background step and closes it afterwards. The
	 * background step returns at once, so the dialog only flashes. An AsyncTask runs only once, so
	 * each use creates a new instance.
	 */
	public class arkaPlanIsleri extends AsyncTask<Void, Void, Void> {
		/**
		 * Built together with the task, on the main thread where this class creates its instances.
		 */
		private ProgressDialog dialog = new ProgressDialog(
				KoltukSayfa.this);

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

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Message 0 carries
	 * the plan's reply (the first load and each new trip), which is parsed here, so the list never
	 * meets a half-loaded plan. The selection and counts are reset, the labels follow the new
	 * position, and a fresh adapter redraws the plan.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Saved for listViewCount, which parses it again whenever the list asks for its
				// size.
				KoltukXml = (String) msg.obj;
				populateList(KoltukXml);
				// The old picks belong to the previous plan, so they and the passenger count are
				// cleared before YanSayisi counts the new plan.
				koltukNu.clear();
				yolcuSayisi = 0;
				YanSayisi();
				SaatText.setText(SeferSayfa.list.get(SeferPosition).get("saat") + " - " +
						SeferSayfa.list.get(SeferPosition).get("guzergah"));
				if (SeferPosition != 0) {
					OncekiSeferText.setText(SeferSayfa.list.get(SeferPosition - 1).get("saat"));
				} else {
					OncekiSeferText.setText("");
					OncekiSeferButton.setClickable(false);
				}
				if (SeferPosition != SeferSayfa.list.size() - 1) {
					SonrakiSeferText.setText(SeferSayfa.list.get(SeferPosition + 1).get("saat"));

				} else {
					SonrakiSeferText.setText("");
					SonrakiSeferText.setClickable(false);
				}
				// A new adapter makes the list redraw every row from the new koltukDurum.
				getListView()
						.setAdapter(new MyCustomAdapter(text, image));
				getListView().setDividerHeight(0);

			}
		}
	};

}
