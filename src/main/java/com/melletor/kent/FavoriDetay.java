/*
 * Shows a form for one favourite passenger and saves it to the app's private preferences file. The
 * static Favorilist.Secim and Favorilist.yeniKisi are set by the list screen before this activity
 * starts, and together they choose the slot. A new person goes after the stored "Id" count;
 * otherwise the numbered slot is loaded into the fields and later overwritten. Saving copies the
 * widgets into fields, checks the number lengths and a non-empty first name, commits per-slot keys
 * such as "AdFavori3", then returns to the list. E-mail and phone rows appear only for slot 1, the
 * only slot whose contact values are written.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class FavoriDetay extends Activity{
	/**
	 * Slot number for the record being saved: it starts as the stored "Id" count and becomes the
	 * target slot inside verileriKaydet.
	 */
	int idf = 0;
	/**
	 * Dialog id passed to showDialog by the date button and matched in onCreateDialog.
	 */
	static final int ALTERNATIVEDATESELECTOR_ID = 1;
	SharedPreferences favoriListKayit;
	SharedPreferences.Editor favoriListEditor;
	EditText ad_verisiEdit;
	EditText soyad_verisiEdit;
	EditText tcno_verisiEdit;
	EditText eposta_verisiEdit;
	EditText ceptel_verisiEdit;
	EditText mlsmlno_verisiEdit;
	Button dogumtarihi_verisiButton;
	Spinner cinsiyetspinner;	
	/**
	 * Two-digit day and month of the picked date, filled by mDateSetListener together with the
	 * four-digit year below.
	 */
	String gun, ay;
	String yil;
	String ceptel;
	String eposta;
	String tcno;
	String dogumtarihi;
	String ad;
	String soyad;
	/**
	 * Holds "Bay" or "Bayan": it defaults to "Bay" in onCreate and changes through the spinner
	 * listener or when a stored record is loaded.
	 */
	String cinsiyet;
	String mlsmlno;
	Button kaydet, dogumtarihibutton;
	Boolean duzenle;
	int secim;
	

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics activity session; onStop ends it, so the two calls must stay
		// paired.
		EasyTracker.getInstance(this).activityStart(this);
	}
	  
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
    
    /**
     * Walks the view tree depth-first and gives every TextView leaf the asset font at size 15. The
     * try sits inside each call, so an exception in one view is swallowed and the parent loop goes
     * on with its siblings.
     */
    private void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView ) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DinbeMed.ttf"));
                ((TextView) v).setTextSize(15);
                ((Button) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DinbeMed.ttf"));
                ((Button) v).setTextSize(15);                
            }
        } catch (Exception e) {
        }
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favoridetay);

        ImageView imv2= new ImageView(this);
        Picasso.with(this)
        .load(getResources().getString(R.string.FirmaLogoURL)+Ara.FirmaNo+"b2.jpg")
        .into(imv2);
                
        ImageView imv1= new ImageView(this);
        Picasso.with(this)
        .load(getResources().getString(R.string.FirmaLogoURL)+Ara.FirmaNo+"b1.jpg")
        .into(imv1);
       
        // The banner URL is the logo base string resource plus Ara.FirmaNo plus "b1.jpg", scaled
        // to 1080x256 by Picasso.
        ImageView bannerImage = (ImageView) findViewById(R.id.imageBanner); 
        Picasso.with(this)
        .load(getResources().getString(R.string.FirmaLogoURL)+Ara.FirmaNo+"b1.jpg")
        .resize(1080, 256)
        .into(bannerImage);    
        
      	LinearLayout layout = (LinearLayout) findViewById(R.id.pageLayout);
      	// Tapping the page background hides the soft keyboard; returning false lets the touch
      	// continue to other handlers.
      	layout.setOnTouchListener(new View.OnTouchListener() {
      	     public boolean onTouch(View view, MotionEvent ev) {
      	       final InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      	       in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      	       return false;
      	     }
      	});
      	
      	cinsiyetspinner = (Spinner) findViewById(R.id.yolcu1CinsiyetSpinneryeni);
        
        overrideFonts(this, findViewById(android.R.id.content));
		// The preferences file is named after the package and is the same file Favorilist reads,
		// so keys written here drive the list buttons.
		favoriListKayit =getSharedPreferences(this.getApplicationInfo().packageName, MODE_PRIVATE);
		favoriListEditor = favoriListKayit.edit();
		idf = favoriListKayit.getInt("Id", idf);
    	
		cinsiyet = "Bay";
    	
    	 // Contact rows stay visible only when editing or adding slot 1, because verileriKaydet
    	 // stores e-mail and phone only for that slot.
    	 if(!Favorilist.Secim.equals("1"))
    	    {
    	    	((LinearLayout) findViewById(R.id.yolcuCepTelLinear)).setVisibility(View.GONE);
    	    	((LinearLayout) findViewById(R.id.yolcuEpostaLinear)).setVisibility(View.GONE);
    	    }  
    	
    	Button vazgecButton= (Button)findViewById(R.id.vazgecButton);
    	// Cancel reopens the list by its intent action and closes this screen, so the list
    	// re-reads the stored names.
    	vazgecButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent("com.melletor.kent.FAVORILIST"));
				finish();	
			}
		});	
    	
    	eposta_verisiEdit = (EditText) findViewById(R.id.yolcuEpostaText);
		ceptel_verisiEdit = (EditText) findViewById(R.id.yolcuCepTelText);
		// Captures the contact fields before any record is loaded; the save path reads them again
		// through formElamanlariVerileri.
		eposta = eposta_verisiEdit.getText().toString();
		ceptel = ceptel_verisiEdit.getText().toString();	
    	
		ad_verisiEdit = (EditText) findViewById(R.id.favorilerimyeni1AdTextyeni);
		// After each change to the first-name text, the edited Editable is passed to
		// editText.editString; the surname field below does the same.
		ad_verisiEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editText.editString(s);
			}
		});	
		
		soyad_verisiEdit = (EditText) findViewById(R.id.favorilerimyeni1SoyadTextyeni);
		soyad_verisiEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editText.editString(s);
			}
		});	
	
		
		tcno_verisiEdit = (EditText) findViewById(R.id.favorilerimyeni1TcNoTextyeni);
		
		dogumtarihi_verisiButton = (Button) findViewById(R.id.alternativeDateSelectButton);
     
		cinsiyetSpninner();
		
		kaydet = (Button)findViewById(R.id.verileriKaydetyeni);
		// Values are gathered from the widgets at click time, so edits made after a record is
		// loaded are the ones saved.
		kaydet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                    /*
                     *Kullanıcı bilgilerini formdan alıp değişkenlere atıyoruz
                     */ 
                	formElamanlariVerileri();
				verileriKaydet(cinsiyet, ad, soyad, tcno,dogumtarihi, mlsmlno, eposta, ceptel);
			}
		});
		
		// This is the same view as dogumtarihi_verisiButton (same id). The date listener writes
		// its label, and formElamanlariVerileri reads that label back as the birth date.
		dogumtarihibutton = (Button) findViewById(R.id.alternativeDateSelectButton);
	    dogumtarihi_verisiButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog(ALTERNATIVEDATESELECTOR_ID);
			}
		});
	    
	    // Existing records are loaded only in edit mode; a new person, or Secim "0", leaves the
	    // form empty with "Bay" selected.
	    if(!Favorilist.Secim.equals("0") && Favorilist.yeniKisi==false){
	    	favoriKisiSecimiGosterimi();
	    }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		final Calendar c = Calendar.getInstance();
		Dialog dateDialog = null;
		switch (id) {
		case ALTERNATIVEDATESELECTOR_ID:
			dateDialog = new AlternativeDateSlider(this, mDateSetListener, c, null, c);
			break;
		}
		return dateDialog;
	}

	/**
	 * For 5 March 1990 this gives gun "05", ay "03", yil "1990" and a label like "05. March 1990";
	 * the month name follows the default locale.
	 */
	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			gun = String.format("%td", selectedDate);
			ay = String.format("%tm", selectedDate);
			yil = String.format("%tY", selectedDate);

			dogumtarihibutton.setText(String.format("%td. %tB %tY", selectedDate, selectedDate, selectedDate));
		}
	};
	
    /**
     * Snapshots every form field into the instance fields. mlsmlno is set to "", which always
     * passes mlSmlNoKontrol.
     */
    public void formElamanlariVerileri(){
    	ad = ad_verisiEdit.getText().toString();
    	soyad = soyad_verisiEdit.getText().toString();
    	tcno = tcno_verisiEdit.getText().toString();
    	dogumtarihi = (String) dogumtarihi_verisiButton.getText();
        eposta = eposta_verisiEdit.getText().toString();
        ceptel = ceptel_verisiEdit.getText().toString();
        mlsmlno = "";	
    }
	
	/**
	 * Maps spinner item id 0 to "Bay" and id 1 to "Bayan"; any other id leaves cinsiyet unchanged.
	 */
	public void cinsiyetSpninner() {
		cinsiyetspinner.setPrompt("Cinsiyet Seçiniz.");
		cinsiyetspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				if (parent.getItemIdAtPosition(pos) == 0) {
					System.out.println("Bay");
					cinsiyet = "Bay";
				}
				if (parent.getItemIdAtPosition(pos) == 1) {
					System.out.println("Bayan");
					cinsiyet = "Bayan";
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});
	}
	
	public void verileriKaydet (String cinsiyet, String ad, String soyad, String tcNo, String dogumTarihi, String mlSmlNo, String eposta, String ceptel){
		// Re-read so a new slot follows the latest stored count. A new person takes Id + 1 (Id 2
		// gives slot 3), and an edit reuses the selected slot number. "Id" is then written as the
		// new slot, so an edit leaves the count alone.
		idf = favoriListKayit.getInt("Id", idf);
	// Both length checks must pass before the name check. An empty first name shows a toast and
	// writes nothing.
	if (mlSmlNoKontrol(mlSmlNo)&&tcNoKontrol(tcNo)) {
		if (ad != null && !ad.equals("")) {
            if (Favorilist.yeniKisi)
        	   	idf++;
            else
        	   	idf = Integer.parseInt(Favorilist.Secim);   	   	
			favoriListEditor.putString("Cinsiyet" + idf, cinsiyet);
			// "AdiFavori" is the full name the list shows on the slot button. An empty surname
			// leaves a trailing space, e.g. "Ali ".
			favoriListEditor.putString("AdiFavori" + idf, ad + " " + soyad);
			favoriListEditor.putString("AdFavori" + idf, ad);
			favoriListEditor.putString("SoyadFavori" + idf, soyad);
			favoriListEditor.putString("TcNo" + idf, tcNo);
			// Contact values use unsuffixed keys and are written only when the slot is 1, so later
			// slots never overwrite them.
			if(idf==1){
			favoriListEditor.putString("Email", eposta);
			favoriListEditor.putString("CepTel", ceptel);
			}
			if (Favorilist.yeniKisi)
				favoriListEditor.putInt("Id", idf);
			favoriListEditor.commit();
			showSimplePopup();
            // Resets the shared selection so the next detail screen does not reuse this slot by
            // accident.
            Favorilist.Secim="0";
		}
		else{
			CharSequence text = "Lütfen yolcu adı bilgisini ekleyiniz. ";
		    int duration = Toast.LENGTH_LONG;
		    Toast toast = Toast.makeText(this, text, duration);
		    toast.show();
		}
		}
	else
	{
               // Each failing check shows its own alert, so two bad numbers give two stacked
               // dialogs.
               if (mlSmlNoKontrol(mlSmlNo)==false)
               mlsmlnoAlert();
               if (tcNoKontrol(tcNo)==false)
			   tcnnoAlert();
	}
     
	}
	
	   /**
	    * Accepts an empty value or exactly 9 characters; an 8-character entry returns false.
	    */
	   public boolean mlSmlNoKontrol (String mlsmlno)	   {
		   if (mlsmlno.length()==0 || mlsmlno.length()==9)
		   return true;
		   else
		   return false;
		}

	   /**
	    * Accepts an empty value or exactly 11 characters; a 10-digit entry returns false and
	    * triggers tcnnoAlert.
	    */
	   public boolean tcNoKontrol (String tcNo)	   {
		   if (tcNo.length()==0 || tcNo.length()==11)
		   return true;
		   else
		   return false;
		}

	
	
	   /**
	    * Success dialog whose button reopens the list and finishes this activity, so the list
	    * rebuilds from the committed data.
	    */
	   private void showSimplePopup() {
            AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
            alertdialogbuilder.setMessage("Bilgilerinizi kaydetme işlemi başarıyla tamamlandı.");
            alertdialogbuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       startActivity(new Intent("com.melletor.kent.FAVORILIST"));
                         finish();
                   }
            });
            alertdialogbuilder.create();
            alertdialogbuilder.show();
     }
	
	   private void bosalanAlert() {
           AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
           alertdialogbuilder.setMessage("Lütfen Ad,Soyad Kısımlarını Boş Bırakmayınız.");
           alertdialogbuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {  
                  }

           });
           alertdialogbuilder.create();
           alertdialogbuilder.show();
     }
	
	   private void tcnnoAlert() {
           AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
           alertdialogbuilder.setMessage("TCKN bilgisi 11 haneli olmalıdır.");
           alertdialogbuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }

           });

           alertdialogbuilder.create();
           alertdialogbuilder.show();
     }
	
	   private void mlsmlnoAlert() {
           AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
           alertdialogbuilder.setMessage("Miles And Smiles No 9 Karakter Olmalıdır.");
           alertdialogbuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                  }

           });

           alertdialogbuilder.create();
           alertdialogbuilder.show();
     }

	   /**
	    * Loads the slot named by Secim into the fields and widgets. A missing key falls back to
	    * the field's current value, which is null for the name fields and "Bay" for gender.
	    */
	   public void favoriKisiSecimiGosterimi(){
		   cinsiyet = favoriListKayit.getString("Cinsiyet"+Favorilist.Secim, cinsiyet);
		   System.out.println("cinsiyet: " + cinsiyet);
		   ad = favoriListKayit.getString("AdFavori" + Favorilist.Secim, ad);
		   soyad = favoriListKayit.getString("SoyadFavori" + Favorilist.Secim, soyad);
		   tcno = favoriListKayit.getString("TcNo" + Favorilist.Secim, tcno);
		   eposta = favoriListKayit.getString("Email", eposta);
		   ceptel = favoriListKayit.getString("CepTel", ceptel);
		   
		   ad_verisiEdit.setText(ad);
		   soyad_verisiEdit.setText(soyad);
		   tcno_verisiEdit.setText(tcno);
		   eposta_verisiEdit.setText(eposta);
		   ceptel_verisiEdit.setText(ceptel);
		   
		   // The comparison ignores case, so "bay" also selects item 0; any other stored value
		   // selects item 1.
		   if (cinsiyet.equalsIgnoreCase("Bay"))
   			cinsiyetspinner.setSelection(0);
   		else
   			cinsiyetspinner.setSelection(1);
	   }
}
