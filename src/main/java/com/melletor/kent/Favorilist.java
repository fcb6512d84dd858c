/*
 * Lists up to four saved favourite passengers from the preferences file shared with FavoriDetay.
 * It passes the chosen slot to that screen through the static Secim and yeniKisi fields. onCreate
 * reads the names stored under "AdiFavori1" to "AdiFavori4" and shows one button for each non-null
 * name. It also sets Secim to the stored "Id" count so the add button can pick the next slot.
 * Every button path finishes this activity, so the list is built again when it is reopened.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class Favorilist extends Activity {
    
	SharedPreferences islemKayit;
    String ad1;
	String ad2;
	String ad3;
	String ad4;
	/**
	 * Read by FavoriDetay: true means add a new slot, false means edit the slot in Secim.
	 */
	public static boolean yeniKisi = false;
	/**
	 * Slot number as a string; "0" means no slot is selected. FavoriDetay parses it and resets it
	 * after saving.
	 */
	public static String Secim ="0";

	@Override
	protected void onStart() {
		super.onStart();
	}
	  
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorilerim);
        
        ImageView bannerImage = (ImageView) findViewById(R.id.imageBanner); 
        Picasso.with(this)
        .load(getResources().getString(R.string.FirmaLogoURL)+Ara.FirmaNo+"b1.jpg")
        .resize(1080, 256)
        .into(bannerImage);  
		
		islemKayit = getSharedPreferences(this.getApplicationInfo().packageName, MODE_PRIVATE);
		islemKayit.edit();
		verileriOku();
		// Secim starts as the stored count, e.g. "Id" 2 gives "2", so the add button can derive
		// slot "3" from it.
		Secim = ""+(islemKayit.getInt("Id", 0));
		
		Button hepsiniSilButton= (Button)findViewById(R.id.hepsiniSilButton);
		// After confirmation, clears every key in the shared file, including "Id" and the contact
		// keys, then closes the list without reopening it.
		hepsiniSilButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(Favorilist.this);
        alertdialogbuilder.setMessage("Favori yolcuları silmek istediğinize eminmisiniz?");
        alertdialogbuilder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
            	   
                   SharedPreferences prefs = getSharedPreferences(getApplicationInfo().packageName, MODE_PRIVATE);
                   SharedPreferences.Editor editor = prefs.edit();
                   editor.clear();
                   editor.commit();
                   
       			CharSequence text = "Favori yolcular silindi.";
    		    int duration = Toast.LENGTH_LONG;
    		    Toast toast = Toast.makeText(Favorilist.this, text, duration);
    		    toast.show();
    		    finish();
               }
        });
        alertdialogbuilder.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                       
               }
        });

        alertdialogbuilder.show();				
			}
		});
		// With no slot 1 name there is nothing to delete, so the delete-all button is hidden.
		if (ad1 != null) {
			((LinearLayout) findViewById(R.id.lineerfavorlistesi)).setBackgroundResource(R.drawable.input_bg);
			Button profilyolcu = (Button) findViewById(R.id.profilyolcuButton);
			profilyolcu.setText(ad1);
			profilyolcu.setVisibility(View.VISIBLE);
			profilyolcu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Edit mode for slot 1; the slot 2 to 4 buttons below differ only in the Secim
					// value they set.
					yeniKisi=false;
					Secim="1";
					startActivity(new Intent("com.melletor.kent.FAVORIDETAY"));
					finish();
				}
			});
		} else {
			hepsiniSilButton.setVisibility(View.GONE);
		}
		
		if (ad2 != null) {
			((LinearLayout) findViewById(R.id.lineerfavorlistesi2)).setBackgroundResource(R.drawable.input_bg);
			Button yolcu2button = (Button) findViewById(R.id.yolcu2Button);
			yolcu2button.setText(ad2);
			yolcu2button.setVisibility(View.VISIBLE);
			yolcu2button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					yeniKisi=false;
					Secim="2";
					startActivity(new Intent("com.melletor.kent.FAVORIDETAY"));
					finish();
				}
			});
		} 

		if (ad3 != null) {
			((LinearLayout) findViewById(R.id.lineerfavorlistesi3)).setBackgroundResource(R.drawable.input_bg);
			Button yolcu3button = (Button) findViewById(R.id.yolcu3Button);
			yolcu3button.setText(ad3);
			yolcu3button.setVisibility(View.VISIBLE);
			yolcu3button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					yeniKisi=false;
					Secim="3";
					startActivity(new Intent("com.melletor.kent.FAVORIDETAY"));
					finish();
				}
			});
		} 

		if (ad4 != null) {
			((LinearLayout) findViewById(R.id.lineerfavorlistesi4)).setBackgroundResource(R.drawable.input_bg);
			Button yolcu4button = (Button) findViewById(R.id.yolcu4Button);
			yolcu4button.setText(ad4);
			yolcu4button.setVisibility(View.VISIBLE);
			yolcu4button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					yeniKisi=false;
					Secim="4";
					startActivity(new Intent("com.melletor.kent.FAVORIDETAY"));
					finish();
				}
			});
		}
		
		final Button yeniKisiButton = (Button) findViewById(R.id.yenikisiekle1);
        // The layout has four slots, so adding is hidden once slot 4 holds a name.
        if (ad4 != null) {
        	yeniKisiButton.setVisibility(View.GONE);
        } 

		yeniKisiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
					yeniKisi=true;
					// Next slot is count plus one: "Id" 0 gives "1", which also makes the detail
					// screen show the contact rows.
					Secim = ""+(Integer.parseInt(Secim)+1);
					startActivity(new Intent("com.melletor.kent.FAVORIDETAY"));
					finish();
			}
		});
	}
	
	/**
	 * A missing key returns the field's current value, which is null on first use, so the button
	 * for that slot stays hidden.
	 */
	public void verileriOku(){
		ad1 = islemKayit.getString("AdiFavori1", ad1);
        ad2 = islemKayit.getString("AdiFavori2", ad2);
        ad3 = islemKayit.getString("AdiFavori3", ad3);
        ad4 = islemKayit.getString("AdiFavori4", ad4);
	}
	
}
