/*
 * Runs the member login screen: the user picks a login method, enters a card number and name, an
 * e-mail and password, or a T.C. number and name, and the app posts an XML request and parses the
 * XML reply. girisCevabiOku writes the reply's fields (giris, WebUyeNo, UyeAdi, Email, CepTel,
 * puan) into activity fields and SharedPreferences. The activity fields are shared by the text
 * watchers, the background login threads and the main-thread result handlers. A successful login
 * is remembered under the "giris" key, and onCreate reads that key to choose the logged-in or
 * login layout. In "Satis" mode, a successful purchase login returns the member data to the caller
 * through setResult and finishes.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UyelikSayfa extends Activity{
	
	Button EpostaButton,TCEditButton,SifreEditButton,GirisButton,YeniUyeButton,SatinAlButton,BiletlerimButton,CikisButton,UnuttumButton,SeferlerButton,IsimButton,isimEditButton;
	ArrayAdapter<String> adapterUyeGiris;
	String[] UyeGirisArray;
	LinearLayout UyeLayout,GirisLayout;
	/**
	 * Each text watcher in onCreate copies its edit field into one of these on every change, and
	 * the login handlers read them. The exceptions are veri, which holds the last raw or trimmed
	 * reply, and puan, which is filled by girisCevabiOku.
	 */
	String TCKimlikNo = "",isimSoyisim="",Email="",Sifre="",KartNo="",isim="",veri="",puan="";
	/**
	 * giris starts as "0", takes the text of the reply's Sonuc element, and becomes "false" when
	 * parsing fails; only the exact value "true" counts as a login.
	 */
	String giris="0",WebUyeNo="",UyeAdi="",CepTel="";
	/**
	 * Replaced in onCreate by the GirisIslem extra; the value "Satis" selects the purchase-login
	 * layout.
	 */
	String SatinAlma = "0";
	SharedPreferences mSharedPrefs; 
	/**
	 * One editor is shared by the whole activity, so puts made anywhere are written by whichever
	 * commit() runs next.
	 */
	SharedPreferences.Editor mPrefsEditor;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uyegiris);
        
        // With no connection only the dialog is shown; no view is looked up and no listener is
        // attached, so every button keeps the layout's defaults and does nothing.
        if(!isConn()){//internet baglantisi yoksa icerigi gosterme
        	AlertDialog.Builder adb = new AlertDialog.Builder(UyelikSayfa.this);
            adb.setTitle("Baglantı Sağlanamadı.");
            adb.setMessage("Lütfen İnternet Bağlantınızı \nKontrol Ediniz.  ");
            adb.setPositiveButton("Tamam", null);
            adb.show();
        }else{
        	
        	
		Bundle satisTipiBundle = getIntent().getExtras(); 
		// The starting intent must carry extras with GirisIslem: with no extras this line throws
		// NullPointerException, and with no such key SatinAlma becomes null and the check at 165
		// throws.
		SatinAlma = satisTipiBundle.getString("GirisIslem");//satin alma sorgulamasi buraya yaparak geliyor. 
		
		AltMenu();
		
		mSharedPrefs = getSharedPreferences(getApplication().getPackageName(), MODE_PRIVATE);        
	    mPrefsEditor = mSharedPrefs.edit(); 	  
	    
		BiletlerimButton = (Button) findViewById(R.id.BiletlerimButton); 
		SeferlerButton = (Button) findViewById(R.id.SeferlerButton);  
	    GirisButton = (Button) findViewById(R.id.GirisButton); 
	    YeniUyeButton = (Button) findViewById(R.id.YeniUyeButton); 
	    CikisButton = (Button) findViewById(R.id.CikisButton); 
	    SatinAlButton = (Button) findViewById(R.id.SatinAlButton);  
	    UnuttumButton = (Button) findViewById(R.id.UnuttumButton); 
	    
	    GirisLayout = (LinearLayout)findViewById(R.id.GirislinearLayout);//uye girisi icin buton alani
		UyeLayout = (LinearLayout)findViewById(R.id.UyelinearLayout);//uye log out ,biletlerim ,seferler butonlari icin alan
		
		final EditText EpostaEdit = (EditText)findViewById(R.id.EpostaEdit);
		final EditText sifreEdit = (EditText)findViewById(R.id.SifreEdit);	    
		final EditText TCEdit = (EditText)findViewById(R.id.TCEdit);

		final EditText tcIsimEdit = (EditText)findViewById(R.id.isimEdit);	        
	    final EditText MusteriKartNuEdit = (EditText)findViewById(R.id.MusteriKartNuEdit);
	    final EditText kartIsimEdit= (EditText)findViewById(R.id.IsimEdit);	
        
	    final TextView UyeAdiText = (TextView)findViewById(R.id.UyeAdiText);
	    final TextView UyeGirisText = (TextView)findViewById(R.id.UyeGirisText);
	    final TextView UyePuanText = (TextView)findViewById(R.id.UyePuanText);
        // Read once here, so a login or logout later in this activity does not change which branch
        // below ran.
        final String kayitliGiris = mSharedPrefs.getString("giris", "0");
	    
		
		final LinearLayout bannerImage = (LinearLayout)findViewById(R.id.imageBanner);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);				 
		// The banner is as wide as the display and a quarter as tall, for example 1080 wide gives
		// 270 high.
		bannerImage.setLayoutParams(new LinearLayout.LayoutParams(wm.getDefaultDisplay().getWidth(),wm.getDefaultDisplay().getWidth()/4));	
		
		//online resmi alip icine resimlerini yukluyor
		final ImageView imv = new ImageView(this);
	    // Picasso loads the image off the main thread into an ImageView that is never added to the
	    // layout; it is only used to get a drawable for the banner background.
	    Picasso
	        .with(UyelikSayfa.this)
	        .load(getResources().getString(R.string.FirmaLogoURL) + Ara.FirmaNo + "b1.jpg")	        
	        .into(imv, new Callback.EmptyCallback() {
	            // Only success is handled; on failure the empty callback does nothing and the
	            // banner keeps its layout background.
	            @Override public void onSuccess() {
	                bannerImage.setBackground(imv.getDrawable());
	            }
	        });
	    
	    final LinearLayout GirisMusteriNolinearLayout = (LinearLayout)findViewById(R.id.GirisMusteriNolinearLayout);
	    final LinearLayout GirisEpostalinearLayout = (LinearLayout)findViewById(R.id.GirisEpostalinearLayout);
	    final LinearLayout GirisTCLayout = (LinearLayout)findViewById(R.id.GirisTCLayout);
	    
	   //tc,musteriKart,eposta secenegine gore geliyor.
	   List<String> mylist = new ArrayList<String>();	 
	   // Only flags equal to "1" add an option, in the fixed order T.C., e-mail, card, so a
	   // position means different methods under different settings. If no flag is "1" the spinner
	   // is empty and none of the three layouts is switched.
	   if(Ara.UyeGirisiTcAktif.equals("1")){mylist.add("T.C. No ile Giriş");} 
	   if(Ara.UyeGirisiEPostaAktif.equals("1")){mylist.add("E-Posta ile Giriş");}
	   if(Ara.MusteriKartAktif.equals("1")){mylist.add("Üye Kart ile Giriş");}
	    
	    UyeGirisArray = new String[mylist.size()];
	    mylist.toArray(UyeGirisArray);
	    
		final Spinner UyeGirisSpinner = (Spinner) findViewById(R.id.UyeGirisSpinner);
		adapterUyeGiris = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, UyeGirisArray);
		adapterUyeGiris.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		UyeGirisSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			   @Override
			   public void onItemSelected(AdapterView<?> selectedItemView, View view,int position, long id) {

				   // The method is matched by label text, so these strings must stay identical to
				   // the ones added above.
				   if(UyeGirisArray[position].equals("T.C. No ile Giriş"))
				   {				
					   GirisTCLayout.setVisibility(View.VISIBLE);
					   GirisEpostalinearLayout.setVisibility(View.GONE);
					   GirisMusteriNolinearLayout.setVisibility(View.GONE);
				   }else if(UyeGirisArray[position].equals("E-Posta ile Giriş"))
				   {
					   GirisTCLayout.setVisibility(View.GONE);
					   GirisEpostalinearLayout.setVisibility(View.VISIBLE);
					   GirisMusteriNolinearLayout.setVisibility(View.GONE);
				   }else if(UyeGirisArray[position].equals("Üye Kart ile Giriş"))
				   {
					  
					   GirisTCLayout.setVisibility(View.GONE);
					   GirisEpostalinearLayout.setVisibility(View.GONE);
					   GirisMusteriNolinearLayout.setVisibility(View.VISIBLE);
				   }
			   }
			   @Override
			   public void onNothingSelected(AdapterView<?> parent) {	}
		});
		// The listener is attached before the adapter, so the spinner's first selection, made when
		// it is laid out, also sets the layout visibility.
		UyeGirisSpinner.setAdapter(adapterUyeGiris);
	
		
		// In purchase mode the login fields stay visible and SatinAlButton replaces GirisButton as
		// the way to log in.
		if(SatinAlma.equals("Satis")){ //eger satis buradan geliyorsa giris ikonunu hep gosterelim giris ikonuna bastirilip giris yaptirlacak
			SatinAlButton.setVisibility(View.VISIBLE);
			CikisButton.setVisibility(View.GONE);
			GirisLayout.setVisibility(View.VISIBLE);
			GirisButton.setVisibility(View.GONE);
			UyeLayout.setVisibility(View.GONE);	
			YeniUyeButton.setVisibility(View.GONE);
			UnuttumButton.setVisibility(View.GONE);
			
		}else{
			if(!kayitliGiris.equals("true")){
				// These puts are not committed here. They stay pending in the shared editor until
				// the next commit(), in girisCevabiOku or a button handler.
				mPrefsEditor.putString("giris", giris);
		   	 	mPrefsEditor.putString("WebUyeNo",WebUyeNo);	
		   	 	if(mSharedPrefs.getString("UyeAdi", "").equals("")){
		   	 		mPrefsEditor.putString("UyeAdi",UyeAdi);
		   	 	}
				if(mSharedPrefs.getString("Email", "").equals("")){
					mPrefsEditor.putString("Email", Email);
				}	
				if(mSharedPrefs.getString("CepTel", "").equals("")){
					mPrefsEditor.putString("CepTel", CepTel);
				}
				
				// Not logged in: the member area and logout are hidden and the login and
				// forgot-password buttons are shown; GirisLayout keeps its layout visibility.
				UyeLayout.setVisibility(View.GONE);
				CikisButton.setVisibility(View.GONE);
				SatinAlButton.setVisibility(View.GONE);
				GirisButton.setVisibility(View.VISIBLE);	
				UnuttumButton.setVisibility(View.VISIBLE);		
			}else {
				GirisLayout.setVisibility(View.GONE);
				GirisButton.setVisibility(View.GONE);
				UnuttumButton.setVisibility(View.GONE);
				SatinAlButton.setVisibility(View.GONE);
				CikisButton.setVisibility(View.VISIBLE);	
			
				String xmlSorgu;
				// Card number with name is checked first, then e-mail with password, then T.C.
				// number with name, so at most one request is sent here.
				if(!KartNo.equals("") && !isim.equals("")){	  //uye kartı bilgisi ile beraber gelirsek			  
	
					xmlSorgu = "<UyeGiris><Email /><Sifre />" +
							"<KartNo>" + xmlKacis(KartNo) + "</KartNo>" +
							"<AdSoyad>" + xmlKacis(isim) + "</AdSoyad></UyeGiris>";
					 
					veri = postData.postdata("", xmlSorgu);	//giris yap				
					// Drops the first 12 and last 14 characters of the reply before parsing, so
					// girisCevabiOku sees only the inner XML. A reply shorter than 26 characters
					// throws StringIndexOutOfBoundsException here.
					veri = veri.substring(12, veri.length() - 14);					
					girisCevabiOku(veri);
				
				}else if(!Email.equals("") && !Sifre.equals("")){
					
					xmlSorgu = "<UyeGiris><Email>" + xmlKacis(Email) + "</Email>" +
					"<Sifre>" + xmlKacis(Sifre) + "</Sifre><KartNo/><AdSoyad/></UyeGiris>";
				 
					veri = postData.postdata(Ara.MusteriUrl,xmlSorgu); //giris yap					
					veri = veri.substring(12, veri.length() - 14);				
					girisCevabiOku(veri);
				
				}else if(!TCKimlikNo.equals("") && !isimSoyisim.equals("")){
					
					xmlSorgu = "<UyeGiris><TcKimlikNo>" + xmlKacis(TCKimlikNo) + "</TcKimlikNo>" +
					"<AdSoyad>" + xmlKacis(isimSoyisim) + "</AdSoyad></UyeGiris>";
					veri = postData.postdata(Ara.MusteriUrl, xmlSorgu); //giris yap
					
					veri = veri.substring(12, veri.length() - 14);
					girisCevabiOku(veri);
				}
			
				// FixVeri is the raw reply saved after the last successful GirisButton login;
				// parsing it again refills the member fields from that reply.
				if(!mSharedPrefs.getString("FixVeri", "").equals("")){
					girisCevabiOku(mSharedPrefs.getString("FixVeri", ""));
				}
				// The greeting prefers the name and points saved under the Fix keys and falls back
				// to the current field values.
				UyeAdiText.setText(mSharedPrefs.getString("FixUyeAdi", UyeAdi) + ",");
				UyeGirisText.setText("olarak giriş yapmış bulunmaktasınız");
				UyePuanText.setText(mSharedPrefs.getString("FixUyePuan", puan) + " puanınız bulunmaktadır.");
			
			}//else kismi bitti
		}
		
		
		EpostaEdit.setText(mSharedPrefs.getString("Email", ""));
		Email=EpostaEdit.getText().toString();
		EpostaEdit.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable edt) {
				Email = edt.toString();
			}
			public void beforeTextChanged(CharSequence s,int start, int count, int after) {		}
			public void onTextChanged(CharSequence s, int start, int before,int count) {		}
			
		});
		
		sifreEdit.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable edt) {
				Sifre = edt.toString();
			}
			public void beforeTextChanged(CharSequence s,int start, int count, int after) {		}
			public void onTextChanged(CharSequence s, int start, int before,int count) {		}
			
		});			
		
		TCEdit.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable edt) {
				TCKimlikNo = edt.toString();
			}
			public void beforeTextChanged(CharSequence s,int start, int count, int after) {		}
			public void onTextChanged(CharSequence s, int start, int before,int count) {		}
			
		});	
		
		tcIsimEdit.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable edt) {
				isimSoyisim = edt.toString();
			}
			public void beforeTextChanged(CharSequence s,int start, int count, int after) {		}
			public void onTextChanged(CharSequence s, int start, int before,int count) {		}
			
		});				
		
		
		MusteriKartNuEdit.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable edt) {
				KartNo = edt.toString();
			}
			public void beforeTextChanged(CharSequence s,int start, int count, int after) {		}
			public void onTextChanged(CharSequence s, int start, int before,int count) {		}
			
		});	
		
		kartIsimEdit.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable edt) {
				isim = edt.toString();
			}
			public void beforeTextChanged(CharSequence s,int start, int count, int after) {		}
			public void onTextChanged(CharSequence s, int start, int before,int count) {		}
			
		});	
		

		UnuttumButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) { 				
				// Keeps all but the last 12 characters of MusteriUrl and appends the page name. A
				// URL shorter than 12 characters throws StringIndexOutOfBoundsException on the
				// click.
				Uri link = Uri.parse(Ara.MusteriUrl.substring(0,(Ara.MusteriUrl.length()-12))+"SifremiHatirlat.aspx");
	        	Intent OpenBrowser = new Intent(Intent.ACTION_VIEW, link);
	        	startActivity(OpenBrowser);
				
			}			
		});
		
		// When several pairs are filled, the card pair wins, then e-mail, then T.C. number. The
		// request runs on a thread, and what follows the reply on the main thread.
		GirisButton.setOnClickListener(new OnClickListener(){
        public void onClick(View v) { 	        	
        	// The network request runs on a new thread, and the views are only touched inside the
        	// runOnUiThread block below.
        	new Thread(new Runnable() { public void run() {
	        	String xmlSorgu="";	        	
				  if(!KartNo.equals("") && !isim.equals("")){	//uye kartı girisi icin  			  
						xmlSorgu = "<UyeGiris><KartNo>" + xmlKacis(KartNo) + "</KartNo>" +
								"<AdSoyad>" + xmlKacis(isim) + "</AdSoyad></UyeGiris>";	
						veri = postData.postdata(Ara.MusteriUrl,xmlSorgu); //giris yap
						// Unlike onCreate and SatinAlButton, this path passes the reply to
						// girisCevabiOku without trimming it.
						girisCevabiOku(veri); 					
			
				}else if(!Email.equals("") && !Sifre.equals("")){//****eposta ile giris icin
				
						xmlSorgu = "<UyeGiris><Email>" + xmlKacis(Email) + "</Email>" +
						"<Parola>" + xmlKacis(Sifre) + "</Parola></UyeGiris>";
					
						veri = postData.postdata(Ara.MusteriUrl,xmlSorgu); //giris yap	
						girisCevabiOku(veri);			
				}else if(!TCKimlikNo.equals("") && !isimSoyisim.equals("")){//****tc kimlik numarasi ile giris icin
				
						xmlSorgu = "<UyeGiris><TcKimlikNo>" + xmlKacis(TCKimlikNo) + "</TcKimlikNo>" +
						"<AdSoyad>" + xmlKacis(isimSoyisim) + "</AdSoyad></UyeGiris>";
				
						veri = postData.postdata(Ara.MusteriUrl,xmlSorgu);//giris yap
						girisCevabiOku(veri);
				}        

			
			// xmlSorgu is assigned more than once, so the inner Runnable cannot capture it; this
			// final copy carries it across.
			final String sorgu = xmlSorgu;
			runOnUiThread(new Runnable() { public void run() {
					// An empty xmlSorgu means no complete pair was entered, so nothing is sent or stored. A
					// refused login stores nothing either, so no member number outlives a logout.
					if(!sorgu.equals("")){
						// giris here is the value girisCevabiOku just set on the worker thread;
						// for example a reply whose Sonuc is "true" takes this branch.
						if(giris.equals("true")){//basarisiz giris saklanmaz
				        	mPrefsEditor.putString("giris", giris);
				        	mPrefsEditor.putString("WebUyeNo",WebUyeNo);
				        	// The first saved UyeAdi, Email and CepTel are kept; a later login
				        	// only overwrites the Fix keys.
				        	if(mSharedPrefs.getString("UyeAdi", "").equals("")){
				        		mPrefsEditor.putString("UyeAdi",UyeAdi);
				        	}
				        	if(mSharedPrefs.getString("Email", "").equals("")){
								mPrefsEditor.putString("Email", Email);
							}	
							if(mSharedPrefs.getString("CepTel", "").equals("")){
								mPrefsEditor.putString("CepTel", CepTel);
							}
				        	mPrefsEditor.putString("FixUyeAdi",UyeAdi);
					   	 	mPrefsEditor.putString("FixUyePuan",puan);
					   	 	// The raw reply is saved so the next onCreate can re-parse it at 235.
					   	 	mPrefsEditor.putString("FixVeri",veri);
							mPrefsEditor.commit();
						}
						//true donmesi lazim
						if(giris.equals("true")){
							AlertDialog.Builder adb = new AlertDialog.Builder(UyelikSayfa.this);
							adb.setTitle("Giriş Başarılı");
							adb.setMessage(" Sayın " + UyeAdi + ",\n Sisteme başarıyla girişiniz \n yapılmıştır.  ");				
							adb.setPositiveButton("Tamam", null);
							adb.show();
					
							UyeAdiText.setText(UyeAdi +",");
							UyeGirisText.setText("olarak giriş yapmış bulunmaktasınız");
							UyePuanText.setText(puan + " puanınız bulunmaktadır.");
	
							// Switches to the logged-in layout in this activity without waiting
							// for a restart.
							GirisLayout.setVisibility(View.GONE);
							GirisButton.setVisibility(View.GONE);
							UnuttumButton.setVisibility(View.GONE);
							YeniUyeButton.setVisibility(View.GONE);
							UyeLayout.setVisibility(View.VISIBLE);
							SatinAlButton.setVisibility(View.GONE);
							CikisButton.setVisibility(View.VISIBLE);
						}else {	
							AlertDialog.Builder adb = new AlertDialog.Builder(UyelikSayfa.this);
							adb.setMessage("Giriş Bilgilerinizi Kontrol Ediniz");
							adb.setPositiveButton("Tamam", null);
							adb.show();				
						}	        	
			        }else {
				 		AlertDialog.Builder adb = new AlertDialog.Builder(UyelikSayfa.this);
						adb.setMessage("Giriş Bilgilerinizi Kontrol Ediniz");
						adb.setPositiveButton("Tamam", null);
						adb.show();
					}
			} });
			} }).start();
        }
    });
		
		
		 
		 // Logout clears the card, name, e-mail and password edit fields, which also empties their
		 // fields through the watchers, and commits "giris" as "0" so the next onCreate shows the
		 // login layout.
		 CikisButton.setOnClickListener(new OnClickListener(){
		        public void onClick(View v) {
				GirisButton.setVisibility(View.VISIBLE);	
				UnuttumButton.setVisibility(View.VISIBLE);
				CikisButton.setVisibility(View.GONE);				
				giris = "0";
				kartIsimEdit.setText("");
				EpostaEdit.setText("");
				MusteriKartNuEdit.setText("");
				sifreEdit.setText("");
				mPrefsEditor.putString("giris", "0");
				mPrefsEditor.putString("WebUyeNo","");
				UyeLayout.setVisibility(View.GONE);
				GirisLayout.setVisibility(View.VISIBLE);
				
				mPrefsEditor.commit();
		        }
		    });
		 
		 YeniUyeButton.setOnClickListener(new OnClickListener(){
			 public void onClick(View v) {			
		 // The task shows a progress dialog while the next screen starts; see arkaPlanIsleri.
		 new arkaPlanIsleri().execute();
		 Intent intent = new Intent();					
		 intent.setClass(UyelikSayfa.this, YenUye.class);			
		 startActivity(intent);              
			 }
		 });
		 
		 
		 
		 
		 SatinAlButton.setOnClickListener(new OnClickListener(){
		        public void onClick(View v) {
		        	new Thread(new Runnable() { public void run() {
			        	String xmlSorgu="";
		        	
			 			  // Only the card and e-mail pairs are tried here. With a T.C. pair alone
			 			  // xmlSorgu stays empty and the block below shows nothing at all.
			 			  if(!KartNo.equals("") && !isim.equals("")){//*****uye kartı girisi icin				  
		 				  
			 					xmlSorgu = "<UyeGiris><Email /><Sifre />" +
			 							"<KartNo>" + xmlKacis(KartNo) + "</KartNo>" +
			 							"<AdSoyad>" + xmlKacis(isim) + "</AdSoyad></UyeGiris>";
		 					 
			 					veri = postData.postdata(Ara.MusteriUrl,xmlSorgu); //giris yap
		 					
			 					// The reply is trimmed by 12 leading and 14 trailing characters before
			 					// parsing, as in onCreate. A shorter one (a failed request gives "a") is
			 					// parsed as it is, fails, and counts as a refused login.
			 					if (veri.length() >= 26) veri = veri.substring(12, veri.length() - 14);
			 					girisCevabiOku(veri);
		 			
			 			}else if(!Email.equals("") && !Sifre.equals("")){//****eposta ile giris icin
		 				
			 					xmlSorgu = "<UyeGiris><Email>" + xmlKacis(Email) + "</Email>" +
			 					"<Sifre>" + xmlKacis(Sifre) + "</Sifre><KartNo/><AdSoyad/></UyeGiris>";
		 					
			 					veri = postData.postdata(Ara.MusteriUrl,xmlSorgu); //giris yap					
			 					if (veri.length() >= 26) veri = veri.substring(12, veri.length() - 14);
			 					girisCevabiOku(veri);
					
			 			} 
		 					
					  
		        	
		        	
		        	final String sorgu = xmlSorgu;
		        	runOnUiThread(new Runnable() { public void run() {
				        	   if(!sorgu.equals("")){
							// Same saving as GirisButton, except that the raw reply is not stored
							// under FixVeri.
							if(giris.equals("true")){//basarisiz giris saklanmaz
					        	mPrefsEditor.putString("giris", giris);
					        	mPrefsEditor.putString("WebUyeNo",WebUyeNo);
					        	if(mSharedPrefs.getString("UyeAdi", "").equals("")){
					        		mPrefsEditor.putString("UyeAdi",UyeAdi);
					        	}
					        	if(mSharedPrefs.getString("Email", "").equals("")){
									mPrefsEditor.putString("Email", Email);
								}	
								if(mSharedPrefs.getString("CepTel", "").equals("")){
									mPrefsEditor.putString("CepTel", CepTel);
								}
					        	mPrefsEditor.putString("FixUyeAdi",UyeAdi);
						   	 	mPrefsEditor.putString("FixUyePuan",puan);
								mPrefsEditor.commit();
							}
							//true donmesi lazim
							if(giris.equals("true")){//giris yapildi direkt tamam basilinca sonraki sayfaya gidiyor giris yapmis oluyor
								AlertDialog.Builder adb = new AlertDialog.Builder(UyelikSayfa.this);
								adb.setTitle("Giriş Başarılı");
								adb.setMessage(" Sayın " + UyeAdi + ",\n Sisteme başarıyla girişiniz \n yapılmıştır.  ");
						
								UyeAdiText.setText(UyeAdi +",");
								UyeGirisText.setText("olarak giriş yapmış bulunmaktasınız");
								UyePuanText.setText(puan + " puanınız bulunmaktadır.");

								GirisLayout.setVisibility(View.GONE);
								GirisButton.setVisibility(View.GONE);
								UnuttumButton.setVisibility(View.GONE);
								YeniUyeButton.setVisibility(View.GONE);
								UyeLayout.setVisibility(View.VISIBLE);
								SatinAlButton.setVisibility(View.GONE);
								CikisButton.setVisibility(View.VISIBLE);
						
								adb.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {						
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										 // The member number travels under the key "kerem", with
										 // the name, e-mail and phone under their own keys.
										 intent.putExtra("kerem", WebUyeNo); 
										 intent.putExtra("UyeAdi", UyeAdi);
										 intent.putExtra("Email", Email);
										 intent.putExtra("CepTel", CepTel);
										 setResult(RESULT_OK, intent);  
										 finish();		
									}
								});
								adb.show();						
						
							}

							else {	
								AlertDialog.Builder adb = new AlertDialog.Builder(UyelikSayfa.this);
								adb.setMessage("Giriş Bilgilerinizi Kontrol Ediniz");
								adb.setPositiveButton("Tamam", null);
								adb.show();				
							}
				        }
		        	} });
		        	} }).start();
		        
		        
		        }
		    });
		 
		 // Opens the main screen, showing the progress dialog first.
		 SeferlerButton.setOnClickListener(new OnClickListener(){
			 public void onClick(View v) {			
		 		
				new arkaPlanIsleri().execute();
				Intent intent = new Intent();					
				intent.setClass(UyelikSayfa.this, main.class);			
				startActivity(intent);		
		 	}
		 });
		 
			BiletlerimButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
										
					new arkaPlanIsleri().execute();
					// The tickets screen is opened by action string rather than by class.
					Intent Biletlerim = new Intent("com.melletor.kent.BILETSAYFA");
					startActivity(Biletlerim);
				}
			});
			
        }

    }
    
    
  	  /**
  	   * getActiveNetworkInfo returns null when no network is active, and the null check comes
  	   * first so isConnected is only called on a non-null object.
  	   */
  	  public boolean isConn()//interenet var mi onu kontrol eden fonksiyon
  	  { ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
  		  return connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isConnected();
  	  }

  	//arkaplanda yüklenme sayfasi icin
  	public class arkaPlanIsleri extends AsyncTask<Void, Void, Void> {
		 
  	    //burada yükleme için kullanılan progressBar'ı defalıyoruz
  	    private ProgressDialog dialog = new ProgressDialog(UyelikSayfa.this);
  	    
  	 @Override
  	    protected void onPostExecute(Void result) {
  	        //süreç bitince dialogu dismiss ediyoruz.
  	        dialog.dismiss();
  	    }
  	 
  	 @Override
  	    protected void onPreExecute() {
  	        //dialogun içeriğini dolduruyoz.
  	        dialog.setMessage("Yükleniyor...");
  	        // Shown on the main thread before doInBackground runs.
  	        dialog.show();
  	    }
  	 
  	 @Override
  	    protected Void doInBackground(Void... params) {
  	        // No background work is done, so onPostExecute dismisses the dialog almost as soon as
  	        // it appears.
  	        return null;
  	    }
  	}
  	
    /**
     * Parses a login reply into giris, WebUyeNo, UyeAdi, Email, CepTel and puan. Any parse error
     * is caught and sets giris to "false", so the caller shows its error; the other fields keep
     * whatever values they already had.
     */
    private void girisCevabiOku(String postedData) { //XML formatındaki veri ayristiriliyor.
    	
    	 try {

    		 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	 DocumentBuilder db = dbf.newDocumentBuilder();
	    	
	    	    InputSource is = new InputSource();
	    	    is.setCharacterStream(new StringReader(postedData));
	    	    Document doc = db.parse(is);
	    	    // Every IslemSonuc element is read, so with several the last one's values win. A
	    	    // reply with none raises no error and leaves giris and the other fields as they
	    	    // were.
	    	    NodeList nodes = doc.getElementsByTagName("IslemSonuc");
	    	    
	    	    for (int i = 0; i < nodes.getLength(); i++) {
	    	    	  
	    	    	Element element = (Element) nodes.item(i);
	    	    	
	    	    	NodeList alanlar = element.getElementsByTagName("Sonuc"); 
	    	    	// Only the first matching element is read; item(0) gives null when the tag is
	    	    	// missing.
	    	    	Element alan = (Element) alanlar.item(0);
	    	    	giris = getCharacterDataFromElement(alan);	    	    	
	    	    	
	    	    	alanlar = element.getElementsByTagName("UyeNo"); 
	    	    	alan = (Element) alanlar.item(0);
	    	    	WebUyeNo = getCharacterDataFromElement(alan);

	    	    	alanlar = element.getElementsByTagName("AdSoyad"); 
	    	    	alan = (Element) alanlar.item(0);
	    	    	UyeAdi = getCharacterDataFromElement(alan);
	    	    	// The name and points are written to the Fix keys on every successful parse,
	    	    	// not only after the caller checks giris.
	    	    	mPrefsEditor.putString("FixUyeAdi",UyeAdi);
	    	    	
	    	    	alanlar = element.getElementsByTagName("Email"); 
	    	    	alan = (Element) alanlar.item(0);
	    	    	Email = getCharacterDataFromElement(alan);
	    	    	
	    	    	alanlar = element.getElementsByTagName("CepTelefon"); 
	    	    	alan = (Element) alanlar.item(0);
	    	    	CepTel = getCharacterDataFromElement(alan);
	    	    
	    	    	alanlar = element.getElementsByTagName("ToplamPuan"); 
	    	    	alan = (Element) alanlar.item(0);
	    	    	puan = getCharacterDataFromElement(alan);
	    	    	mPrefsEditor.putString("FixUyePuan",puan);
	    	    	// Committing once per IslemSonuc element also writes any puts left pending on
	    	    	// the shared editor.
	    	    	mPrefsEditor.commit();
	    	    }
        } catch (Exception e) {
        	giris = "false";//eksik ya da bozuk cevap giris sayilmaz
        }
        
    }

    
    
	/**
	 * Only the first child node is read, so text split around a nested element returns just its
	 * first part.
	 */
	public static String getCharacterDataFromElement(Element e) {//xml formatinda gelen veriyi stringe cevirmek icin
	    // An empty element has no child and yields "?". A missing tag gives a null element, so
	    // this line throws; girisCevabiOku catches that and sets giris to "false", and the other
	    // fields already read in that pass keep their new values.
	    Node child = e.getFirstChild();
	    // Text, CDATA sections and comments all implement CharacterData, so any of them as first
	    // child is returned as it is.
	    if (child instanceof CharacterData) {
	      CharacterData cd = (CharacterData) child;
	      return cd.getData();
	    }
	    // An element whose first child is another element, like an empty element, yields this
	    // placeholder instead of its text.
	    return "?";
	  }

	//kullanicidan gelen degerlerdeki XML ozel karakterlerini kacirir
	private static String xmlKacis(String deger) {
		// The ampersand must be replaced first, otherwise the entities added by the later
		// replacements would be escaped again. For example "a<b&c" becomes "a&lt;b&amp;c". A null
		// value throws NullPointerException.
		return deger.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	
	/**
	 * Wires the bottom menu bar. Each of the three listeners shows the progress dialog and then
	 * opens its screen; the member button gets no listener here and is hidden when UyelikAktif is
	 * "0".
	 */
	public void AltMenu(){

        Button araButton = (Button)findViewById(R.id.button1);
        Button bilet = (Button)findViewById(R.id.button2);
        Button uyeGirisButton = (Button)findViewById(R.id.button3);
        Button dahaFazlaButton = (Button)findViewById(R.id.button4);
        
        if (Ara.UyelikAktif.equals("0")) {            		           
       	  uyeGirisButton.setVisibility(View.GONE);
        } 
        

        araButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {			

				// As elsewhere, the dialog task starts before the new activity is launched.
				new arkaPlanIsleri().execute();
				Intent intent = new Intent();					
				intent.setClass(UyelikSayfa.this, Ara.class);			
				startActivity(intent);
			}
        });
        
        bilet.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {			

				new arkaPlanIsleri().execute();
				Intent Biletlerim = new Intent("com.melletor.kent.BILETSAYFA");
				startActivity(Biletlerim);

			}
        });
        
        

        dahaFazlaButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {	

				new arkaPlanIsleri().execute();

				Intent DahaFazlaSayfa = new Intent("com.melletor.kent.DAHAFAZLA");
				startActivity(DahaFazlaSayfa);

			}
        }); 
        
        
	 }
}
