/*
 * Shows one booking (PNR) read from XML passed in the launching Intent, and lets the user act on
 * the whole booking or on a single seat. onCreate reads the extras and calls populateList, which
 * fills the shared string fields, pnrDetay and list. It then schedules or cancels a reminder alarm
 * and attaches MyCustomAdapter, whose getView builds each row from those same fields. Row buttons
 * post PnrIslem XML with types 2, 1 or 8 on a worker thread and show the reply through message()
 * on the UI thread. Sale buttons first fetch a fresh fare through PopulateOtobusFiyat, then start
 * the sale screen with the booking's data.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PnrOzet extends Activity {
	/**
	 * One map per passenger of the matching PNR, keyed AdiSoyadi, KoltukNo, IslemTarihi and,
	 * unless the status is 1, BiletFiyati. Its size is the adapter's row count and the passenger
	 * count sent on a whole-booking sale.
	 */
	final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Passenger names by row. The array is sized to every Table element in the XML, not only the
	 * matching ones, and its length is the multiplier for the booking total.
	 */
	String[] AdiSoyadi;
	/**
	 * Reservation deadline as dd.mm.yyyy HH.MM. It is set only when the status is neither 0 nor 2;
	 * otherwise it keeps its earlier value, null on a fresh screen, and the header shows nothing
	 * there.
	 */
	String MaximumRezerveTarihiSaati;
	/**
	 * Per-row details: column 0 name, 1 seat, 2 fare text, 3 transaction time, 4 gender. Rows 0 to
	 * k-1 hold the matching passengers in the same order as list, so one adapter position indexes
	 * both. Column 2 stays null when the status is 1.
	 */
	String[][] pnrDetay;
	String[] text = new String[]{"One","Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten"};
	 int[] image = new int[] {R.drawable.koltukyesil,R.drawable.koltukpembe,R.drawable.koltukmavi,R.drawable.koltukgri,R.drawable.koltuksecilibay,R.drawable.koltuksecilibayan,R.drawable.koridor,R.drawable.checkdolu,R.drawable.ka,R.drawable.pi,R.drawable.ma,R.drawable.sa };
	/**
	 * Booking data copied out of the XML by populateList and read by getView and the button
	 * handlers. PnrNu is the number sent to the service, while BundlePnrNu is the one requested by
	 * the launcher. WebUyeNo defaults to "0" and goes into every request.
	 */
	String BundlePnrNu="",PnrNu="",AdTel="",Veri="",Nereden="",Nereye="",Nezaman="",BiletFiyat="",PnrDurum="",message="",saat="",tarih="",YerelTarihSaat ="", KoltukNo="",HatNo="",Email="",Telefon="",WebUyeNo="0",SeferTarihi="",SeferSaati="";
	/**
	 * Per-seat price as a whole number, taken from the Bilet_Fiyati text or from a fresh fare
	 * lookup just before a sale.
	 */
	Integer BirimFiyat=0;
	/**
	 * Launcher extra. "1" makes back open Ara instead of finishing, and it enables the reminder
	 * alarm.
	 */
	String Ilkislem = "0";
	final Intent satisSayfa = new Intent( "com.melletor.kent.SATISEKRAN");
	 /**
	  * Seat numbers of the matching passengers, in list order. populateList appends to it but does
	  * not clear it.
	  */
	 ArrayList<Integer> koltukNu = new ArrayList<Integer>();
	
	/**
	 * Back with Ilkislem "1" starts Ara on top of this screen; with any other value the activity
	 * finishes. Other keys are ignored, and returning false reports every key as unhandled.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			 if(Ilkislem!=null&& Ilkislem.equals("1")){
				 Intent intent = new Intent();
				 intent.setClass(PnrOzet.this, Ara.class);
			 	  startActivity(intent);
			  }else{
				  finish();
			  }
		    }
		    return false;
		}
	
	/**
	 * Sets the reminder alarm for this booking or, when Iptal is true, cancels it. Android matches
	 * PendingIntents by request code and intent target, not by extras. Because the request code is
	 * PnrNu.hashCode(), a cancel built with different notification content still finds the alarm
	 * set earlier for the same PNR. PnrNu must have at least six characters, or charAt throws.
	 */
	private void scheduleNotification(Notification notification, long futureInMillis, Boolean Iptal) {
		  char c = PnrNu.charAt(0);
		  char c1 = PnrNu.charAt(5);
		  // The notification id is the sum of the first and sixth character codes, e.g. 'A' (65)
		  // plus 'B' (66) gives 131.
		  Integer NotID = c+c1;
		if(Iptal==false){
			 
			  Intent notificationIntent = new Intent(this, NotificationPublisher.class);
			  notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, NotID);
			  notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
			  // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, and
			  // set on the same PendingIntent replaces its earlier alarm. So rescheduling one PNR
			  // keeps a single alarm carrying the newest notification.
			  PendingIntent pendingIntent = PendingIntent.getBroadcast(this, PnrNu.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			  AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			  // futureInMillis is a wall-clock time taken from a Calendar; each PNR has its own alarm
			  alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
			 
		}else{ 
			 Intent notificationIntent = new Intent(this, NotificationPublisher.class);
			  notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, NotID);
			  notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
			  PendingIntent pendingIntent = PendingIntent.getBroadcast(this, PnrNu.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			  AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			  // Removes any alarm whose PendingIntent matches this one; nothing happens if none
			  // was set.
			  alarmManager.cancel(pendingIntent);
			
		}
		  
	  }

	  /**
	   * Builds the reminder that NotificationPublisher posts. Tapping it opens main; CLEAR_TOP
	   * with SINGLE_TOP brings an existing main instance forward instead of stacking a new one.
	   */
	  private Notification getNotification(String content, String Title) {
			Notification.Builder builder = new Notification.Builder(this);
			 builder.setContentTitle(Title);
			 builder.setContentText(content);
			 builder.setSmallIcon(R.drawable.ic_launcher);
			 Intent resultIntent = new Intent(this, main.class);
			 resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			    stackBuilder.addNextIntent(resultIntent);
			    // Request code 0 with no flags, so every reminder from this screen shares the same
			    // PendingIntent for opening main.
			    PendingIntent resultPendingIntent = PendingIntent.getActivity( this, 0, resultIntent, 0 );
			 builder.setContentIntent(resultPendingIntent);
			  return builder.build();
	  }
	  
	  /**
	   * Parses an ISO-style timestamp with a numeric zone offset after the seconds. When the text
	   * does not match, it prints the stack trace and returns null.
	   */
	  public static Date convertFromStringToDateTimeZZZZ(String date) {
	        Date expiry = null;
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
	        try {
	        expiry = formatter.parse(date);
	        } catch (Exception e) {
	        e.printStackTrace();
	        }
	        return expiry;
	   }
	
	
	/**
	 * Without a network only the warning dialog appears: no extras are read and no list is built.
	 * With a network, order matters. AltMenu needs the layout already set. populateList must run
	 * before the reminder code because it sets PnrNu, PnrDurum and YerelTarihSaat. The adapter
	 * comes last because getView reads those fields and pnrDetay.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pnrozetthema);	
		if (!isConn()) {
    	    // Alert
	    	AlertDialog.Builder adb=new AlertDialog.Builder(this);
	    	//Baglantı Yok Dialog
	    	adb.setTitle("Bağlantı Sağlanamadı.");  
	    	adb.setMessage("Lütfen İnternet Bağlantınızı \nKontrol Ediniz.  ");
	    	adb.setPositiveButton("Ok", null);
		    adb.show();
    	    
    	}else{
    		// Cleared before parsing so a value from an earlier booking does not linger;
    		// populateList sets it again when the PNR is found.
    		SeferSayfa.YerelInternetSaat=null;
    	
    		// The preferences file is named after the package. A missing WebUyeNo and an empty one
    		// both become "0".
    		SharedPreferences mSharedPrefs =  getSharedPreferences(getApplicationInfo().packageName,MODE_PRIVATE);
         	WebUyeNo = mSharedPrefs.getString("WebUyeNo", "0");
         	if(WebUyeNo.equals("")){
         		WebUyeNo="0";
         	}
    		// AltMenu only needs the views, so it can run before the extras are read.
    		AltMenu();
    		//Araya gecilecek Extra
    		Bundle extras = getIntent().getExtras();
    		
    		// getExtras() must not be null here. The launcher has to pass PnrNu and Veri, the
    		// booking XML that populateList parses.
    		BundlePnrNu = extras.getString("PnrNu");
    		Veri = extras.getString("Veri"); 
    		
    		Ilkislem = extras.getString("Ilkislem");
    		populateList(Veri);
    		// A booking whose lookup could not be read (no PNR) gets no reminder.
    		if(Ilkislem!=null && Ilkislem.equals("1") && !PnrNu.equals("")){
    			String NotIcerik = "";
    			// Construct a date
    			Calendar cl = Calendar.getInstance();
				
    			// Status 0 sets the reminder three hours before YerelTarihSaat, status 1 four
    			// hours before. For example, a local time of 14:30 gives 11:30 or 10:30. Any other
    			// status leaves NotIcerik empty and takes the cancel branch.
    			if(PnrDurum.equals("0")){
    				NotIcerik = "Seyahatinizin başlamasına çok kısa bir süre kaldı";
    				Date cln = convertFromStringToDateTimeZZZZ(YerelTarihSaat);
    			     // cl.setTime needs a non-null Date, so YerelTarihSaat must match the parser's
    			     // pattern.
    			     cl.setTime(cln);
    			     cl.add(Calendar.HOUR, -3);
    			}else if(PnrDurum.equals("1")){
    				NotIcerik = "Rezervasyon sürenizin dolmasına çok kısa zaman kaldı";
    				Date cln = convertFromStringToDateTimeZZZZ(YerelTarihSaat);
    			     
    			     cl.setTime(cln);
    			     cl.add(Calendar.HOUR, -4);
    			}
    			if(!NotIcerik.equals("")){
    			scheduleNotification(getNotification(NotIcerik,"Hatırlatma" ), cl.getTimeInMillis(), false);
    			}else{
    				// The calendar still holds the current time here, but cancel ignores the time
    				// and only removes a reminder set earlier for the same PNR.
    				scheduleNotification(getNotification(NotIcerik,"Hatırlatma" ), cl.getTimeInMillis(), true);
    			}
    			
    		}
    		
    		
    		final LinearLayout bannerImage = (LinearLayout)findViewById(R.id.imageBanner);
    		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    		// The banner is as wide as the screen and a quarter as tall, e.g. 1080 px wide gives
    		// 270 px.
    		bannerImage.setLayoutParams(new LinearLayout.LayoutParams(wm.getDefaultDisplay().getWidth(),wm.getDefaultDisplay().getWidth() / 4));
    		// This ImageView is never added to the layout; it only receives Picasso's image. Once
    		// loading succeeds, its drawable becomes the banner background. On failure the empty
    		// callback does nothing, so the banner keeps its layout background.
    		final ImageView imv = new ImageView(this);
    		Picasso.with(PnrOzet.this).load(getResources().getString(R.string.FirmaLogoURL)+ Ara.FirmaNo+"b1.jpg").into(imv, new Callback.EmptyCallback() {
    			@Override public void onSuccess() {
    				bannerImage.setBackground(imv.getDrawable());
    			}
    		});
    		
    		//Listview için
    		ListView listView2 = new ListView(this);
    		LinearLayout.LayoutParams lp;
    		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    	    lp.gravity = Gravity.CENTER;
    	    listView2.setLayoutParams(lp);
	        listView2.setDividerHeight(0);
    	    
    	    // getCount is list.size(), so a PNR not found in the XML gives an empty list and no
    	    // rows.
    	    listView2.setAdapter(new MyCustomAdapter());
    	    lp.gravity = Gravity.CENTER;
    	    LinearLayout ll = (LinearLayout) findViewById(R.id.mailLayout);
    	    ll.addView(listView2);
	        
		
    	}
		}
	/**
	 * True only when an active network exists and reports itself connected. It does not check that
	 * the service can be reached.
	 */
	public boolean isConn(){
        ConnectivityManager conMgr =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if(conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected())
        {
            return true;
        }
        return false;
    }
	
	//alt Menu islemleri
	public void AltMenu(){
		
	    // Each menu button first starts a new arkaPlanIsleri, which only flashes a progress
	    // dialog, then opens its screen without finishing this one. The sign-in button is hidden
	    // when Ara.UyelikAktif is "0".
	    final	Button araButton = (Button) findViewById(R.id.button1);
	    final	Button biletButton = (Button) findViewById(R.id.button2);
	    final	Button uyeGirisButton = (Button) findViewById(R.id.button3);
	    final	Button dahaFazlaButton = (Button) findViewById(R.id.button4);
	        if(Ara.UyelikAktif.equals("0")){
	        	uyeGirisButton.setVisibility(View.GONE);
	        }
		     
		     araButton.setOnClickListener(new OnClickListener() {
		         public void onClick(View v) {
		        	new arkaPlanIsleri().execute();
		        	Intent intent = new Intent();
					 intent.setClass(PnrOzet.this, Ara.class);
				 	  startActivity(intent);
		         }
		     });
			 uyeGirisButton.setOnClickListener(new OnClickListener() {
			       public void onClick(View v) {
			    	   new arkaPlanIsleri().execute();
			    	   // Opens the membership screen through its action string, passing GirisIslem
			    	   // "Giris".
			    	   Intent UyeSayfa = new Intent("com.melletor.kent.UYELIKSAYFA");
				  	    Bundle SatisIslem = new Bundle();
				  	    SatisIslem.putString("GirisIslem", "Giris");
				  	    UyeSayfa.putExtras(SatisIslem);
				  	      startActivity(UyeSayfa);
			       }
			  });
			 
			 dahaFazlaButton.setOnClickListener(new OnClickListener() {
			       public void onClick(View v) {
			    	   new arkaPlanIsleri().execute();
			    	   Intent DahaFazlaSayfa = new Intent("com.melletor.kent.DAHAFAZLA");
				  	    startActivity(DahaFazlaSayfa);
			       }
			  });
		}
	//Fiyat bul
	 private boolean PopulateOtobusFiyat(String OtobusXml) {
	 	// Fills BiletFiyat from a bus query reply with the BiletFiyati of the SeyahatTipleri entry
	 	// whose SeyahatAdi is "Normal"; if several match, the last wins. BiletFiyat is reset first
	 	// so a stale fare is never reused. It returns true only for a plain integer. An empty
	 	// result, "?", a decimal such as 45.00, a missing tag or bad XML all show the "hata"
	 	// dialog and return false. Because it builds dialogs, it must run on the UI thread.
	 	BiletFiyat = "";
		 try{
	      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        InputSource is = new InputSource();
	         is.setCharacterStream(new StringReader(OtobusXml));
	         Document doc = db.parse(is); 
	         NodeList nodes = doc.getElementsByTagName("SeyahatTipleri");
	        for (int i = 0; i < nodes.getLength(); i++) {
	        	 Element element = (Element) nodes.item(i);
				 Element line = (Element) element.getElementsByTagName("SeyahatAdi").item(0);
				 if(getCharacterDataFromElement(line).equals("Normal")){
					 Element line1 = (Element) element.getElementsByTagName("BiletFiyati").item(0);
					 BiletFiyat = getCharacterDataFromElement(line1);
				 }
					
	 }
	        Integer.parseInt(BiletFiyat); // no readable Normal fare: no sale, the dialog below
	        return true;
		 }catch(Exception e){
				AlertDialog.Builder adb=new AlertDialog.Builder(this);
				adb.setMessage("hata");
			    adb.setPositiveButton("Ok", null);
			    adb.show();
			    return false;
			}
	 }
		 
	/**
	 * Parses the booking XML. Each Table element is one passenger, and only those whose PNRNo
	 * equals BundlePnrNu are copied into list, pnrDetay, AdiSoyadi and koltukNu. Each match
	 * overwrites the shared fields (dates, status, route, contact), so the last matching
	 * passenger's values remain. Then every Sefer element sets the local departure date and time,
	 * and BiletFiyat becomes the booking total. Any exception stops parsing where it is and shows
	 * the "hata" dialog, leaving the fields partly filled.
	 */
	private void populateList(String postedData) {
	     try{
	      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        InputSource is = new InputSource();
	         is.setCharacterStream(new StringReader(postedData));
	         Document doc = db.parse(is); 
	         NodeList nodes = doc.getElementsByTagName("Table");
	        NodeList sefer = doc.getElementsByTagName("Sefer");
	        HashMap<String,String> map = new HashMap<String, String>();
	        
	        // list is emptied on each call; koltukNu is not.
	        list.clear();	
	        // Both arrays are sized to all Table elements, so with non-matching rows their tails
	        // stay null.
	        pnrDetay = new String[nodes.getLength()][5];
	        AdiSoyadi  = new String[nodes.getLength()];
	        // k counts matched passengers and is the row index into pnrDetay and AdiSoyadi.
	        int k=0; 
	            for (int i = 0; i < nodes.getLength(); i++) {
				 Element element = (Element) nodes.item(i);
				NodeList Pnr = element.getElementsByTagName("PNRNo");
				Element line0 = (Element) Pnr.item(0);
				// Assigned for every Table, matching or not, so after the loop PnrNu holds the
				// last Table's PNRNo. With no Table element it stays "", which the reminder check
				// in onCreate relies on.
				PnrNu = getCharacterDataFromElement(line0);
				//PNR No Kontrol
				if(BundlePnrNu.equals(PnrNu)){
					  Element line = (Element) element.getElementsByTagName("Sefer_Tarihi").item(0);
					  SeferTarihi = getCharacterDataFromElement(line);
					  // A date that fails to parse is only printed; cal then keeps its previous
					  // value, which at first is the current time.
					  Calendar cal = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				        try {

				            cal.setTime(sdf.parse(getCharacterDataFromElement(line)));
				        } catch (ParseException e) {
				            e.printStackTrace();
				        }
				        NodeList Sefer_SaatiNode =  element.getElementsByTagName("Sefer_Saati");
				        Element line10 = (Element) Sefer_SaatiNode.item(0);
				        SeferSaati= getCharacterDataFromElement(line10);
				        NodeList PnrDurumNode  =  element.getElementsByTagName("PNRDurum");
				        Element line11 = (Element) PnrDurumNode.item(0);
				        PnrDurum= getCharacterDataFromElement(line11);
				      	
				      	  NodeList Internet_saati = element.getElementsByTagName("Internet_saati");
				      	  Element internetSaatiLine = (Element) Internet_saati.item(0);
				      	try {
				      		  // Internet_saati overwrites the departure date in cal. So Nezaman
				      		  // and YerelInternetSaat show Internet_saati when it parses, and
				      		  // Sefer_Tarihi only when it does not.
				      		  cal.setTime(sdf.parse(getCharacterDataFromElement(internetSaatiLine)));
				      		 } catch (ParseException e) {
				            e.printStackTrace();
				       }
				      	    //Gun-Ay-Yil Saat.Dakika
				      	      Nezaman = String.format("%td.%tm.%tY %tH.%tM", cal,cal,cal,cal,cal);
				      	      // Long form: day of month, abbreviated month name, year and weekday
				      	      // name, in the default locale. It is kept in a static SeferSayfa
				      	      // field so other screens can read it.
				      	      SeferSayfa.YerelInternetSaat = String.format("%te %tb %tY %tA", cal,cal,cal,cal);
				      	   // Only status 1 or an unknown status carries a reservation deadline.
				      	   // Statuses 0 and 2 skip this block.
				      	   if( (!PnrDurum.equals("0")) && (!PnrDurum.equals("2")) ){
				      		 NodeList Rezerve_Saati = element.getElementsByTagName("Rezerve_Saati");
					      	 Element line4 = (Element) Rezerve_Saati.item(0);
					      	try {
					      		 cal.setTime(sdf.parse(getCharacterDataFromElement(line4)));
					      		MaximumRezerveTarihiSaati = String.format("%td.%tm.%tY %tH.%tM", cal,cal,cal,cal,cal);
					      		 } catch (ParseException e) {
					            e.printStackTrace();
					       }
					   }
				    	 NodeList Kalkis = element.getElementsByTagName("KalkisYeri");
					     Nereden = getCharacterDataFromElement((Element) Kalkis.item(0));
					     NodeList Varis = element.getElementsByTagName("VarisYeri");
					     Nereye = getCharacterDataFromElement((Element) Varis.item(0));	
					     
					      NodeList Adi = element.getElementsByTagName("Adi_Soyadi");
					      Element line1 = (Element) Adi.item(0);
					       map.put("AdiSoyadi", getCharacterDataFromElement(line1));
					       pnrDetay[k][0]=getCharacterDataFromElement(line1);
					        
					       AdiSoyadi[k]=getCharacterDataFromElement(line1);
					       NodeList Koltuk = element.getElementsByTagName("Koltuk_No");
					       Element line2 = (Element) Koltuk.item(0);
					       map.put("KoltukNo", getCharacterDataFromElement(line2));
					       pnrDetay[k][1]=getCharacterDataFromElement(line2);
					       
					       // The seat must be an integer; otherwise parseInt throws and the catch
					       // below ends the parse with the error dialog.
					       koltukNu.add(Integer.parseInt(getCharacterDataFromElement(line2)));

					       NodeList Hat = element.getElementsByTagName("Hat_No");
					       HatNo = getCharacterDataFromElement((Element) Hat.item(0));
					       
					       NodeList Islem = element.getElementsByTagName("Islem_Tarihi");
					       Element line3 = (Element) Islem.item(0);
					       map.put("IslemTarihi", getCharacterDataFromElement(line3));
					       
					       pnrDetay[k][3]=getCharacterDataFromElement(line3);
					         NodeList Cinsiyet = element.getElementsByTagName("Cinsiyet");
						      Element line4 = (Element) Cinsiyet.item(0);
						      pnrDetay[k][4]=getCharacterDataFromElement(line4);
						      // Sets the static gender read through KoltukSayfa: "Bay" gives "2",
						      // anything else "1". With several passengers, the last one's value
						      // wins.
						      if(getCharacterDataFromElement(line4).equals("Bay")){
							         KoltukSayfa.cinsiyet="2";
							      }else{
							         KoltukSayfa.cinsiyet="1";
							      }
						     //Email Telefon
						      NodeList EmailNode = element.getElementsByTagName("Email");
						      Email =  getCharacterDataFromElement((Element) EmailNode.item(0));
						       
						       NodeList TelefonNode = element.getElementsByTagName("Telefon");
						       Telefon =  getCharacterDataFromElement((Element) TelefonNode.item(0));
						       
						       NodeList SeferTakipNoNode = element.getElementsByTagName("SeferTakipNo");
						       // Static SeferSayfa fields are shared with other screens, so this
						       // overwrites whatever they held.
						       SeferSayfa.SeferTakip = getCharacterDataFromElement((Element) SeferTakipNoNode.item(0));
					       
					       
					       // Status 1 has no fixed fare yet, so its fare column and BirimFiyat are
					       // left untouched. A sale fetches a fresh price first.
					       if(!PnrDurum.equals("1")){
					       NodeList BiletFiyatNode = element.getElementsByTagName("Bilet_Fiyati");
					       Element line5 = (Element) BiletFiyatNode.item(0);
					       map.put("BiletFiyati", getCharacterDataFromElement(line5));
					       
					       pnrDetay[k][2]=getCharacterDataFromElement(line5);
					       // Drops the last five characters before parsing, so the text must be an
					       // integer followed by five characters, e.g. "45.0000" becomes 45. A
					       // text of five characters or fewer throws.
					       BirimFiyat =  Integer.parseInt(pnrDetay[k][2].substring(0,pnrDetay[k][2].length()-5));
					       }
					       // The map is added after k++ and then replaced, so each row owns its
					       // own map.
					       k++;	      
					       list.add(map);
					       map  = new HashMap<String, String>();
			        }
	     }
	      // Each Sefer element overwrites the local date, time and fare fields; with several, the
	      // last wins. YerelTarihSaat must be at least 16 characters long.
	      for (int i = 0; i < sefer.getLength(); i++) {
				 Element element = (Element) sefer.item(i);
				NodeList YerelTarihSaatNode = element.getElementsByTagName("YerelTarihSaat");
				Element line0 = (Element) YerelTarihSaatNode.item(0);
				// For text shaped like yyyy-MM-ddTHH:mm:ss, tarih keeps the first 11 characters
				// including the T, and saat keeps the HH:mm part.
				tarih = getCharacterDataFromElement(line0).substring(0, 11);
				saat = getCharacterDataFromElement(line0).substring(11, 16);
				YerelTarihSaat = getCharacterDataFromElement(line0);
				if(PnrDurum.equals("1")){
				NodeList BiletFiyatiInternetNode = element.getElementsByTagName("BiletFiyatiInternet");
	     	     BiletFiyat = getCharacterDataFromElement((Element) BiletFiyatiInternetNode.item(0));
				}
	      }
	      // The total is the unit price times the number of Table elements, e.g. 45 with three
	      // passengers gives "135". This replaces any BiletFiyatiInternet value read above. With
	      // status 1, BirimFiyat is still 0 on a fresh screen, so the total is "0".
	      BiletFiyat  = Integer.toString( (BirimFiyat * AdiSoyadi.length) );
}catch(Exception e){
AlertDialog.Builder adb=new AlertDialog.Builder(this);
adb.setMessage("hata");
    adb.setPositiveButton("Ok", null);
    adb.show();
}

 }
	 
/**
 * Joins the seat numbers with a comma and three spaces, e.g. [12, 14] gives "12,   14". An empty
 * list gives "".
 */
public String KoltukNu(){
	String KoltukNu = "";	
	if(koltukNu.size()!=0){
		for(int i=0;i<koltukNu.size();i++){
			KoltukNu = KoltukNu+koltukNu.get(i).toString();
			if(i!=(koltukNu.size()-1 )){
				KoltukNu = KoltukNu+",   ";
			}
		}
	}
	
	
	return KoltukNu;
}
		/**
		 * Reparses veriXml through populateList, which refills list and the shared fields and
		 * appends the seats to koltukNu again.
		 */
		public void listDoldur(String veriXml){
			  SimpleAdapter mylist = new SimpleAdapter(
		                this, 
		                list, 
		                R.layout.pnrozetlist, 
		             new String[] {"AdiSoyadi", "KoltukNo", "BiletFiyati", "IslemTarihi", "IslemTarihi" }, 
		                new int[] {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 });
			  
			    populateList(veriXml);
		}
	
		/**
		 * Shows a "Yükleniyor..." progress dialog on the UI thread and dismisses it as soon as the
		 * empty background step returns, so it appears only briefly while the next screen starts.
		 * An AsyncTask runs only once, which is why each click creates a new one.
		 */
		public class arkaPlanIsleri extends AsyncTask <Void, Void, Void>{
			private ProgressDialog dialog = new ProgressDialog(PnrOzet.this);

			protected void onPostExecute(Void result) {
		    	dialog.dismiss();
		    }
			
			protected void onPreExecute() {
		        dialog.setMessage("Yükleniyor...");
		        dialog.show();
		    }

			@Override
			protected Void doInBackground(Void... arg0) {
				return null;
			}
			
		}
		

		/**
		 * Shows the text in the message field; TAMAM opens BiletSayfa. Each row handler puts the
		 * display text into message on the UI thread just before calling this.
		 */
		public  void message(){
			 AlertDialog.Builder adbc=new AlertDialog.Builder(this);
		    	adbc.setTitle("İşlem Sonuç");  
		    	adbc.setMessage(message);
		    	
		    	adbc.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		Intent intent = new Intent();
					   intent.setClass(PnrOzet.this, BiletSayfa.class);
					   startActivity(intent);
		    	}
		    	});
		    	
		    	
		    	adbc.show();
		}
			
	
	
	 /**
	  * Returns the text of the element's first child when that child is character data (text or
	  * CDATA), else "?". Only the first child is read, so text split into several nodes is cut
	  * short. A null element, such as item(0) on a missing tag, throws NullPointerException, which
	  * the parse methods' catch blocks turn into the error dialog.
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
	  * Row adapter over list. Each row is built from the activity's shared fields and pnrDetay, so
	  * the adapter only shows sensible data after populateList has run.
	  */
	 class MyCustomAdapter extends BaseAdapter{
         String [] data_text = null;
         int [] data_image = null;

         
         @Override
         public int getCount() {
         return list.size();
         }

         @Override
         public String getItem(int position) {
         return null;
         }

         @Override
         public long getItemId(int position) {
         return position;
         }

         /**
          * Builds a new row on every call and does not reuse convertView. Position 0 shows
          * ToplamUcretTextLayout and PnrOzetListLayout, which hold the booking header; later rows
          * hide them and keep only the passenger fields and their buttons. PnrDurum decides which
          * buttons and which third column appear.
          */
         @Override
         public View getView(final int position, View convertView, ViewGroup parent) {
         LayoutInflater inflater = getLayoutInflater();
         View row=inflater.inflate(R.layout.pnrozetlist, parent, false);
         
         LinearLayout ToplamUcretTextLayout = (LinearLayout) row.findViewById(R.id.ToplamUcretTextLayout);
         LinearLayout PnrOzetListLayout = (LinearLayout) row.findViewById(R.id.PnrOzetListLayout);
         if(position!=0){ 
        	 ToplamUcretTextLayout.setVisibility(View.GONE);
        	 PnrOzetListLayout.setVisibility(View.GONE);
         }
         
         TextView PnrNoText = (TextView) row.findViewById(R.id.PnrNoText);
         TextView NeredenText = (TextView) row.findViewById(R.id.NeredenText);
         TextView NereyeText = (TextView) row.findViewById(R.id.NereyeText);
         TextView TarihText = (TextView) row.findViewById(R.id.TarihText);
         TextView ToplamUcretText = (TextView) row.findViewById(R.id.ToplamUcretText);
         
         Button SatisPnrDetayButton  = (Button) row.findViewById(R.id.SatisPnrDetay);
         Button IptalPnrDetayButton  = (Button) row.findViewById(R.id.IptalPnrDetay);
         Button AcikAlPnrDetayButton = (Button) row.findViewById(R.id.AcikAlPnrDetay);
         Button SatisPnrButton = (Button) row.findViewById(R.id.SatisPnr);
         Button IptalPnrButton  = (Button) row.findViewById(R.id.IptalPnr);
         Button AcikAlPnrButton = (Button) row.findViewById(R.id.AcikAlPnr);
         Button iadeButton = (Button) row.findViewById(R.id.iadeButton);
         Button iadeDetayButton = (Button) row.findViewById(R.id.iadeDetay);
 
     PnrNoText.setText(PnrNu);
     NeredenText.setText(Nereden);
     NereyeText.setText(Nereye);
     TarihText.setText(Nezaman);
     // ToplamUcretText shows the reservation deadline from populateList.
     ToplamUcretText.setText(MaximumRezerveTarihiSaati);
         
        TextView AdiSoyadiText=(TextView)row.findViewById(R.id.text1);
        TextView KoltukNuText=(TextView)row.findViewById(R.id.text2);
        TextView KoltukKisiText=(TextView)row.findViewById(R.id.KoltukNuText);
        TextView FiyatCinsiyetText=(TextView)row.findViewById(R.id.FiyatCinsiyetText);
        TextView FiyatText=(TextView)row.findViewById(R.id.text3);
        TextView IslemZamaniText=(TextView)row.findViewById(R.id.text4);
        
        
         AdiSoyadiText.setText(pnrDetay[position][0]);
        KoltukNuText.setText(pnrDetay[position][1]);
        // Reorders a yyyy-MM-ddTHH:mm text into dd-MM-yyyy HH:mm. Characters 8-9 are the day, 4-6
        // are the "-MM" part, 0-3 the year and 11-15 the time, so the text must be at least 16
        // characters.
        IslemZamaniText.setText(pnrDetay[position][3].substring(8,10) + pnrDetay[position][3].substring(4,7)+"-"+pnrDetay[position][3].substring(0,4)+" "+pnrDetay[position][3].substring(11,16) );
         
         
         
          // Whole-booking requests send seat 0, and the per-seat variants send this row's seat
          // from pnrDetay. PnrIslemTip selects the operation: 2 for these two buttons, 1 for the
          // cancel buttons, 8 for the refund buttons.
          AcikAlPnrButton.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
            	 
                 // The service is asked off the main thread; its answer is shown back on it.
                 new Thread(new Runnable() { public void run() {
                 // The worker thread writes the raw reply into message, and the UI runnable queued
                 // right after reads it. Any reply containing "true" in any letter case counts as
                 // success, e.g. "<Sonuc>True</Sonuc>".
                 message =  postData.postdata(getResources().getString(R.string.FirmaURL), "<PnrIslem><PnrNo>"+PnrNu+"</PnrNo><PnrKoltukNo>"+"0"+"</PnrKoltukNo><WebUyeNo>"+WebUyeNo+"</WebUyeNo><PnrIslemTip>2</PnrIslemTip></PnrIslem>");
                 runOnUiThread(new Runnable() { public void run() {
                 if ( Pattern.compile(Pattern.quote("true"), Pattern.CASE_INSENSITIVE).matcher(message).find() ){
                		
            	    	message="Biletiniz Açığa Alınmıştır.";
            	    message();
             }else{
            	 message="İşlem Sırasında HATA oluşmuştur.";
                 message();
             }
                 }});
                 }}).start();
             
         
         }
         });
          
          // Same type 2 request, limited to this row's seat.
          AcikAlPnrDetayButton.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  
            	  
                  new Thread(new Runnable() { public void run() {
                  message =  postData.postdata(getResources().getString(R.string.FirmaURL), "<PnrIslem><PnrNo>"+PnrNu+"</PnrNo><PnrKoltukNo>"+pnrDetay[position][1]+"</PnrKoltukNo><WebUyeNo>"+WebUyeNo+"</WebUyeNo><PnrIslemTip>2</PnrIslemTip></PnrIslem>");
                  runOnUiThread(new Runnable() { public void run() {
                 
                  if ( Pattern.compile(Pattern.quote("true"), Pattern.CASE_INSENSITIVE).matcher(message).find() ){
                 		
                 	    	message="Biletiniz Açığa Alınmıştır.";
                 	    message();
                  }else{
                 	 message="İşlem Sırasında HATA oluşmuştur.";
                      message();
                  }
                  }});
                  }}).start();
                  
              
              }
              });
          
          
          // Type 1 request for the whole booking, with seat 0.
          IptalPnrButton.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
             	 
                  new Thread(new Runnable() { public void run() {
                  message =  postData.postdata(getResources().getString(R.string.FirmaURL), "<PnrIslem><PnrNo>"+PnrNu+"</PnrNo><PnrKoltukNo>"+"0"+"</PnrKoltukNo><WebUyeNo>"+WebUyeNo+"</WebUyeNo><PnrIslemTip>1</PnrIslemTip></PnrIslem>");
                  runOnUiThread(new Runnable() { public void run() {
                  if ( Pattern.compile(Pattern.quote("true"), Pattern.CASE_INSENSITIVE).matcher(message).find() ){
                		
             	    	message="Biletiniz İptal Edilmiştir.";
             	    message();
                  }else{
                	 message="İşlem Sırasında HATA oluşmuştur.";
                     message();
                  }
                  }});
                  }}).start();
                  
          
          }
          });
          
          // Type 1 request for this row's seat only.
          IptalPnrDetayButton.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
             	 
                  new Thread(new Runnable() { public void run() {
                  message =  postData.postdata(getResources().getString(R.string.FirmaURL), "<PnrIslem><PnrNo>"+PnrNu+"</PnrNo><PnrKoltukNo>"+pnrDetay[position][1]+"</PnrKoltukNo><WebUyeNo>"+WebUyeNo+"</WebUyeNo><PnrIslemTip>1</PnrIslemTip></PnrIslem>");
                  runOnUiThread(new Runnable() { public void run() {
                  if ( Pattern.compile(Pattern.quote("true"), Pattern.CASE_INSENSITIVE).matcher(message).find() ){
                		
             	    	message="Biletiniz İptal Edilmiştir.";
             	    message();
                  }else{
                	 message="İşlem Sırasında HATA oluşmuştur.";
                     message();
                  }
                  }});
                  }}).start();
                  
          }
          });
          
       // Seferin Satış bilgisi islemleri
          SatisPnrButton.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  // Only status 1 is sold here. It first asks the service for the current fare
            	  // with YolcuSayisi 1, so the reply is a per-seat price. Status 2 sends the user
            	  // to Ara, and any other status does nothing.
            	  if(PnrDurum.equals("1")){
               		    
               		    	 // SeferTarihi must be at least 10 characters, because only its
               		    	 // yyyy-MM-dd part is sent.
               		    	 String OtobusSorgu = "<Otobus><FirmaNo>"+Ara.FirmaNo+"</FirmaNo><KalkisAdi>"+Nereden+"</KalkisAdi><VarisAdi>"+Nereye+"</VarisAdi><Tarih>"+SeferTarihi.substring(0, 10)+"</Tarih><Saat>"+SeferSaati+"</Saat><HatNo>"+HatNo+"</HatNo><WebUyeNo>"+WebUyeNo+"</WebUyeNo><YolcuSayisi>1</YolcuSayisi></Otobus>";
                               new Thread(new Runnable() { public void run() {
                               final String OtobusFiyat =  postData.postdata(getResources().getString(R.string.FirmaURL), OtobusSorgu);
                               runOnUiThread(new Runnable() { public void run() {
                               // Runs on the UI thread because PopulateOtobusFiyat may show a
                               // dialog. On false, the error is already shown and no sale starts.
                               if(!PopulateOtobusFiyat(OtobusFiyat)){
                               	return;
                               }
                               BirimFiyat =  Integer.parseInt(BiletFiyat);
                               // For the whole booking, BiletFiyat becomes the per-seat fare times
                               // all passengers, e.g. 45 for three gives "135". A later
                               // whole-booking refund sends this value.
                               BiletFiyat = String.valueOf(BirimFiyat * (AdiSoyadi.length));
                               
                               // putExtras merges each small Bundle into the one extras Bundle, so
                               // together they form a single set of keys. The keys carry SatisTipi
                               // RezervasyondanSatis, PnrXml wrapping the PNR, contact details,
                               // names, route, times, BirimFiyat, seats and passenger count.
                               Intent intent = new Intent( "com.melletor.kent.SATISEKRAN");
                  			 	Bundle PnrBundle = new Bundle();
                 		  		Bundle EmailBundle = new Bundle();
                 		  		Bundle TelefonBundle = new Bundle();
                 		  		Bundle AdiSoyadiBundle = new Bundle();
                 		  		
                 		  		Bundle kalkisBundle = new Bundle();
                 		  		Bundle varisBundle = new Bundle();
                 		  		Bundle SaatBundle = new Bundle();
                 		  		Bundle TarihBundle = new Bundle();
                 		  		
                 		  		Bundle fiyatBundle = new Bundle();
                 		  		Bundle koltukNo = new Bundle();
                 		  		Bundle KoltukNuArray = new Bundle();
                 		  		
                 		  		Bundle hatnuBundle = new Bundle();
                 		  		
                 		  		Bundle yolcuSayisiBundle = new Bundle();
                 		  		Bundle islemTipiBundle = new Bundle();
                 		  		Bundle satisTipiBundle = new Bundle();
                 		  		Bundle SeferTarihiBundle = new Bundle();
                   		  		Bundle SeferSaatiBundle = new Bundle();
                   		  		Bundle maxRezerveTarihBundle = new Bundle();
                   		  		
                   		  		
                   		  		PnrBundle.putString("PnrXml", "<RezervePnrNo>"+PnrNu+"</RezervePnrNo>");
                 		  		EmailBundle.putString("Email", Email);
                 		  		//SatisTipi Bundle
                 		  		satisTipiBundle.putString("SatisTipi", "RezervasyondanSatis");
                 		  		TelefonBundle.putString("Telefon", Telefon);
                 		  		AdiSoyadiBundle.putStringArray("AdiSoyadi", AdiSoyadi);
                 		  		
                 		  		kalkisBundle.putString("KalkisSehir", Nereden);
                 		  		varisBundle.putString("VarisSehir", Nereye);
                 		  		SaatBundle.putString("Saat", saat);
                 		  		TarihBundle.putString("Tarih", tarih);
                 		  		SeferTarihiBundle.putString("SeferTarih", SeferTarihi);
                   		  		SeferSaatiBundle.putString("SeferSaat", SeferSaati);
                 		  		
                 		  		
                 		  		
                 		  		 // Cleared before the sale screen opens, so no date from an
                 		  		 // earlier search stays in this static field.
                 		  		 SeferSayfa.TarihSeferSayfa = null;
                 		  		
                 		  		fiyatBundle.putString("BirimFiyat", BirimFiyat.toString());
                 		  		koltukNo.putString("KoltukNu", KoltukNu());
                 		  		KoltukNuArray.putIntegerArrayList("KoltukNuArray", koltukNu);
                 		  		hatnuBundle.putString("hatNu", HatNo);
                 		  		
                 		  		// The passenger count is the number of rows in list.
                 		  		yolcuSayisiBundle.putString("YolcuSayisi", Integer.toString(list.size()));
                 		  		islemTipiBundle.putString("IslemTipi", mainData.islemTipi("Satis"));
                 		  		maxRezerveTarihBundle.putString("MaxRezerveTarihBundle", "22");
                 		  		
                 		  		intent.putExtras(satisTipiBundle);  
                 		  		intent.putExtras(PnrBundle);
                 				intent.putExtras(EmailBundle);
                 				intent.putExtras(TelefonBundle);
                 				intent.putExtras(AdiSoyadiBundle);
                 				intent.putExtras(islemTipiBundle);
                 				
                 				intent.putExtras(kalkisBundle);
                 				intent.putExtras(varisBundle);
                 				intent.putExtras(fiyatBundle);
                 				intent.putExtras(koltukNo);
                 				intent.putExtras(KoltukNuArray);
                 				intent.putExtras(SaatBundle);
                 				intent.putExtras(TarihBundle);
                 				intent.putExtras(yolcuSayisiBundle);
                 				intent.putExtras(hatnuBundle);
                 				intent.putExtras(maxRezerveTarihBundle);
                 				intent.putExtras(SeferTarihiBundle);
                 				intent.putExtras(SeferSaatiBundle);
                 				startActivity(intent);
                               }});
                               }}).start();
               		    	
               	 }else if(PnrDurum.equals("2")){           		    
           		    	// Status 2 goes back to the search screen.
           		    	Intent intent = new Intent();
            		    	 intent.setClass(PnrOzet.this, Ara.class);
            		    	 startActivity(intent);
          		    	
          	        }
            	  
              }
          });
          //Sadece Koltuk Satış bilgisi islemleri
          SatisPnrDetayButton.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  // Per-seat sale: the same fare lookup, but only this row's name and seat are
            	  // sent, the passenger count is "1" and BiletFiyat is not scaled.
            	  if(PnrDurum.equals("1")){
          		    
          		    	 String OtobusSorgu = "<Otobus><FirmaNo>"+Ara.FirmaNo+"</FirmaNo><KalkisAdi>"+Nereden+"</KalkisAdi><VarisAdi>"+Nereye+"</VarisAdi><Tarih>"+SeferTarihi.substring(0, 10)+"</Tarih><Saat>"+SeferSaati+"</Saat><HatNo>"+HatNo+"</HatNo><WebUyeNo>"+WebUyeNo+"</WebUyeNo><YolcuSayisi>1</YolcuSayisi></Otobus>";
                          new Thread(new Runnable() { public void run() {
                          final String OtobusFiyat =  postData.postdata(getResources().getString(R.string.FirmaURL), OtobusSorgu);
                          runOnUiThread(new Runnable() { public void run() {
                          if(!PopulateOtobusFiyat(OtobusFiyat)){
                          	return;
                          }
                          BirimFiyat =  Integer.parseInt(BiletFiyat);
                          
                          Intent intent = new Intent( "com.melletor.kent.SATISEKRAN");
             			 	Bundle PnrBundle = new Bundle();
            		  		Bundle EmailBundle = new Bundle();
            		  		Bundle TelefonBundle = new Bundle();
            		  		Bundle AdiSoyadiBundle = new Bundle();
            		  		
            		  		Bundle kalkisBundle = new Bundle();
            		  		Bundle varisBundle = new Bundle();
            		  		Bundle SaatBundle = new Bundle();
            		  		Bundle TarihBundle = new Bundle();
            		  		
            		  		Bundle fiyatBundle = new Bundle();
            		  		Bundle koltukNo = new Bundle();
            		  		Bundle KoltukNuArray = new Bundle();
            		  		
            		  		Bundle hatnuBundle = new Bundle();
            		  		
            		  		Bundle yolcuSayisiBundle = new Bundle();
            		  		Bundle islemTipiBundle = new Bundle();
            		  		Bundle satisTipiBundle = new Bundle();
            		  		Bundle SeferTarihiBundle = new Bundle();
              		  		Bundle SeferSaatiBundle = new Bundle();
              		  		Bundle maxRezerveTarihBundle = new Bundle();
              		  		
              		  		
              		  		PnrBundle.putString("PnrXml", "<RezervePnrNo>"+PnrNu+"</RezervePnrNo>");
            		  		EmailBundle.putString("Email", Email);
            		  		//SatisTipi Bundle
            		  		satisTipiBundle.putString("SatisTipi", "RezervasyondanSatis");
            		  		TelefonBundle.putString("Telefon", Telefon);
            		  		
            		  		String[] AdiSoyadiOzel = new String[1];
            		  		AdiSoyadiOzel[0]=AdiSoyadi[position];
            		  		AdiSoyadiBundle.putStringArray("AdiSoyadi",  AdiSoyadiOzel);
            		  		
            		  		kalkisBundle.putString("KalkisSehir", Nereden);
            		  		varisBundle.putString("VarisSehir", Nereye);
            		  		SaatBundle.putString("Saat", saat);
            		  		TarihBundle.putString("Tarih", tarih);
            		  		SeferTarihiBundle.putString("SeferTarih", SeferTarihi);
              		  		SeferSaatiBundle.putString("SeferSaat", SeferSaati);
            		  		
            		  		
            		  		 SeferSayfa.TarihSeferSayfa = null;
            		  		
            		  		fiyatBundle.putString("BirimFiyat", BirimFiyat.toString());
            		  		koltukNo.putString("KoltukNu", pnrDetay[position][1]);
            		  		
                   		  	ArrayList<Integer> koltukNuOzel = new ArrayList<Integer>();
            		  		// This row's seat text must also be an integer, or parseInt throws on
            		  		// the UI thread.
            		  		koltukNuOzel.add(Integer.parseInt(pnrDetay[position][1]));
            		  		
            		  		KoltukNuArray.putIntegerArrayList("KoltukNuArray", koltukNuOzel);
            		  		hatnuBundle.putString("hatNu", HatNo);
            		  		
            		  		yolcuSayisiBundle.putString("YolcuSayisi", "1");
            		  		islemTipiBundle.putString("IslemTipi", mainData.islemTipi("Satis"));
            		  		maxRezerveTarihBundle.putString("MaxRezerveTarihBundle", "22");
            		  		
            		  		intent.putExtras(satisTipiBundle);  
            		  		intent.putExtras(PnrBundle);
            				intent.putExtras(EmailBundle);
            				intent.putExtras(TelefonBundle);
            				intent.putExtras(AdiSoyadiBundle);
            				intent.putExtras(islemTipiBundle);
            				
            				intent.putExtras(kalkisBundle);
            				intent.putExtras(varisBundle);
            				intent.putExtras(fiyatBundle);
            				intent.putExtras(koltukNo);
            				intent.putExtras(KoltukNuArray);
            				intent.putExtras(SaatBundle);
            				intent.putExtras(TarihBundle);
            				intent.putExtras(yolcuSayisiBundle);
            				intent.putExtras(hatnuBundle);
            				intent.putExtras(maxRezerveTarihBundle);
            				intent.putExtras(SeferTarihiBundle);
            				intent.putExtras(SeferSaatiBundle);
            				startActivity(intent);
                          }});
                          }}).start();
          		    	
          	 }else if(PnrDurum.equals("2")){
          		    
          		    	Intent intent = new Intent();
           		    	 intent.setClass(PnrOzet.this, Ara.class);
           		    	 startActivity(intent);
         		    	
         	        }
          		
 
             
             
              
              }
              });
    
          // The whole-booking refund sends BiletFiyat as the amount. That is the total from
          // populateList, or from a later whole-booking fare lookup.
          iadeButton.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
             	 
                  new Thread(new Runnable() { public void run() {
                  message =  postData.postdata(getResources().getString(R.string.FirmaURL), 
      					"<PnrIslem><PnrNo>"+PnrNu+"</PnrNo><PnrKoltukNo>"+"0"+"</PnrKoltukNo><WebUyeNo>"+WebUyeNo+"</WebUyeNo><PnrIslemTip>8</PnrIslemTip><PnrSatisIptalTutar>"+BiletFiyat+"</PnrSatisIptalTutar><Aciklama>Android Mobil Uygulama</Aciklama></PnrIslem>");
                  runOnUiThread(new Runnable() { public void run() {
                  if ( Pattern.compile(Pattern.quote("true"), Pattern.CASE_INSENSITIVE).matcher(message).find() ){
                		
             	    	message="Biletiniz İade Edilmiştir.";
             	    message();
                  }else{
                	 message="İşlem Sırasında HATA oluşmuştur.";
                     message();
                  }
                  }});
                  }}).start();
                  
          }
          });
          
          // The per-seat refund sends BirimFiyat, the unit price, as the amount.
          iadeDetayButton.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  new Thread(new Runnable() { public void run() {
            	  message =  postData.postdata(getResources().getString(R.string.FirmaURL), 
          					"<PnrIslem><PnrNo>"+PnrNu+"</PnrNo><PnrKoltukNo>"+pnrDetay[position][1]+"</PnrKoltukNo><WebUyeNo>"+WebUyeNo+"</WebUyeNo><PnrIslemTip>8</PnrIslemTip><PnrSatisIptalTutar>"+BirimFiyat+"</PnrSatisIptalTutar><Aciklama>Android Mobil Uygulama</Aciklama></PnrIslem>");
            	  runOnUiThread(new Runnable() { public void run() {
                  if ( Pattern.compile(Pattern.quote("true"), Pattern.CASE_INSENSITIVE).matcher(message).find() ){
                		
             	    	message="Biletiniz İade Edilmiştir.";
             	    message();
                  }else{
                	 message="İşlem Sırasında HATA oluşmuştur.";
                     message();
                  }
            	  }});
            	  }}).start();
          
          }
          });
         	 
                // Status 0 shows the type 2 buttons, plus the refund buttons when
                // Ara.BiletIptalAktif is "1". The third column shows the fare without its last two
                // characters, e.g. "45.0000" gives "45.00 TL".
                if(PnrDurum.equals("0")){
                	AcikAlPnrDetayButton.setVisibility(View.VISIBLE);
                	AcikAlPnrButton.setVisibility(View.VISIBLE);	
                	KoltukKisiText.setText("Koltuk No");
                	FiyatCinsiyetText.setText("Fiyat");
                FiyatText.setText(pnrDetay[position][2].substring(0, pnrDetay[position][2].length() - 2)+" TL");	
                
                if(Ara.BiletIptalAktif.equals("1")){
                	iadeButton.setVisibility(View.VISIBLE);
                	iadeDetayButton.setVisibility(View.VISIBLE);
                }
               	 }	
                
                
                // Status 1 shows the option block, the sale and cancel buttons, and gender in the
                // third column, because its fare column is null.
                if(PnrDurum.equals("1")){
                	LinearLayout OpsiyonLinear = (LinearLayout) row.findViewById(R.id.OpsiyonLinear); 
                	OpsiyonLinear.setVisibility(View.VISIBLE);
                	SatisPnrButton.setVisibility(View.VISIBLE);
                	
                	IptalPnrDetayButton.setVisibility(View.VISIBLE);
                	IptalPnrButton.setVisibility(View.VISIBLE);	
                	KoltukKisiText.setText("Koltuk No");
                	FiyatCinsiyetText.setText("Cinsiyet");
                	FiyatText.setText(pnrDetay[position][4]);	
                    SatisPnrDetayButton.setVisibility(View.VISIBLE);
               	 } 
                
                // Status 2 shows only the whole-booking sale button, which leads to Ara. INVISIBLE
                // still keeps the per-seat button's space in the layout.
                if(PnrDurum.equals("2")){
                	SatisPnrDetayButton.setVisibility(View.INVISIBLE);
                	SatisPnrButton.setVisibility(View.VISIBLE);
                	KoltukKisiText.setText("Yolcu Sayısı:");
                	FiyatCinsiyetText.setText("Fiyat:");
                FiyatText.setText(pnrDetay[position][2].substring(0, pnrDetay[position][2].length() - 2)+" TL");	
               	 }
              return row;
         }
         }

	
}
