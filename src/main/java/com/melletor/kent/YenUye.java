/*
 * A sign-up screen. The save button requires a non-empty e-mail and password, posts an UyeKayit
 * XML with every field HTML-encoded, and reads Sonuc and Hata from the reply through deger. A true
 * Sonuc shows a dialog that cannot be cancelled and whose button finishes the activity; otherwise
 * the Hata text or a connection message is shown.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * New member form, opened from UyelikSayfa: posts UyeKayit to the firm's service and, once the
 * member is registered, goes back to the login.
 */
public class YenUye extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yenuye);

		final EditText AdSoyadEdit = (EditText)findViewById(R.id.UyeAdSoyadEdit);
		final EditText EpostaEdit = (EditText)findViewById(R.id.UyeEpostaEdit);
		final EditText SifreEdit = (EditText)findViewById(R.id.UyeSifreEdit);
		final EditText TCEdit = (EditText)findViewById(R.id.UyeTCEdit);
		final EditText CepTelEdit = (EditText)findViewById(R.id.UyeCepTelEdit);
		Button KaydetButton = (Button)findViewById(R.id.UyeKaydetButton);

		KaydetButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				String Email = EpostaEdit.getText().toString().trim();
				// The password is sent untrimmed, so any spaces in it count, while the e-mail is
				// trimmed.
				String Sifre = SifreEdit.getText().toString();
				if(Email.equals("") || Sifre.equals("")){//bos e-posta ya da sifre gonderilmiyor
					mesaj(null, "E-Posta ve Şifre boş bırakılamaz.", null);
					return;
				}
				String xmlSorgu = "<UyeKayit><AdSoyad>" + TextUtils.htmlEncode(AdSoyadEdit.getText().toString().trim()) + "</AdSoyad>" +
						"<Email>" + TextUtils.htmlEncode(Email) + "</Email>" +
						"<Sifre>" + TextUtils.htmlEncode(Sifre) + "</Sifre>" +
						"<TcKimlikNo>" + TextUtils.htmlEncode(TCEdit.getText().toString().trim()) + "</TcKimlikNo>" +
						"<CepTelefon>" + TextUtils.htmlEncode(CepTelEdit.getText().toString().trim()) + "</CepTelefon></UyeKayit>";
				// A failed post returns text that isn't XML, so both lookups below yield "" and
				// the connection message appears.
				String veri = postData.postdata(Ara.MusteriUrl, xmlSorgu); //uye kaydi

				// Only the exact text true, after trimming, counts as success.
				if(deger(veri, "Sonuc").equals("true")){
					//kayit tamam, tamam basilinca giris sayfasina donuluyor
					mesaj("Üyelik Başarılı", "Üyeliğiniz oluşturulmuştur.\nE-Posta adresiniz ve şifrenizle giriş yapabilirsiniz.",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}else {
					String Hata = deger(veri, "Hata");
					mesaj("Üyelik Yapılamadı", Hata.equals("") ? "Lütfen İnternet Bağlantınızı \nKontrol Ediniz." : Hata, null);
				}
			}
		});
	}

	private void mesaj(String baslik, String mesaj, DialogInterface.OnClickListener tamam) {
		AlertDialog.Builder adb = new AlertDialog.Builder(YenUye.this);
		if(baslik != null) adb.setTitle(baslik);
		adb.setMessage(mesaj);
		adb.setPositiveButton("Tamam", tamam);
		// Only a dialog that carries an action cannot be cancelled, so the success dialog can be
		// closed only through its button, which finishes the activity.
		if(tamam != null) adb.setCancelable(false);
		adb.show();
	}

	//servisten gelen IslemSonuc icindeki bir alanin metni, yoksa ""
	private static String deger(String veri, String alan) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(veri)));
			NodeList nodes = doc.getElementsByTagName(alan);
			// The first element of that name anywhere in the reply; a missing tag and an
			// unparsable reply both give "".
			return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
		} catch (Exception e) {
			return "";
		}
	}
}
