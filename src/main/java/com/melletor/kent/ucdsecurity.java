/*
 * Runs a bank payment page in a WebView and reads its outcome. The sale XML and caller values
 * arrive as intent extras and are POSTed as a form. After every page load, injected JavaScript
 * hands the page HTML to a Java bridge, which sorts it into a card error, a password error, or a
 * result form. On success it stores the PNR in shared preferences and shows a summary. Confirming
 * the summary queries the PNR service and opens either the search screen or the PNR summary. On
 * error it shows the bank's message and closes.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;

import org.apache.http.util.EncodingUtils;

public class ucdsecurity extends Activity {
	
	final Context myApp = this;
	private WebView WebView;
	/**
	 * Yetki is filled from the "Adi" extra and sent as yetkiXML.
	 */
	String Parametre="",Yetki="",Soyadi="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ucdsecurity);
		
		// The starting intent must carry extras; the four values read below come from them.
		Bundle bUcdSat = getIntent().getExtras();
		String SatisXml = bUcdSat.getString("SatisXml");
		Parametre = bUcdSat.getString("Parametre");
		Yetki= bUcdSat.getString("Adi");
		Soyadi= bUcdSat.getString("Soyadi");
		
		
        final WebView browser = (WebView)findViewById(R.id.webView1);
        browser.getSettings().setBuiltInZoomControls(true); 
        browser.getSettings().setJavaScriptEnabled(true);
        // Below API 17 a page could reach any Java method through the bridge, so it is offered only from 17 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            browser.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		browser.setWebViewClient(new WebViewClient() { 
			@Override
			public void onPageFinished(WebView view, String url) { 
			
			// onPageFinished fires on each load, so every page, intermediate ones included, is
			// sent to showHTML wrapped in head tags.
			browser.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'"+"+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}   

			});

        String formVerisi = "satisXML="+Uri.encode(SatisXml)+"&yetkiXML="+Uri.encode(Yetki)+"&sonucURL=&platform=android";
         
        // A base ending in /service.asmx becomes the same base ending in /S3DModel.aspx; any other
        // base simply gets /S3DModel.aspx appended.
        browser.postUrl(Ara.MusteriUrl.replace("/service.asmx", "")+"/S3DModel.aspx", EncodingUtils.getBytes(formVerisi, "UTF-8"));
       	
    }
	
	class MyJavaScriptInterface
    {

        /**
         * Kept as a field so the summary dialog's click handler can read it later.
         */
        String Pnr="";
        @JavascriptInterface
        public void showHTML(final String html)
        {
            // The page calls this on the WebView's own thread; the dialogs are built on the UI thread.
            runOnUiThread(new Runnable() { public void run() {
            
                String AlertMessage="";

                // Error markers are tested before the result form, so a page that shows both is
                // reported as an error.
                if (html.contains("SecurePayException"))
                {
                    AlertMessage="Kart hatasi";
                }
                else if (html.contains("Lütfen Girdiğiniz Bilgileri Kontrol Ediniz"))
                {
                    AlertMessage = "Şifre hatası";
                }
                else if (html.contains("name=\"Sonuc\""))
                {
            	
                    // Index 0 is the text before the first input, index 1 the first input (the
                    // result flag) and index 2 the second, whose value holds the PNR or the error
                    // text.
                    String[] inputlar = html.split("<input");

                    // Any occurrence of "true" in the first input tag counts as success.
                    if (inputlar[1].contains("true"))
                    {
                    
                        Pnr = inputlar[2].split("value=")[1];
                        Pnr = Pnr.split(">")[0];
                        // Example: for the tag text name="Pnr" value="ABC123">, the value part is
                        // "ABC123" with quotes, and substring strips them to ABC123.
                        Pnr = Pnr.substring(1, Pnr.length() - 1);

                        if(!Pnr.equals(""))
                        {                            
                            // An empty PNR is not stored, but the summary is still shown.
                            kayitPnr(ucdsecurity.this, Pnr, Parametre, "0");
                        }

                        //Form Doldurma Sonuç
                    
                    
                        String CinsiyetText = "";
            	       	
                		// "1" maps to Bayan and "2" to Bay; any other value leaves the text empty.
                		if(KoltukSayfa.cinsiyet.equals("1"))
                    	{
                			CinsiyetText="Bayan";
                    	}
                    	else if(KoltukSayfa.cinsiyet.equals("2"))
                    	{
                    		CinsiyetText="Bay";
                    	}
            		
                        // The summary reads static fields set by earlier screens, so those screens
                        // must have run first in this flow.
                        String SonucMesaj = "PNR Numarası: " + Pnr +
                        "\nKalkış: "+SatisEkran.KalkisSehir+
                        "\nVarış: "+SatisEkran.VarisSehir+
                        "\nTarih: "+SeferSayfa.YerelInternetSaat+
                        "\nSaat: "+SatisEkran.Saat+
                        "\nÖdenen Tutar: "+SatisEkran.toplamTutar+" TL"+  
                        "\nKoltuk Numarası: "+SatisEkran.KoltukNu+
                        "\nCinsiyet: "+CinsiyetText;
                                      

                        // Resets the shared value to "2" for the next sale.
                        KoltukSayfa.cinsiyet="2";
                    

                     AlertDialog.Builder adbc = new AlertDialog.Builder(ucdsecurity.this);
                     adbc.setTitle("İşlem Özeti");
                     adbc.setMessage(SonucMesaj);
                     adbc.setPositiveButton("Ok", null);
                     // Not cancelable, so the user must press the button to go on.
                     adbc.setCancelable(false);
                     adbc.setPositiveButton("Tamam",new DialogInterface.OnClickListener() {					
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The lookup runs off the main thread; the next screen opens back on it.
							new Thread(new Runnable() { public void run() {
		                    // htmlEncode escapes characters such as < and & so they cannot break
		                    // the XML request.
		                    String sorgu="<PnrSorgula><Pnr>"+TextUtils.htmlEncode(Pnr)+"</Pnr>" + "<Parametre>" +TextUtils.htmlEncode(Parametre)+ "</Parametre><WebUyeNo>0</WebUyeNo><BiletTipi>1</BiletTipi></PnrSorgula>";
		                    final String veri = postData.postdata(Ara.MusteriUrl,sorgu);
		                    runOnUiThread(new Runnable() { public void run() {
	                    
		                    // A false result goes back to the search screen; any other reply opens
		                    // the PNR summary with the reply attached.
		                    if(veri.contains("<Sonuc>false</Sonuc>"))
		                    {
		                    	Intent intent = new Intent();
		                    	intent.setClass(ucdsecurity.this, Ara.class);
		                    	startActivity(intent);
		                    }
		                    else
		                    {
		                    Intent pnrOzetIntent= new Intent("com.melletor.kent.PNROZET");
	                
		    				Bundle bundlePnr = new Bundle();
		    				Bundle bundleAdTel = new Bundle();
		    				Bundle bundleveri = new Bundle();
	    				
		    				bundlePnr.putString("PnrNu", Pnr);
		    				bundleAdTel.putString("AdTel", Parametre);
		    				bundleveri.putString("Veri", veri);
		    				bundleveri.putString("Ilkislem", "1");
	    				
		    				// Each putExtras merges into the intent's extras, so PnrNu, AdTel,
		    				// Veri and Ilkislem all arrive together.
		    				pnrOzetIntent.putExtras(bundleAdTel);
		    				pnrOzetIntent.putExtras(bundlePnr);
		    				pnrOzetIntent.putExtras(bundleveri);
		    				startActivity(pnrOzetIntent);
		                    }
		                    }});
							}}).start();
						}
					
					});
                     adbc.show();
                }
                    else
                    {
                        // Unlike the PNR, the quotes are kept: value="X"> gives the message "X"
                        // with its quotes.
                        AlertMessage = inputlar[2].split("value=")[1];
                        AlertMessage = AlertMessage.split(">")[0];
                    }
                }

            
                // Only the error branches set AlertMessage, so a success never shows this dialog.
                if(!AlertMessage.equals(""))
                {
                	AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(myApp);
					alertdialogbuilder.setTitle("Banka Hata Mesajı");
					alertdialogbuilder.setMessage(AlertMessage);
					alertdialogbuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() 
					{
					
					@Override
						public void onClick(DialogInterface dialog,int which) 
							{
								ucdsecurity.this.finish();
							}
						});
					alertdialogbuilder.setCancelable(false);
					alertdialogbuilder.create();
					alertdialogbuilder.show();            	
                }
            }});
        }

		
     }
	
	/**
	 * Keeps a running counter "IdPnr" in a preferences file named after the package; with the
	 * counter at 2, it writes PNR3, Adi3, İslemZaman3 and IslemTipi3 and sets the counter to 3,
	 * and commit writes them synchronously.
	 */
	public static void kayitPnr(Context c, String PNR, String Parametre, String IslemTipi) 
	{
		SharedPreferences mSharedPrefs = c.getSharedPreferences(c.getApplicationInfo().packageName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEditor = mSharedPrefs.edit();
		int pnrKayitId = mSharedPrefs.getInt("IdPnr",0);
		pnrKayitId++;
		mPrefsEditor.putInt("IdPnr", pnrKayitId);
        mPrefsEditor.putString("PNR"+Integer.toString(pnrKayitId), PNR);
        mPrefsEditor.putString("Adi"+Integer.toString(pnrKayitId), Parametre);
        mPrefsEditor.putLong("İslemZaman"+Integer.toString(pnrKayitId), Calendar.getInstance().getTimeInMillis());
        mPrefsEditor.putString("IslemTipi"+Integer.toString(pnrKayitId), IslemTipi);
       
        mPrefsEditor.commit();
	}
	
	/**
	 * Uses a separate "pnrKayit" file with its own "Id" counter, so its records are numbered apart
	 * from the static overload.
	 */
	public void kayitPnr(String Adi,String Soyadi,String PNR) 
	{
		SharedPreferences pnrKayit = getSharedPreferences("pnrKayit", MODE_PRIVATE);
		SharedPreferences.Editor pnrKayitEditor = pnrKayit.edit();
		int pnrKayitId = pnrKayit.getInt("Id",0);
		pnrKayitId++;
		pnrKayitEditor.putInt("Id", pnrKayitId);
        pnrKayitEditor.putString("PNR"+Integer.toString(pnrKayitId), PNR);
        pnrKayitEditor.putString("Adi"+Integer.toString(pnrKayitId), Adi);
        pnrKayitEditor.putString("Soyadi"+Integer.toString(pnrKayitId), Soyadi);
        pnrKayitEditor.commit();
	}
	
}
