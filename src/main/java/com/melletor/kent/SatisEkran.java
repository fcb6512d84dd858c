/*
 * A passenger and payment form. onCreate reads the trip, seats and price from the intent extras,
 * builds one row of name, ID number and gender per seat, and prefills the contact fields from the
 * extras or shared preferences; returning from the member screen fills only fields that are still
 * empty. The submit button runs kontrol, and only a null result lets gonder build the Satis XML.
 * gonder either hands that XML to ucdsecurity, or posts it itself and, on success, queries the new
 * PNR and opens its summary.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The buying and reserving form, opened by KoltukSayfa (a sale or a reservation of the chosen
 * seats) and by PnrOzet (the sale of a reservation). A sale goes through ucdsecurity when 3-D is
 * required or chosen; everything else posts Satis itself.
 */
public class SatisEkran extends Activity {
	/**
	 * Static fields, shared by every instance and overwritten by each onCreate.
	 */
	public static String KalkisSehir = "", VarisSehir = "", Saat = "", toplamTutar = "", KoltukNu = "";
	static final int UYE_GIRIS = 1;
	/**
	 * kerem holds the member number sent as WebUyeNo; "0" means no member.
	 */
	String SatisTipi = "", IslemTipi = "", BirimFiyat = "", Tarih = "", SeferSaat = "", SeferTarih = "", MaxRezerveTarih = "", PnrXml = "", kerem = "0";
	ArrayList<Integer> KoltukNuArray;
	EditText[] AdEdit, TcEdit;
	Spinner[] CinsiyetSpinner;
	EditText EmailEdit, TelefonEdit, KartNoEdit, SonKullanmaEdit, CvcEdit;
	CheckBox UcdCheck;
	boolean rezervasyon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.satisekran);

		Bundle b = getIntent().getExtras();
		SatisTipi = b.getString("SatisTipi", "");
		IslemTipi = b.getString("IslemTipi", "");
		KalkisSehir = b.getString("KalkisSehir", "");
		VarisSehir = b.getString("VarisSehir", "");
		BirimFiyat = b.getString("BirimFiyat", "0");
		KoltukNu = b.getString("KoltukNu", "");
		KoltukNuArray = b.getIntegerArrayList("KoltukNuArray");
		Saat = b.getString("Saat", "");
		Tarih = b.getString("Tarih", "");
		MaxRezerveTarih = b.getString("MaxRezerveTarihBundle", "");
		SeferSaat = b.getString("SeferSaat", "");
		PnrXml = b.getString("PnrXml", "");
		SeferTarih = b.getString("SeferTarih", "");
		String[] AdiSoyadi = b.getStringArray("AdiSoyadi");
		// Reservation mode hides the card fields, skips their checks and leaves card data out of
		// the XML.
		rezervasyon = mainData.islemTipi("Revervasyon").equals(IslemTipi);

		// "45 TL" from KoltukSayfa, "45" from PnrOzet
		toplamTutar = Integer.toString(Integer.parseInt(BirimFiyat.replace("TL", "").trim()) * KoltukNuArray.size());

		SharedPreferences mSharedPrefs = getSharedPreferences(getApplicationInfo().packageName, MODE_PRIVATE);
		kerem = mSharedPrefs.getString("WebUyeNo", "0");
		// An empty stored member number is treated as no member.
		if (kerem.equals("")) {
			kerem = "0";
		}

		// SeferSayfa sets TarihSeferSayfa; PnrOzet sets it to null and passes SeferTarih.
		String seferGunu = SeferSayfa.TarihSeferSayfa != null ? SeferSayfa.TarihSeferSayfa
				: (SeferTarih.length() >= 10 ? SeferTarih.substring(0, 10) : SeferTarih);
		((TextView) findViewById(R.id.FirmaText)).setText(Ara.FirmaAdi);
		((TextView) findViewById(R.id.SeferText)).setText(KalkisSehir + " - " + VarisSehir
				+ "\nSefer: " + seferGunu + " " + SeferSaat
				+ "\nKalkış: " + Tarih.replace("T", " ").trim() + " " + Saat);
		// The terminal line is shown only when KoltukSayfa left departure terminal text.
		if (!KoltukSayfa.KalkisTerminalAdiSaatleri.equals("")) {
			TextView TerminalText = (TextView) findViewById(R.id.TerminalText);
			TerminalText.setText(KoltukSayfa.KalkisTerminalAdiSaatleri);
			TerminalText.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.KoltukText)).setText("Koltuk No: " + KoltukNu);
		((TextView) findViewById(R.id.TutarText)).setText("Toplam Tutar: " + toplamTutar + " TL");
		if (rezervasyon) {
			TextView RezerveText = (TextView) findViewById(R.id.RezerveText);
			RezerveText.setText("Son Rezervasyon Tarihi: " + MaxRezerveTarih);
			RezerveText.setVisibility(View.VISIBLE);
		}

		// One row per seat; the gender comes from the seat page, else from the firm's default.
		int cinsiyetSecili;
		// "1" from the seat page selects index 1 and "2" selects index 0; otherwise
		// YolcularCinsiyetBaySeciliGelsin "1" picks index 0 and any other value picks index 1.
		if (KoltukSayfa.cinsiyet.equals("1")) {
			cinsiyetSecili = 1;
		} else if (KoltukSayfa.cinsiyet.equals("2") || Ara.YolcularCinsiyetBaySeciliGelsin.equals("1")) {
			cinsiyetSecili = 0;
		} else {
			cinsiyetSecili = 1;
		}
		LinearLayout YolcuLayout = (LinearLayout) findViewById(R.id.YolcuLayout);
		// One row per seat; AdEdit, TcEdit and CinsiyetSpinner share their indexes with
		// KoltukNuArray, and gonder relies on that pairing.
		int n = KoltukNuArray.size();
		AdEdit = new EditText[n];
		TcEdit = new EditText[n];
		CinsiyetSpinner = new Spinner[n];
		for (int i = 0; i < n; i++) {
			TextView baslik = new TextView(this);
			baslik.setText((i + 1) + ". Yolcu - Koltuk " + KoltukNuArray.get(i));
			AdEdit[i] = new EditText(this);
			AdEdit[i].setHint("Adı Soyadı");
			// Names are prefilled by position; a shorter or missing AdiSoyadi leaves the later
			// rows empty.
			if (AdiSoyadi != null && i < AdiSoyadi.length) {
				AdEdit[i].setText(AdiSoyadi[i]);
			}
			TcEdit[i] = new EditText(this);
			TcEdit[i].setHint("T.C. Kimlik No");
			TcEdit[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			CinsiyetSpinner[i] = new Spinner(this);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.cinsiyet,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			CinsiyetSpinner[i].setAdapter(adapter);
			CinsiyetSpinner[i].setSelection(cinsiyetSecili);
			YolcuLayout.addView(baslik);
			YolcuLayout.addView(AdEdit[i]);
			YolcuLayout.addView(TcEdit[i]);
			YolcuLayout.addView(CinsiyetSpinner[i]);
		}

		EmailEdit = (EditText) findViewById(R.id.EmailEdit);
		TelefonEdit = (EditText) findViewById(R.id.TelefonEdit);
		// An extra wins over the stored value; the stored Email and CepTel fill in otherwise.
		EmailEdit.setText(b.getString("Email", mSharedPrefs.getString("Email", "")));
		TelefonEdit.setText(b.getString("Telefon", mSharedPrefs.getString("CepTel", "")));

		KartNoEdit = (EditText) findViewById(R.id.KartNoEdit);
		SonKullanmaEdit = (EditText) findViewById(R.id.SonKullanmaEdit);
		CvcEdit = (EditText) findViewById(R.id.CvcEdit);
		UcdCheck = (CheckBox) findViewById(R.id.UcdCheck);
		Button SatisButton = (Button) findViewById(R.id.SatisButton);
		if (rezervasyon) {
			SatisButton.setText("Rezervasyon Yap");
		} else {
			findViewById(R.id.KartLayout).setVisibility(View.VISIBLE);
			// The checkbox appears only when 3-D is optional and enabled; when 3-D is mandatory it
			// stays hidden, because gonder forces 3-D anyway.
			if (!Ara.Zorunlu3DSecure.equals("1") && Ara.Aktif3DSecure.equals("1")) {
				UcdCheck.setVisibility(View.VISIBLE);
			}
		}

		Button SigortaButton = (Button) findViewById(R.id.SigortaButton);
		if (Ara.YolcuSigortaAktifMi.equals("1")) {
			SigortaButton.setVisibility(View.VISIBLE);
		}
		SigortaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent("com.melletor.kent.KOSULLAR"));
			}
		});

		findViewById(R.id.UyeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent UyeSayfa = new Intent("com.melletor.kent.UYELIKSAYFA");
				UyeSayfa.putExtra("GirisIslem", "Satis");
				// The result comes back in onActivityResult under request code UYE_GIRIS.
				startActivityForResult(UyeSayfa, UYE_GIRIS);
			}
		});

		SatisButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String hata = kontrol();
				if (hata != null) {
					mesaj("Eksik Bilgi", hata);
				} else {
					gonder();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UYE_GIRIS && resultCode == RESULT_OK && data != null) {
			// The login replaces the member number; only empty fields are filled, so anything
			// already typed is kept.
			kerem = data.getStringExtra("kerem");
			if (AdEdit.length > 0 && AdEdit[0].getText().toString().trim().equals("")) {
				AdEdit[0].setText(data.getStringExtra("UyeAdi"));
			}
			if (EmailEdit.getText().toString().trim().equals("")) {
				EmailEdit.setText(data.getStringExtra("Email"));
			}
			if (TelefonEdit.getText().toString().trim().equals("")) {
				TelefonEdit.setText(data.getStringExtra("CepTel"));
			}
		}
	}

	/** The first failing check's message, or null when the form can be sent. */
	String kontrol() {
		// ID numbers are checked only if the firm or the seat page requires them, and then each
		// must be exactly 11 digits.
		boolean tcZorunlu = Ara.TcDogrulama.equals("1") || KoltukSayfa.TcZorunlu.equals("1");
		// Checks run row by row, so the message names the first failing passenger.
		for (int i = 0; i < AdEdit.length; i++) {
			if (AdEdit[i].getText().toString().trim().equals("")) {
				return "Lütfen " + (i + 1) + ". yolcunun adını ve soyadını giriniz.";
			}
			if (tcZorunlu && !TcEdit[i].getText().toString().trim().matches("\\d{11}")) {
				return "Lütfen " + (i + 1) + ". yolcunun 11 haneli T.C. kimlik numarasını giriniz.";
			}
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(EmailEdit.getText().toString().trim()).matches()) {
			return "Lütfen geçerli bir e-posta adresi giriniz.";
		}
		// Non-digits are dropped before counting, so a number typed with spaces or brackets needs
		// at least 10 digits.
		if (TelefonEdit.getText().toString().replaceAll("\\D", "").length() < 10) {
			return "Lütfen cep telefonu numaranızı giriniz.";
		}
		if (!rezervasyon) {
			// Spaces and dashes are stripped and 12 to 19 digits pass; gonder strips the number
			// the same way before sending.
			if (!KartNoEdit.getText().toString().replaceAll("[\\s-]", "").matches("\\d{12,19}")) {
				return "Lütfen kart numaranızı giriniz.";
			}
			// MM/YY with a month from 01 to 12: 07/27 passes, while 7/27 and 13/27 fail.
			if (!SonKullanmaEdit.getText().toString().trim().matches("(0[1-9]|1[0-2])/\\d{2}")) {
				return "Lütfen kartın son kullanma tarihini AA/YY olarak giriniz.";
			}
			if (!CvcEdit.getText().toString().trim().matches("\\d{3}")) {
				return "Lütfen kartın 3 haneli güvenlik kodunu (CVC) giriniz.";
			}
		}
		return null;
	}

	void gonder() {
		// The first passenger's name also serves as Parametre for the later PNR query and the
		// saved PNR record.
		String Parametre = AdEdit.length > 0 ? AdEdit[0].getText().toString().trim() : "";
		// PnrXml goes in as given, as a ready XML fragment; every value typed by the user is
		// HTML-encoded.
		String SatisXml = "<Satis><SeferTakipNo>" + TextUtils.htmlEncode(SeferSayfa.SeferTakip) + "</SeferTakipNo>"
				+ "<IslemTipi>" + TextUtils.htmlEncode(IslemTipi) + "</IslemTipi>" + PnrXml
				+ "<WebUyeNo>" + TextUtils.htmlEncode(kerem) + "</WebUyeNo>"
				+ "<Email>" + TextUtils.htmlEncode(EmailEdit.getText().toString().trim()) + "</Email>"
				+ "<Telefon>" + TextUtils.htmlEncode(TelefonEdit.getText().toString().trim()) + "</Telefon>";
		for (int i = 0; i < AdEdit.length; i++) {
			// KoltukNuArray.get(i) pairs each row with its seat; the selected spinner text is sent
			// as Cinsiyet.
			SatisXml += "<Yolcu><KoltukNo>" + KoltukNuArray.get(i) + "</KoltukNo>"
					+ "<AdSoyad>" + TextUtils.htmlEncode(AdEdit[i].getText().toString().trim()) + "</AdSoyad>"
					+ "<TcKimlikNo>" + TextUtils.htmlEncode(TcEdit[i].getText().toString().trim()) + "</TcKimlikNo>"
					+ "<Cinsiyet>" + TextUtils.htmlEncode(CinsiyetSpinner[i].getSelectedItem().toString()) + "</Cinsiyet></Yolcu>";
		}
		if (!rezervasyon) {
			SatisXml += "<KartNo>" + TextUtils.htmlEncode(KartNoEdit.getText().toString().replaceAll("[\\s-]", "")) + "</KartNo>"
					+ "<SonKullanma>" + TextUtils.htmlEncode(SonKullanmaEdit.getText().toString().trim()) + "</SonKullanma>"
					+ "<Cvc>" + TextUtils.htmlEncode(CvcEdit.getText().toString().trim()) + "</Cvc>";
		}
		SatisXml += "</Satis>";

		// The 3-D path is taken when 3-D is mandatory, or when it is optional and the box is
		// ticked; reservations never take it.
		if (!rezervasyon && (Ara.Zorunlu3DSecure.equals("1") || (Ara.Aktif3DSecure.equals("1") && UcdCheck.isChecked()))) {
			Intent ucd = new Intent(SatisEkran.this, ucdsecurity.class);
			ucd.putExtra("SatisXml", SatisXml);
			ucd.putExtra("Parametre", Parametre);
			// Adi carries the service's user name and password as a Yetki XML block for
			// ucdsecurity.
			ucd.putExtra("Adi", "<Yetki><Kullanici>" + TextUtils.htmlEncode(Ara.WsKullanici) + "</Kullanici><Sifre>"
					+ TextUtils.htmlEncode(Ara.WsSifre) + "</Sifre></Yetki>");
			startActivity(ucd);
			return;
		}

		String veri = postData.postdata(Ara.MusteriUrl, SatisXml);
		// Success needs both a true Sonuc and a PNR number; the PNR is cut from between its tags.
		if (veri.contains("<Sonuc>true</Sonuc>") && veri.contains("<PNRNo>")) {
			String Pnr = veri.split("<PNRNo>")[1].split("</PNRNo>")[0];
			// Records the PNR with type "1" for a reservation and "0" for a sale.
			ucdsecurity.kayitPnr(this, Pnr, Parametre, rezervasyon ? "1" : "0");
			// WebUyeNo is 0 here, so the summary is fetched by PNR and name rather than by member.
			String PnrVeri = postData.postdata(Ara.MusteriUrl, "<PnrSorgula><Pnr>" + TextUtils.htmlEncode(Pnr) + "</Pnr><Parametre>"
					+ TextUtils.htmlEncode(Parametre) + "</Parametre><WebUyeNo>0</WebUyeNo><BiletTipi>1</BiletTipi></PnrSorgula>");
			Intent pnrOzet = new Intent("com.melletor.kent.PNROZET");
			pnrOzet.putExtra("PnrNu", Pnr);
			pnrOzet.putExtra("AdTel", Parametre);
			pnrOzet.putExtra("Veri", PnrVeri);
			// Ilkislem "1" is set only on this path; PnrUyeOzet opens PNROZET without it.
			pnrOzet.putExtra("Ilkislem", "1");
			startActivity(pnrOzet);
		} else if (veri.contains("<Hata>")) {
			mesaj("İşlem Başarısız", veri.split("<Hata>")[1].split("</Hata>")[0]);
		} else {
			mesaj("İşlem Başarısız", "İşlem sırasında hata oluştu. Lütfen tekrar deneyiniz.");
		}
	}

	void mesaj(String baslik, String mesaj) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(baslik);
		adb.setMessage(mesaj);
		adb.setPositiveButton("Tamam", null);
		adb.show();
	}
}
