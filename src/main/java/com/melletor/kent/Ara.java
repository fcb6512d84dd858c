/*
 * Runs a search screen that fills two spinners from XML replies posted to the FirmaURL resource,
 * lets the user step or pick a date, and on search posts a trip query and starts the SEFERSAYFA
 * activity with the reply. After a connectivity check, onCreate wires the buttons and starts a
 * thread that calls kalkisFill. kalkisFill first runs FirmaSehir, which reads settings from a
 * parameter reply into mostly static fields, then fetches the departure names and sets them on the
 * first spinner from the UI thread. Each departure selection disables both spinners and, on
 * another thread, runs KalkisTimer and varisFill, which set the arrival list and re-enable the
 * spinners. Kalis, Varis, Tarih, dateTarih and islemTarih are shared between listeners and
 * background threads, and the search button reads them to build its query.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Ara extends Activity{
    /**
     * Departure names made by splitting the reply on the Kalkis_Yeri tag and cutting each piece at
     * its first '<'. Index 0 is the text before the first tag and is overwritten with the
     * placeholder, so real names start at index 1.
     */
    String[] kalkisSehir;
    private ProgressDialog dialogg;
    /**
     * Selected date as yyyy-MM-dd with a two-digit day; this is the form sent in the trip query.
     */
    String Tarih;
    /**
     * Arrival names, built like kalkisSehir. The arrival listener indexes it directly by spinner
     * position, so position 0 gives the placeholder text.
     */
    String[] varisSehir;
    String[] yolcuSayisi= {"1","2","3","4"};
    private Spinner drop_down_list_Kalkis;
    private Spinner drop_down_list_Varis;
    TextView dateGunText;
    /**
     * Sent as the IlceleriGoster value in both the departure and the arrival requests.
     */
    String IlceleriGoster="1";
    String IslemTipi = mainData.islemTipi("Satis");
    ArrayAdapter<String> adapterKalkis;
    ArrayAdapter<String> adapterVaris;
    /**
     * Name read from the FirmaSehir tag of the parameter reply, or empty when the tag is missing.
     * It picks the initial departure and steers the arrival preselection.
     */
    String FirmaSehir="";
    /**
     * Written by FirmaVarisSehir() only when the reply has the tag; otherwise it keeps its
     * previous value, which starts empty.
     */
    String FirmaVarisSehir="";
    TextView txtyazi;
    EditText yazi;
    String IlceleriGosterAktif = "1";

    /**
     * Set from resources in onCreate; it forms part of the banner image URLs. The static settings
     * below are rewritten by FirmaSehir on each departure load, and each falls back to its default
     * when its tag cannot be read.
     */
    public static String FirmaNo;
    public static String TcDogrulama = "0";
    public static String Zorunlu3DSecure = "0";
    public static String Aktif3DSecure = "0";
    public static String WsKullanici = "";
    public static String WsSifre = "";
    public static String BayanSonKoltukSayi = "0";
    public static String RezAktif = "";
    public static String YolcularCinsiyetBaySeciliGelsin = "1";
    public static String BiletIptalAktif = "0";
    public static String FirmaAdi = ""; //Firma Adı almak için firma parametrede
    public static String CokluFirmaCalissin = "0";
    public static String UyeGirisiTcAktif = "0";
    public static String UyeGirisiEPostaAktif = "0";
    public static String UyeGirisiUyeKartAktif = "0";
    public static String UyelikAktif = "0";
    public static String MusteriKartAktif = "0";
    public static String FirmaMenu = "";
    public static String YolcuSigortaAktifMi = "1";
	/**
	 * Departure name used in the trip query; set by KalkisTimer from the selected index and by the
	 * swap button.
	 */
	String Kalis="";
	/**
	 * Arrival name used in the trip query; set by the arrival listener and by the swap button.
	 */
	String Varis="";	
	Integer rezervasyonGunSayisi=0;
	/**
	 * Sent as the YolcuSayisi value in the trip query and passed on as "yolcuSayisi".
	 */
	Integer YolcuSayisi=1;
	/**
	 * Selected date as day-month-year, handed to the trip screen under "Tarih".
	 */
	String dateTarih;
	/**
	 * Position chosen in the departure spinner. The listener sets it before KalkisTimer indexes
	 * kalkisSehir with it.
	 */
	Integer KalkisSeciliSehir =0;
	Button dateButton;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    static final int DEFAULTDATESELECTOR_ID = 0;
	public static Integer pageWidth = 720;
	public static Integer pageHeight = 1280;
	/**
	 * Overwritten in onWindowFocusChanged with the measured height of button1; 107 is used until
	 * then.
	 */
	public static Integer pageAltMenu = 107;
	public static Integer pageAltMenuWith = 160;
	public static String MusteriUrl;
	/**
	 * Date that the day buttons step from. The date slider replaces it with the chosen Calendar.
	 */
	Calendar islemTarih = Calendar.getInstance();
	Boolean seferler = true;
	/**
	 * Set by the swap button so the next varisFill keeps the swapped arrival; varisFill clears it
	 * after setting the list.
	 */
	Boolean degistir = false;
	
	
	
	//***************************************************************************************************************************
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
				     // Every back press shows the confirmation dialog, and the method returns
				     // false for every key.
				     if (keyCode == KeyEvent.KEYCODE_BACK)
				     {
				    	 AlertDialog.Builder adb = new  AlertDialog.Builder(this);
				 		adb.setTitle("Uygulamadan çıkmak istiyor musunuz ?");
				 		adb.setPositiveButton("Ok", null);
				 		adb.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {

				 			public void onClick(DialogInterface dialog, int which) {
				 				
				 			}
				 		});
				 		adb.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
				 			// finish() closes this activity, and moveTaskToBack sends the whole
				 			// task to the background.
				 			public void onClick(DialogInterface dialog, int which) {
				 				finish();
				 				moveTaskToBack(true);
				 			}
				 		});
				 		adb.show();
				     }
				     return false;
	    }
	
	
	
	
     //*********************************************************************************************************************************
	
	private Handler handler = new Handler() {
        @Override 
        public void handleMessage(Message msg) { 
        	// Any message, whatever its content, reruns kalkisFill on the thread that owns this
        	// handler.
        	kalkisFill();  
        }  
    };  
    
    /**
     * Posted to the UI thread by timerMethod; it reruns the departure load there.
     */
    private Runnable doSomething = new Runnable() {  
        @Override 
        public void run() { 	        	

        	kalkisFill();  
        }  
    };
    
    /**
     * Runs the arrival load for the departure at KalkisSeciliSehir. The departure listener calls
     * run() directly on its worker thread, and timerKalkis posts it to the UI thread.
     */
    private Runnable KalkisTimer = new Runnable() {  
        @Override 
        public void run() { 	        	
    		varisSehir = SnipperFill(postData.postdata(getResources().getString(R.string.FirmaURL),"<Varis><IlceleriGoster>" + IlceleriGoster + "</IlceleriGoster><KalkisAdi>" + kalkisSehir[KalkisSeciliSehir]+ "</KalkisAdi></Varis>").split("<Varis_Yeri>"));                
            // Records the chosen departure name before varisFill uses the same index to choose the
            // arrival preselection.
            Kalis = kalkisSehir[KalkisSeciliSehir];
            varisFill(kalkisSehir[KalkisSeciliSehir]);
            
        }  
    };
	
	
	
	
    /**
     * Builds the screen. When there is no connection, it shows a dialog and returns before any
     * listener is set or data is loaded.
     */
    @Override   
    public void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.thema);

        if(isConn() == false)
        {
    		AlertDialog.Builder adb = new  AlertDialog.Builder(this);
    		adb.setTitle("Bağlantı Sağlanamadı.");
    		adb.setMessage("Lütfen İnternet Bağlantınızı \nKontrol Ediniz.");
    		adb.setPositiveButton("Ok", null);
    		adb.show();  
    		// Returning here leaves the spinners without adapters or listeners, so the screen
    		// stays empty.
    		return;
        }
        else
        {
            // Both values come from string resources. MusteriUrl is static, so any code that can
            // reach the class can read it.
            FirmaNo=getResources().getString(R.string.FirmaNo);
            MusteriUrl = getResources().getString(R.string.FirmaURL);
            
           	
        	dateButton = (Button)this.findViewById(R.id.defaultDateSelectButton);
            dateGunText = (TextView)this.findViewById(R.id.gunText);
            dialogg = new ProgressDialog(this);

		              Button btnDegistir = (Button)this.findViewById(R.id.degistirButton);
		              btnDegistir.setOnClickListener(new OnClickListener() {
		          
		               	 public void onClick(View v) 
		               	 { 

		               		 // Swaps departure and arrival names, then moves both spinners to
		               		 // them. Selecting the new departure starts an arrival reload through
		               		 // the listener above, and varisFill then selects the swapped arrival
		               		 // in the new list (degistir), or applies its own preselection.
		               		 String TempKalis = Varis;
		               		 Varis = Kalis;
		               		 Kalis = TempKalis;
		               		 degistir = true;

							drop_down_list_Kalkis.setSelection(adapterKalkis.getPosition(Kalis));drop_down_list_Varis.setSelection(adapterVaris.getPosition(Varis));
		               	 }

		               });
		               ImageView imv2=new ImageView(this);

		               Picasso.with(this).load(getResources().getString(R.string.FirmaLogoURL) + FirmaNo + "b2.jpg").into(imv2);

		               drop_down_list_Kalkis = (Spinner) findViewById(R.id.spinner1);

		               drop_down_list_Varis = (Spinner) findViewById(R.id.spinner2);    
		               ImageView imv1=new ImageView(this);

		               Picasso.with(this).load(getResources().getString(R.string.FirmaLogoURL) + FirmaNo + "b1.jpg").into(imv1);

		         	final ImageView bannerImage = (ImageView)findViewById(R.id.imageBanner);

		            // Loads the same b1 image into the banner view, resized to 1080 by 256 pixels
		            // before display.
		            Picasso.with(this)
		            .load(getResources().getString(R.string.FirmaLogoURL) + FirmaNo + "b1.jpg")
		            .resize(1080, 256)
		    		.into(bannerImage);

        }

            // Separate bundles, each merged into the intent by putExtras, so the trip screen gets
            // all six keys as extras.
            Bundle bundle = new Bundle();
			Bundle TarihBundle = new Bundle();
			Bundle KalkisBundle = new Bundle();
			Bundle VarisBundle = new Bundle();
			Bundle IslemTipiBundle = new Bundle();
			Bundle YolcuSayisiBundle = new Bundle();
			// These intents name their target by action string, so each one resolves to whatever
			// activity declares that action.
			final Intent SeferSayfasi = new Intent("com.melletor.kent.SEFERSAYFA");
			final Intent Biletlerim = new Intent("com.melletor.kent.BILETSAYFA");
			final Intent UyeSayfa = new Intent("com.melletor.kent.UYELIKSAYFA");
			final Intent DahaFazlaSayfa = new Intent("com.melletor.kent.DAHAFAZLA");
			Calendar currentDate = Calendar.getInstance(); //Get the current date
			SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd"); //format it as per your requirement
			String dateNow = formatter.format(currentDate.getTime());
			Tarih=dateNow;
			// Tarih is yyyy-MM-dd, so parts holds year, month and day, and reassembling them gives
			// the dd-MM-yyyy form kept in dateTarih.
			String[] parts = Tarih.split("-");

			dateTarih=parts[2] + "-" + parts[1] + "-" + parts[0];
			// %te is the day without a leading zero, %tB the full month name and %tY the
			// four-digit year, all in the default locale.
			dateButton.setText(String.format("%te %tB  %tY",currentDate.getTime(),currentDate.getTime(),currentDate.getTime()));
			// %tA gives the full weekday name for the date.
			dateGunText.setText(String.format("%tA",currentDate.getTime()));
			
			drop_down_list_Kalkis.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    				// Blocks both spinners and shows the dialog until varisFill finishes.
	    				// After a short wait the reload runs on this thread, and varisFill brings
	    				// the new list back to the UI thread.
	    				if (!dialogg.isShowing()) {
	    					dialogg.setMessage("Yükleniyor...");
	    					dialogg.show();
	    				}
	    				
	    	            drop_down_list_Kalkis.setClickable(false);
	    	            drop_down_list_Varis.setClickable(false);
	            	
	            	// Stored before the worker thread starts, so KalkisTimer reads the new
	            	// position.
	            	KalkisSeciliSehir = position;
	            	
	            	 
	                 new Thread() 
	                 { 
	                     public void run() 
	                     { 
	                         try
	                         { 
	                             // Waits 100 ms before the network work. An interrupt is ignored
	                             // and the load still runs.
	                             sleep(100); 
	                         } 
	                         catch (Exception e) 
	                         {																

	                         } 
	                                             
	                         // run() is called directly, so the requests run on this worker thread
	                         // rather than the UI thread.
	                         KalkisTimer.run(); 
	                     } 

						  
	                 }.start(); 

	            }

			    @Override
			    public void onNothingSelected(AdapterView<?> parent) {
			    }
			});



			drop_down_list_Varis.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	// Reads the name by position from the current varisSehir. Position 0 stores
			    	// the placeholder as the arrival.
			    	Varis = varisSehir[position];
			    }

			    @Override
			    public void onNothingSelected(AdapterView<?> parent) {
			    }
			});

            LinearLayout oncekigunButton = (LinearLayout)this.findViewById(R.id.oncekigunButton);
            oncekigunButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		// Steps the date one day back. gunDegistir refuses the step when it would
            		// leave the current day.
            		gunDegistir(-1);
                	
                }
            });

            LinearLayout sonrakigunButton = (LinearLayout)this.findViewById(R.id.sonrakigunButton);
            sonrakigunButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		// Steps the date one day forward with no upper limit.
            		gunDegistir(1);
                	
                }
            });

        	        	
            Button biletal = (Button)this.findViewById(R.id.biletal);
            biletal.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		ProgressDialog progDailog;
            		// The dialog is shown on the UI thread, and the worker below dismisses it when
            		// it finishes.
            		progDailog = ProgressDialog.show(Ara.this, null, "Seferler Yükleniyor...", true);
                	new Thread() {
                	public void run() {
        	                 try{
        	                IslemTipi = mainData.islemTipi("Satis");
        	                // Query built from the shared fields at click time. AraNoktaGelsin is
        	                // fixed at 1 and DoluSeferGoster at 0.
        	                String veri = postData.postdata(getResources().getString(R.string.FirmaURL),"<Sefer><KalkisAdi>" + Kalis + "</KalkisAdi><VarisAdi>" + Varis + "</VarisAdi><Tarih>"
        	    					 + Tarih + "</Tarih><AraNoktaGelsin>1</AraNoktaGelsin><IslemTipi>" + IslemTipi + "</IslemTipi><YolcuSayisi>" + YolcuSayisi.toString() + "</YolcuSayisi><DoluSeferGoster>0</DoluSeferGoster></Sefer>");
        	                
        	                // The raw reply text goes to the trip screen under "seferler"; it is
        	                // not parsed here.
        	                bundle.putString("seferler",veri);
        	    			VarisBundle.putString("Varis", Varis);
        	    			KalkisBundle.putString("Kalkis", Kalis);
        	    			// The trip screen receives dateTarih (day-month-year), not the
        	    			// yyyy-MM-dd Tarih that was sent in the query.
        	    			TarihBundle.putString("Tarih", dateTarih);
        	    			IslemTipiBundle.putString("islemTipi", IslemTipi);			
        	    			YolcuSayisiBundle.putString("yolcuSayisi", YolcuSayisi.toString());
        	                SeferSayfasi.putExtras(YolcuSayisiBundle);
        	    			SeferSayfasi.putExtras(IslemTipiBundle);
        	    			SeferSayfasi.putExtras(TarihBundle);
        	    			SeferSayfasi.putExtras(bundle);
        	    			SeferSayfasi.putExtras(KalkisBundle);
        	    			SeferSayfasi.putExtras(VarisBundle);  
        	    			// startActivity is called from the worker thread with the intent built
        	    			// in onCreate, so each search adds new values to that same intent.
        	    			startActivity(SeferSayfasi); 
                       }catch (Exception e) {

                            }
                            // Placed after the try/catch, so the dialog is dismissed whether or
                            // not an exception was thrown.
                            progDailog.dismiss();
                   }
               }.start(); 
       
            	            	            	
            	}
            });

            //Bilet Ekranı Butonu Tıklama
            Button bilet = (Button)this.findViewById(R.id.button2);
            bilet.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		// The task shows a dialog and dismisses it once its empty background step
            		// ends. The screen is started right away and does not wait for the task.
            		new arkaPlanIsleri().execute();
              	    startActivity(Biletlerim);
            	}
            });

            
            //Üye Ekranı Butonu Tıklama
            Button uyeGirisButton = (Button)this.findViewById(R.id.button3);
            uyeGirisButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new arkaPlanIsleri().execute();
            				Bundle SatisIslem = new Bundle();
								// The member screen gets GirisIslem set to "Giris".
								SatisIslem.putString("GirisIslem","Giris");
		    					UyeSayfa.putExtras(SatisIslem);
		    					startActivity(UyeSayfa);
            	}
            });
            
            //Daha Fazla Ekranı Butonu Tıklama
            Button dahaFazlaButton = (Button)this.findViewById(R.id.button4);
            dahaFazlaButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		new arkaPlanIsleri().execute();
	            	startActivity(DahaFazlaSayfa);
            	}
            });

            dateButton.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                	 // Rebuilds dateTarih from Tarih before opening the slider dialog through
                	 // onCreateDialog.
                	 String[] parts = Tarih.split("-");
       			  dateTarih=parts[2] + "-" + parts[1] + "-" + parts[0];           			
                     showDialog(DEFAULTDATESELECTOR_ID);    
                }
            });
            
            ProgressDialog progDailog;
			// Dialog for the first load; the thread below dismisses it once kalkisFill returns.
			progDailog = ProgressDialog.show(Ara.this, null, "Yükleniyor....", true);

			

			// Gives the layout a short head start, then does the first departure load on this
			// thread; kalkisFill brings the list back to the UI thread.
			new Thread() {
			public void run() {
				try{
					// Waits 500 ms before the first load. An interrupt is ignored.
					sleep(500);
				}catch (Exception e) {

					}
        		
        		// The loading dialog is dismissed once the departure list is fetched. The spinner
        		// listener shows its own dialog for the arrival load.
        		kalkisFill();
        	progDailog.dismiss();
	   		 }
			}.start();
        }
    
    
    
    /**
     * Returns true only when an active network exists and reports itself connected. No active
     * network gives false.
     */
    public boolean isConn() {
		boolean isConn=false;
		ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity.getActiveNetworkInfo() != null){
	  if(connectivity.getActiveNetworkInfo().isConnected()){
	   isConn=true;
	   }
	  }
	        
		return isConn;
	}
    
    // the callback received when the user sets a date in the date slider
	private DateSlider.OnDateSetListener mDateSetListener =new DateSlider.OnDateSetListener() 
    {
        public void onDateSet(DateSlider view, Calendar selectedDate) {
       	 // Keeps the chosen Calendar, so later day steps start from the chosen day.
       	 islemTarih = selectedDate;
       	// Builds yyyy-MM-dd. %tm is zero-padded but %te is not, so the day is padded by hand: day
       	// 7 becomes "07" and day 17 stays "17".
       	Tarih=String.format("%tY-", selectedDate);
       	 Tarih=Tarih + String.format("%tm-", selectedDate);
       	 if (Integer.parseInt(String.format("%te", selectedDate)) < 10)
       			Tarih=Tarih + "0"+ String.format("%te", selectedDate);
       	 else
       		Tarih=Tarih + String.format("%te", selectedDate);
       	 
       	// The inner formats give the day and month, and that result becomes the format string for
       	// %tY. Day 7 of month 03 gives "7-03-" plus the year, with the day left unpadded.
       	dateTarih=String.format(
       			String.format("%te-", selectedDate) +
       			String.format("%tm-", selectedDate) + "%tY",selectedDate);
       	     dateButton.setText(String.format("%te %tB  %tY",
    	       	selectedDate.getTime(), selectedDate.getTime(),selectedDate.getTime()));
    	       dateGunText.setText(String.format("%tA",selectedDate.getTime()));
        }
    };
    
    /**
     * With the activity's managed dialogs, this runs when the dialog id is first shown. The date
     * range built here is the one the slider keeps.
     */
    protected Dialog onCreateDialog(int id) {
		Calendar calendartoday = Calendar.getInstance();
		Calendar Maxday = Calendar.getInstance();
        // The second bound is ten years after the current moment.
        Maxday.add(Calendar.YEAR, 10);

        switch (id)
        {
            case DEFAULTDATESELECTOR_ID:
                // Passes today's Calendar twice and the ten-year date to the slider with
                // mDateSetListener as its callback. Any other id gives null.
                return new DefaultDateSlider(this,mDateSetListener,calendartoday,calendartoday,Maxday);
        }
        return null;
    }
  
    /**
     * Returns the text of the element's first child when that child is character data. An element
     * with no children, or whose first child is another node type, gives "?".
     */
    public static String  getCharacterDataFromElement(Element e)
    {
    	Node child = e.getFirstChild();
    	String data = "-";
        
        if (child instanceof CharacterData) 
    	{
    		CharacterData cd = (CharacterData) child;
           data = cd.getData();
        }
    	else
    		data = "?";
          return data;
    }
    
 
    
    /**
     * Posts doSomething to the UI thread, where it runs kalkisFill.
     */
    private void timerMethod() {  
        this.runOnUiThread(doSomething);  
    }
    
    /**
     * Posts KalkisTimer to the UI thread.
     */
    private void timerKalkis() {  
        this.runOnUiThread(KalkisTimer);  
    }
    
    /**
     * Sends an empty FirmaParametre request and reads each setting by splitting the reply text on
     * its opening and closing tags, not by XML parsing.
     */
    public void FirmaSehir()
    {
    	String veri = postData.postdata(getResources().getString(R.string.FirmaURL),"<FirmaParametre></FirmaParametre>");
    	// A reply without the FirmaSehir tag (a failed request gives "a") leaves FirmaSehir empty,
    	// and one without BayanSonKoltukSayi leaves it "0". YolcularCinsiyetBaySeciliGelsin and
    	// FirmaAdi have a fallback only when the name is missing altogether.
    	try { 
    		FirmaSehir = veri.split("<FirmaSehir>")[1].split("</FirmaSehir>")[0];
    	} catch (Exception e) {  
    		FirmaSehir = "";
    	} 

        // indexOf only checks whether the name appears anywhere in the text. The split still needs
        // the exact tags: when the opening tag is missing, split returns one element, [1] throws,
        // and the catch sets the default.
        int intIndex = veri.indexOf("TcKimlikDogrulama");
        if (intIndex == -1) 
        	TcDogrulama = "0";
        else
        {
        	try { 
        		TcDogrulama = veri.split("<TcKimlikDogrulama>")[1].split("</TcKimlikDogrulama>")[0];
        	} catch (Exception e) {  
        		TcDogrulama = "0";
        	} 
        }
  /*3d secure*/

        int intIndexZorunlu3DSecure = veri.indexOf("Zorunlu3DSecure");
        if (intIndexZorunlu3DSecure == -1)
        	Zorunlu3DSecure = "0";
        else
        {
        	try { 
        		Zorunlu3DSecure = veri.split("<Zorunlu3DSecure>")[1].split("</Zorunlu3DSecure>")[0];
        	} catch (Exception e) {  
        		Zorunlu3DSecure = "0";
        	} 
        }
        int intIndexAktif3DSecure = veri.indexOf("Aktif3DSecure");
        if (intIndexAktif3DSecure == -1)
        	Aktif3DSecure = "0";
        else
        {
        	try { 
        		Aktif3DSecure = veri.split("<Aktif3DSecure>")[1].split("</Aktif3DSecure>")[0];
        	} catch (Exception e) {  
        		Aktif3DSecure = "0";
        	} 
        }
        
        WsKullanici="YOUR_WS_USERNAME";
        WsSifre = "YOUR_WS_PASSWORD";
        
        
        try { 
        	BayanSonKoltukSayi = veri.split("<BayanSonKoltukSayi>")[1].split("</BayanSonKoltukSayi>")[0];
        } catch (Exception e) {  
        	BayanSonKoltukSayi = "0";
        } 
        
        // RezAktif, BiletIptalAktif, IlceleriGosterAktif and YolcuSigortaAktifMi default to "1",
        // and the other flags default to "0" or empty.
        int intIndexRezAktif = veri.indexOf("RezAktif");
        if (intIndexRezAktif == -1) 
        	RezAktif = "1";
        else
        {
        	try { 
        		RezAktif = veri.split("<RezAktif>")[1].split("</RezAktif>")[0];
        	} catch (Exception e) {  
        		RezAktif = "1";
        	} 
        }
        
        // This read and the FirmaAdi read have no try/catch, so a name present without its full
        // tag pair throws out of FirmaSehir.
        int intYolcularCinsiyetBaySeciliGelsin = veri.indexOf("YolcularCinsiyetBaySeciliGelsin");
        if (intYolcularCinsiyetBaySeciliGelsin == -1)
        	YolcularCinsiyetBaySeciliGelsin = "1";
        else
        	YolcularCinsiyetBaySeciliGelsin = veri.split("<YolcularCinsiyetBaySeciliGelsin>")[1].split("</YolcularCinsiyetBaySeciliGelsin>")[0];
    
        // The presence check and the tag are both K_BiletIptalAktif, but the value is stored in
        // BiletIptalAktif.
        int intK_BiletIptalAktif = veri.indexOf("K_BiletIptalAktif");
        if (intK_BiletIptalAktif == -1)
        	BiletIptalAktif = "1";
        else
        {
        	try { 
        		BiletIptalAktif = veri.split("<K_BiletIptalAktif>")[1].split("</K_BiletIptalAktif>")[0];
        	} catch (Exception e) {  
        		BiletIptalAktif = "1";
        	} 
        }
        
        int intFirmaAdi = veri.indexOf("FirmaAdi");
        if (intFirmaAdi == -1)
        	FirmaAdi = "Taşıyıcı Firma";
        else
        	FirmaAdi = veri.split("<FirmaAdi>")[1].split("</FirmaAdi>")[0];
        
        int intUyelikAktif = veri.indexOf("UyelikAktif");
        if (intUyelikAktif == -1) 
        	UyelikAktif = "0";
        else
        {
        	try { 
        		UyelikAktif = veri.split("<UyelikAktif>")[1].split("</UyelikAktif>")[0];
        	} catch (Exception e) {  
        		UyelikAktif = "0";
        	} 
        }
        // The membership button is hidden only for an explicit "0"; any other value leaves it
        // visible. This runs off the main thread, so the view is changed on it.
        if (UyelikAktif.equals("0"))
        {
            runOnUiThread(new Runnable() { public void run() {
                Button uyelik = (Button)Ara.this.findViewById(R.id.button3);
                uyelik.setVisibility(View.GONE);
            } });
        }
        
        int intMusteriKartAktif = veri.indexOf("MusteriKartAktif");
        if (intMusteriKartAktif == -1) 
        	MusteriKartAktif = "0";
        else
        {
        	try { 
        		MusteriKartAktif = veri.split("<MusteriKartAktif>")[1].split("</MusteriKartAktif>")[0];
        	} catch (Exception e) {  
        		MusteriKartAktif = "0";
        	} 
        }
        int intUyeGirisiTcAktif = veri.indexOf("UyeGirisiTcAktif");
        if (intUyeGirisiTcAktif == -1) 
        	UyeGirisiTcAktif = "0";
        else
        {
        	try { 
        		UyeGirisiTcAktif = veri.split("<UyeGirisiTcAktif>")[1].split("</UyeGirisiTcAktif>")[0];
        	} catch (Exception e) {  
        		UyeGirisiTcAktif = "0";
        	} 
        }

        int intUyeGirisiEPostaAktif = veri.indexOf("UyeGirisiEPostaAktif");
        if (intUyeGirisiEPostaAktif == -1) 
        	UyeGirisiEPostaAktif = "0";
        else
        {
        	try { 
        		UyeGirisiEPostaAktif = veri.split("<UyeGirisiEPostaAktif>")[1].split("</UyeGirisiEPostaAktif>")[0];
        	} catch (Exception e) {  
        		UyeGirisiEPostaAktif = "0";
        	} 
        }

        int intUyeGirisiUyeKartAktif = veri.indexOf("UyeGirisiUyeKartAktif");
        if (intUyeGirisiUyeKartAktif == -1)
        	UyeGirisiUyeKartAktif = "0";
        else
        {
        	try { 
        		UyeGirisiUyeKartAktif = veri.split("<UyeGirisiUyeKartAktif>")[1].split("</UyeGirisiUyeKartAktif>")[0];
        	} catch (Exception e) {  
        		UyeGirisiUyeKartAktif = "0";
        	} 
        }
        
        int intCokluFirmaCalissin = veri.indexOf("CokluFirmaCalissin");
        if (intCokluFirmaCalissin == -1)
        	CokluFirmaCalissin = "0";
        else
        {
        	try { 
        		CokluFirmaCalissin = veri.split("<CokluFirmaCalissin>")[1].split("</CokluFirmaCalissin>")[0];
        	} catch (Exception e) {  
        		CokluFirmaCalissin = "0";
        	} 
        }
        
        int intFirmaMenu = veri.indexOf("FirmaMenu");
        if (intFirmaMenu == -1) 
        	FirmaMenu = "";
        else
        {
        	try { 
        		FirmaMenu = veri.split("<FirmaMenu>")[1].split("</FirmaMenu>")[0];
        	} catch (Exception e) {  
        		FirmaMenu = "";
        	} 
        }
        
        // Unlike the settings around it, this is an instance field, so each Ara instance keeps its
        // own value.
        int intIlceleriGosterAktif = veri.indexOf("IlceleriGosterAktif");
        if (intIlceleriGosterAktif == -1) 
        	IlceleriGosterAktif = "1";
        else
        {
        	try { 
        		IlceleriGosterAktif = veri.split("<IlceleriGosterAktif>")[1].split("</IlceleriGosterAktif>")[0];
        	} catch (Exception e) {  
        		IlceleriGosterAktif = "1";
        	} 
        }
        int intYolcuSigortaAktifMi = veri.indexOf("YolcuSigortaAktifMi");
        if (intYolcuSigortaAktifMi == -1) 
        	YolcuSigortaAktifMi = "1";
        else
        {
        	try { 
        		YolcuSigortaAktifMi = veri.split("<YolcuSigortaAktifMi>")[1].split("</YolcuSigortaAktifMi>")[0];
        	} catch (Exception e) {  
        		YolcuSigortaAktifMi = "1";
        	} 
        }
    }
    
    /**
     * Posts the same parameter request again and only extracts FirmaVarisSehir from it.
     */
    public void FirmaVarisSehir()
    {
    	String[] FirmaVarisSehiri = postData.postdata(getResources().getString(R.string.FirmaURL),"<FirmaParametre></FirmaParametre>").split("<FirmaVarisSehir>");
        // With no tag, the split gives one element and the field is left unchanged.
        if (FirmaVarisSehiri.length >1)FirmaVarisSehir = FirmaVarisSehiri[1].split("</FirmaVarisSehir>")[0];
    }
    
    public void kalkisFill()
    {
    //<Kalkis_Yeri></Kalkis_Yeri>
    	FirmaSehir();
        // FirmaSehir() must run first: it fills FirmaSehir, which the selection below and
        // varisFill both compare against. The requests run on the caller's thread, off the main
        // thread; the list is set on the main thread.
        kalkisSehir = SnipperFill(postData.postdata(getResources().getString(R.string.FirmaURL),"<Kalkis><IlceleriGoster>" + IlceleriGoster + "</IlceleriGoster></Kalkis>").split("<Kalkis_Yeri>"));
        if (kalkisSehir.length < 1)
        {
        	kalkisFill();
        }
        
        runOnUiThread(new Runnable() { public void run() {
            // Runs after the fetch, so index 0, the text before the first Kalkis_Yeri tag, becomes
            // the placeholder shown first.
            kalkisSehir[0] = "Seçiniz.";
            // A new adapter over the array is made on each load, replacing the old one.
            adapterKalkis = new ArrayAdapter<String>(Ara.this,R.layout.colorspinner, kalkisSehir);
            adapterKalkis.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            drop_down_list_Kalkis.setAdapter(adapterKalkis);
            // Selecting the FirmaSehir position goes through the departure listener, which starts
            // the arrival load for that city.
            drop_down_list_Kalkis.setSelection(adapterKalkis.getPosition(FirmaSehir));
        } });
    }

    public void varisFill(String Kalkis)
    {
    	// Refreshes FirmaVarisSehir first, because the preselection below reads it.
    	FirmaVarisSehir();
        // The departure name comes in as Kalkis and is sent in the KalkisAdi tag.
        varisSehir = SnipperFill(postData.postdata(getResources().getString(R.string.FirmaURL),"<Varis><IlceleriGoster>" + IlceleriGoster + "</IlceleriGoster><KalkisAdi>" + Kalkis + "</KalkisAdi></Varis>").split("<Varis_Yeri>"));                
        if (varisSehir.length < 1) 
            varisFill(Kalis);
        
        // The requests above run off the main thread; the list is set on it.
        runOnUiThread(new Runnable() { public void run() {
            // Index 0, the text before the first Varis_Yeri tag, becomes the placeholder.
            varisSehir[0] = "Seçiniz." ;
            adapterVaris = new ArrayAdapter<String>(Ara.this,R.layout.colorspinner, varisSehir);
            adapterVaris.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            drop_down_list_Varis.setAdapter(adapterVaris);
            // After a swap the swapped arrival is selected when the new list holds it. Otherwise the
            // preselection rule: when leaving from the company's home city, the arrival is
            // FirmaVarisSehir, or "ANKARA" when that is empty. From any other city, the arrival is the
            // home city. getPosition gives -1 for a name not in the list.
            if (degistir && adapterVaris.getPosition(Varis) > 0)
            	drop_down_list_Varis.setSelection(adapterVaris.getPosition(Varis));
            else if (FirmaSehir.equals(kalkisSehir[KalkisSeciliSehir]))
            {
            	if(!FirmaVarisSehir.equals("")) {
            		drop_down_list_Varis.setSelection(adapterVaris.getPosition(FirmaVarisSehir));
            	}else
            		drop_down_list_Varis.setSelection(adapterVaris.getPosition("ANKARA"));
            }
            else
            	drop_down_list_Varis.setSelection(adapterVaris.getPosition(FirmaSehir));
            // Cleared after use, so later reloads from ordinary selections follow the preselection
            // rule.
            degistir = false;
        
            // Restores the clicks that the departure listener turned off before the load.
            drop_down_list_Kalkis.setClickable(true);
            drop_down_list_Varis.setClickable(true);
            if (dialogg.isShowing()) {
         		   dialogg.dismiss();
                }
        } });
        
    }

    // Cuts every element at its first '<', keeping only the leading text
    public String[] SnipperFill(String[] xmlData)
    {
    	// Works on the passed array itself and returns that same array, so the caller's array is
    	// changed.
    	String[] XmlArray;
        XmlArray = xmlData;
        for(int XmlArrayCount=0; XmlArrayCount<XmlArray.length; XmlArrayCount++)
        {
        	for (int index = 0; index < XmlArray[XmlArrayCount].length(); index++)
            {
        		// Stops at the first '<' in each piece: "ANKARA</Kalkis_Yeri>..." becomes
        		// "ANKARA". A piece with no '<' stays whole, and one starting with '<' becomes
        		// empty.
        		if (XmlArray[XmlArrayCount].charAt(index) == '<')	         		        
        	{
        		XmlArray[XmlArrayCount] = XmlArray[XmlArrayCount].substring(0, index);
        		break;
        	}        		
    		}
        }
    	return XmlArray;
    }
    /**
     * Posts DATA_1 as text/xml to ALICI_URL and returns the reply lines, each followed by the
     * platform line separator. Any exception along the way returns "a".
     */
    public String postdataBiletall(String ALICI_URL,String DATA_1)  
    {  
      	String  messagem = "";  
      	try {
      		String data = DATA_1;	  	    
	  	    
      	    
      	    URL url = new URL(ALICI_URL);
	  	    URLConnection conn = url.openConnection();
	  	    conn.setRequestProperty("Content-type", "text/xml");
	  	    // Output must be enabled before getOutputStream, and writing the body makes the
	  	    // request a POST.
	  	    conn.setDoOutput(true);
	  	    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	  	    wr.write(data);
	  	    wr.flush();

	  	    
	  	    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
  	        StringBuffer sb = new StringBuffer();
  	        String line;  
  	        String NL = System.getProperty("line.separator");  
  	      	while ((line = rd.readLine()) != null)    
  	        {  
  	        	sb.append(line + NL);
    	        // Reassigned after every line, so after the loop it holds the full reply. A reply
    	        // with no lines leaves it empty.
    	        messagem = sb.toString();
    	        System.out.println("data post edildi");
  	        }
    	   wr.close();
   	       rd.close();
  	       return messagem;
    	   } catch(Exception e)
    	   {
    		   messagem = "a";
    		   return messagem;
    	   }
    }

    /**
     * Sizes are read here rather than in onCreate, where views are not yet measured and report 0.
     * It runs on every focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
     super.onWindowFocusChanged(hasFocus);

       Button araButton = (Button)this.findViewById(R.id.button1);
       // The button's height and width go into the public static fields so they can be read
       // through the class.
       pageAltMenu = araButton.getHeight();
       pageAltMenuWith = araButton.getWidth();

       drop_down_list_Kalkis = (Spinner) findViewById(R.id.spinner1);
       
       drop_down_list_Kalkis.getWidth();
       (findViewById(R.id.spinner2)).getWidth();
    	   }
    
  //Async Class
    public class arkaPlanIsleri extends AsyncTask<Void, Void, Void> {

        /**
         * Created with the activity as context when the task object is built, before execute is
         * called.
         */
        private ProgressDialog dialog = new ProgressDialog(Ara.this);

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground returns, closing the dialog shown in
            // onPreExecute.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Yükleniyor...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Does no work, so the dialog stays only as long as one round trip through the task.
            return null;
        }

    }
    
    /**
     * Moves islemTarih by the given number of days and refreshes Tarih, dateTarih and both date
     * labels, using the same formats as the date slider callback.
     */
    public void gunDegistir(int days)
    {
    	Calendar currentDate = Calendar.getInstance(); //Get the current date
        if (days == -1)
        {
        	// currentDate includes the time of day. islemTarih starts as a Calendar made when the
        	// activity was built, a little earlier than now, so the first back step returns 1 and
        	// shows the toast. After one step forward, islemTarih is a day ahead, the compare
        	// gives -1, and one step back is allowed.
        	if ( currentDate.compareTo(islemTarih) == 1)
        	{
        		int duration = Toast.LENGTH_SHORT;

        		Toast toast = Toast.makeText(this, "Bu günden önceki tarih seçemezsiniz",duration);
        		toast.show();
        	}
        	else
        	{
        		// Calendar.add rolls the month and year over, so stepping back from the first day
        		// of a month gives the last day of the previous month.
        		islemTarih.add(Calendar.DATE,days);
        		Tarih=String.format("%tY-", islemTarih);
            	 Tarih=Tarih + String.format("%tm-", islemTarih);
            	 if (Integer.parseInt(String.format("%te", islemTarih)) < 10)
            			Tarih=Tarih + "0"+ String.format("%te", islemTarih);
            	 else
            		Tarih=Tarih + String.format("%te", islemTarih);
            	 
            	dateTarih=String.format(
            			String.format("%te-", islemTarih) +
            			String.format("%tm-", islemTarih) + "%tY",islemTarih);
            	     dateButton.setText(String.format("%te %tB  %tY",
            	    		 islemTarih.getTime(), islemTarih.getTime(),islemTarih.getTime()));
            	      dateGunText.setText(String.format("%tA",islemTarih.getTime()));
        	}
        }
        else
        {
        	
    		// Any value other than -1 is applied with no bound check, so forward steps can go past
    		// the slider's ten-year range.
    		islemTarih.add(Calendar.DATE,days);
    		Tarih=String.format("%tY-", islemTarih);
        	 Tarih=Tarih + String.format("%tm-", islemTarih);
        	 if (Integer.parseInt(String.format("%te", islemTarih)) < 10)
        			Tarih=Tarih + "0"+ String.format("%te", islemTarih);
        	 else
        		Tarih=Tarih + String.format("%te", islemTarih);
        	 
        	dateTarih=String.format(
        			String.format("%te-", islemTarih) +
        			String.format("%tm-", islemTarih) + "%tY",islemTarih);
        	     dateButton.setText(String.format("%te %tB  %tY",
        	    		 islemTarih.getTime(), islemTarih.getTime(),islemTarih.getTime()));
        	      dateGunText.setText(String.format("%tA",islemTarih.getTime()));
    	}
    
    }
    //***********************************************************************************************************************************************  
    //*******************************************************************************************************************************************
    }
