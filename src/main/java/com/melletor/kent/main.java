/*
 * Acts as the launch screen: it shows a GameView, then checks for a connected network. Without a
 * network it shows an alert and goes no further. With one, a background thread posts a
 * firm-parameter request and picks the next screen's intent action from the reply. Back on the UI
 * thread it requests two logo images, starts that screen and finishes itself.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class main extends Activity {
	
	ConnectivityManager connectivity = null;
	GameView gm ;
	public static long LongD=0;
	
	/**
	 * Returns true only when an active network exists and reports itself connected; with no active
	 * network, getActiveNetworkInfo gives null and the result is false.
	 */
	public boolean isConn() 
	{
	    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (conMgr.getActiveNetworkInfo() != null
	    && conMgr.getActiveNetworkInfo().isConnected())
	    {
	        return true;
	    }
	    return false;
	}
	
  /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gm = new GameView(this);
        setContentView(gm);
       
		//Kullanıcı bağlı mı?
       if(isConn()==false)
       {
    	   
	    	  AlertDialog.Builder adb= new AlertDialog.Builder(main.this);
	    	  adb.setTitle("Bağlantı Sağlanamadı.");
	    	  adb.setMessage("Lütfen İnternet Bağlantınızı \nKontrol Ediniz.");
	    	  adb.setPositiveButton("Ok", null);
	    	  adb.show();
       }
    	   
       else
       {
    	   // The firm's parameters are fetched off the main thread; the next screen opens on it.
    	   new Thread(new Runnable() { public void run() {
	    	   Intent i ;
	   		    String PostFirma = postData.postdata(getResources().getString(R.string.FirmaURL),"<FirmaParametre></FirmaParametre>");
	   		    // This is a plain substring test, so any reply without exactly this tag text,
	   		    // including an empty reply, leads to the BROWSER action.
	   		    if(PostFirma.contains("<AndroidNativeMi>1</AndroidNativeMi>"))
	   		 	   i = new Intent("com.melletor.kent.ARA");
	   		     else
	   		    	i = new Intent("com.melletor.kent.BROWSER");
        
	    	   runOnUiThread(new Runnable() { public void run() {
		    	   ImageView imv2 = new ImageView(main.this);
		           // Each logo URL is FirmaLogoURL followed by Ara.FirmaNo and a fixed suffix,
		           // b2.jpg here and b1.jpg below; neither ImageView is added to a layout.
		           Picasso.with(main.this).load(getResources().getString(R.string.FirmaLogoURL)+Ara.FirmaNo+"b2.jpg").into(imv2);
		           ImageView imv = new ImageView(main.this);
		           Picasso.with(main.this).load(getResources().getString(R.string.FirmaLogoURL)+Ara.FirmaNo+"b1.jpg" ).into(imv);
		    	   startActivityForResult(i,1);
		           // After finish() this screen leaves the back stack, so Back from the started
		           // screen does not return here.
		           finish();   
	    	   } });
    	   } }).start();
       }
           
        
    }

	// Shows a loading dialog while the background work runs
	public class arkaPlanIsleri extends AsyncTask<Void, Void, Void>{

		/**
		 * The dialog is built with main.this when the task is constructed, so the task must be
		 * created from a live main instance.
		 */
		private ProgressDialog dialog = new ProgressDialog(main.this);

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground returns, closing the dialog opened in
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
			return null;
		}
	}
  
}
