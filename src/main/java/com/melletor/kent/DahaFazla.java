/*
 * Shows a secondary menu screen, but only when a network connection is present. The screen has a
 * company banner loaded with Picasso, a bottom bar of navigation buttons and a one-row list whose
 * row holds the call-centre, web-page and text-page entries. Company settings come from static
 * fields of Ara (FirmaNo, MusteriUrl, FirmaMenu, UyelikAktif). The call-centre entry posts the
 * company number to MusteriUrl on a worker thread, then on the main thread parses the XML reply
 * into cagriMerkezi and dials it.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DahaFazla extends Activity {

	/**
	 * Only text[0] is ever reached, because CustomListAdapter.getCount reports a single row.
	 */
	String[] text = { "One", "Two", "Three", "Four", "Five", "Six", "Seven",
			"Eight", "Nine", "Ten" };

	int[] image = { R.drawable.koltukyesil, R.drawable.koltukpembe,
			R.drawable.koltukmavi, R.drawable.koltukgri,
			R.drawable.koltuksecilibay, R.drawable.koltuksecilibayan,
			R.drawable.koridor, R.drawable.checkdolu, R.drawable.ka,
			R.drawable.pi, R.drawable.ma, R.drawable.sa };
	/**
	 * Written by the worker thread in the call-centre handler and then read inside runOnUiThread,
	 * so the parse always sees the reply of that post.
	 */
	String veri = "";
	/**
	 * Filled by cagriMerkeziOku; an empty value stops call() from being reached.
	 */
	String cagriMerkezi = "";
	android.widget.ListView listView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dahafazla);
		// When offline, only the alert is shown and the rest of onCreate is skipped, so the menu
		// bar, back button and list stay unwired.
		if (isConn() == false) {
			AlertDialog.Builder adb = new AlertDialog.Builder(
					DahaFazla.this);
			adb.setTitle("Bağlantı Sağlanamadı.");
			adb.setMessage("Lütfen İnternet Bağlantınızı \nKontrol Ediniz.  ");
			adb.setPositiveButton("Ok", null);
			adb.show();

		} else {
		AltMenu();
		final LinearLayout bannerImage = (LinearLayout) findViewById(R.id.imageBanner);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		// The banner is full display width and a quarter as tall, e.g. 1080 pixels wide gives 1080
		// by 270.
		bannerImage.setLayoutParams(new LinearLayout.LayoutParams(wm.getDefaultDisplay().getWidth(),wm.getDefaultDisplay().getWidth()/4));
		final ImageView imv=new ImageView(this);
		// The image is loaded into an ImageView that is never attached to the screen, and on
		// success its drawable becomes the banner background; on failure the empty callback leaves
		// the banner as it was.
		Picasso.with(this).load(getResources().getString(R.string.FirmaLogoURL)+Ara.FirmaNo+"b2.jpg").into(imv, new Callback.EmptyCallback() {
			@Override public void onSuccess() {
				bannerImage.setBackground(imv.getDrawable());
			}
		});
		Button geri = (Button) findViewById(R.id.geriButton);
		geri.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The list is created in code and appended to mailLayout, with dividers hidden so the
		// single row shows no line.
		listView2 = new android.widget.ListView(this);
		listView2.setDividerHeight(0);

		listView2.setAdapter(new CustomListAdapter(this, text));
		LinearLayout view = (LinearLayout) findViewById(R.id.mailLayout);
		view.addView(listView2);
		}

	}

	/**
	 * Returns true only when there is active network info and it reports connected; no active
	 * network gives false.
	 */
	public boolean isConn() {
		 ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected()) {

		      return true;
		    }

		    return false;

	}

	/**
	 * Wires the shared bottom bar; each handler starts a fresh arkaPlanIsleri before launching its
	 * screen, since an AsyncTask instance can be executed only once.
	 */
	public void AltMenu() {
		Button araButton = (Button) findViewById(R.id.button1);
		Button bilet = (Button) findViewById(R.id.button2);
		Button uyeGirisButton = (Button) findViewById(R.id.button3);
		Button dahaFazlaButton = (Button) findViewById(R.id.button4);
		// A UyelikAktif value of "0" removes the member button from the layout entirely.
		if(Ara.UyelikAktif.equals("0")){
			uyeGirisButton.setVisibility(View.GONE);
		}

		
		araButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new arkaPlanIsleri().execute();
				Intent intent = new Intent();
				intent.setClass(DahaFazla.this, Ara.class);
				startActivity(intent);
			}
		});
		bilet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new arkaPlanIsleri().execute();
				// Screens are opened by custom action strings, so the manifest must map each
				// action to an activity.
				Intent Biletlerim = new Intent("com.melletor.kent.BILETSAYFA");
				startActivity(Biletlerim);
			}
		});
		uyeGirisButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new arkaPlanIsleri().execute();
				Intent UyeSayfa = new Intent("com.melletor.kent.UYELIKSAYFA");
				Bundle SatisIslem = new Bundle();
				// The member screen reads "GirisIslem" to know it was opened for login.
				SatisIslem.putString("GirisIslem", "Giris");
				UyeSayfa.putExtras(SatisIslem);
				startActivity(UyeSayfa);
			}
		});
	}
	
	/**
	 * Dials cagriMerkezi directly with ACTION_CALL; if no activity handles the tel: URI, the error
	 * is logged and the screen stays open.
	 */
	private void call() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + cagriMerkezi));
            startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            Log.e("helloandroid dialing example", "Call failed", activityException);
        }
    }

    /**
     * Reads the first Telefon of every Table, so the last Table wins. Spaces are removed, and if
     * characters 4 to 6 are "444", the first four are dropped. For example, "0212 444 12 34"
     * becomes "02124441234" and then "4441234". Any exception, including a number shorter than 7
     * characters, shows "hata" and empties cagriMerkezi, so nothing is dialled.
     */
    private void cagriMerkeziOku(String postedData) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(postedData));
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("Table");
         
                for (int k = 0; k < nodes.getLength(); k++) {
                    Element fstElmnt = (Element) nodes.item(k);
                    Element line = (Element) fstElmnt.getElementsByTagName(
                            "Telefon").item(0);
                    cagriMerkezi = getCharacterDataFromElement(line);
                     cagriMerkezi= cagriMerkezi.replace(" ", "");
                     // keep only the "444..." part of call center numbers
                     if (cagriMerkezi.substring(4, 7).equals("444")) {
                    	 cagriMerkezi = cagriMerkezi.substring(4,
								cagriMerkezi.length());
                       }
                }

        } catch (Exception e) {
            cagriMerkezi = "";
            AlertDialog.Builder adb = new AlertDialog.Builder(DahaFazla.this);
            adb.setMessage("hata");
            adb.setPositiveButton("Ok", null);
            adb.show();
        }

    }

    /**
     * Returns the text of the first child when it is character data (text or CDATA), otherwise
     * "?". An element with no children also gives "?", which in cagriMerkeziOku is one character
     * long, so substring(4, 7) throws and the error alert appears. A null element throws
     * NullPointerException, which that caller's catch also turns into the alert.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        String data;
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            data = cd.getData();
        } else {
            data = "?";
        }
        return data;
    }
	/**
	 * Serves one row holding every menu entry; the titles array is kept only for getItem.
	 */
	public class CustomListAdapter extends BaseAdapter {
		private String[] list;

		public CustomListAdapter(Context context, String[] titles) {
			list = titles;
		}

		@Override
		public int getCount() {
			// Always a single row, so getView is called only for position 0.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			// A new row is inflated on each call and convertView is ignored, so the listeners are
			// attached again to the fresh views.
			row = getLayoutInflater().inflate(R.layout.dahafazlalist, null);
    		Bundle TextTipBundle = new Bundle();
    		
    		// One intent and one bundle are shared by the three text-page entries; each click
    		// overwrites the "TextTip" key and copies the bundle into the intent before starting
    		// it.
    		final Intent intent = new Intent("com.melletor.kent.KOSULLAR");
    		LinearLayout CagriMerkeziAraButton=(LinearLayout) row.findViewById(R.id.CagriMerkeziButton);
    		LinearLayout MusteriHizletleriButton=(LinearLayout) row.findViewById(R.id.MusteriHizletleriButton);
    		LinearLayout SeferlerimizButton=(LinearLayout) row.findViewById(R.id.SeferlerimButton);
    		LinearLayout OtobuslerimizButton=(LinearLayout) row.findViewById(R.id.OtobuslerimizButton);
    		LinearLayout SorularButton=(LinearLayout) row.findViewById(R.id.SorularButton);
    		LinearLayout GizlilikButton=(LinearLayout) row.findViewById(R.id.GizlilikButton);
    		LinearLayout KayitliYolcuButton=(LinearLayout) row.findViewById(R.id.KayitliYolcuButton);
    		LinearLayout HakkindaButton=(LinearLayout) row.findViewById(R.id.HakkindaButton);
    		LinearLayout SartlarButton=(LinearLayout) row.findViewById(R.id.SartlarButton);
  		// FirmaMenu is matched as a substring, so a value such as "124" shows both Seferler and
  		// Otobusler, while "13" hides both.
  		if(!Ara.FirmaMenu.contains("2"))
    		SeferlerimizButton.setVisibility(View.GONE);
  		if(!Ara.FirmaMenu.contains("4"))
    		OtobuslerimizButton.setVisibility(View.GONE);
    		

			CagriMerkeziAraButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder adb = new AlertDialog.Builder(
							DahaFazla.this);
					adb.setTitle("Arama İsteği");
					adb.setMessage("Çağrı Merkezini Aramak İstiyomusunuz ?");
					adb.setPositiveButton("Ok",null);
					adb.setNegativeButton("Hayır",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
					// This replaces the earlier "Ok" positive button. It posts the company number on a
					// thread, then on the main thread parses the reply into cagriMerkezi and dials only
					// when a number was read.
					adb.setPositiveButton("Evet",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									new Thread(new Runnable() {
										public void run() {
											veri = postData.postdata(Ara.MusteriUrl,
													"<Firmalar><FirmaNo>" + Ara.FirmaNo + "</FirmaNo></Firmalar>");
											runOnUiThread(new Runnable() {
												public void run() {
													cagriMerkeziOku(veri);
													if (!cagriMerkezi.equals(""))
														call();
												}
											});
										}
									}).start();
								}
							});
					adb.show(); 

					

				}
			});
			

			MusteriHizletleriButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// The last 12 characters of MusteriUrl are dropped and a page name is
					// appended, e.g. for a 40-character URL the first 28 characters are kept. A
					// MusteriUrl shorter than 12 characters makes substring throw.
					Uri link =  Uri.parse(Ara.MusteriUrl.substring(0, Ara.MusteriUrl.length()-12)+"MusteriHizmetleri.aspx");
					Intent OpenBrowser = new Intent(Intent.ACTION_VIEW, link);
					startActivity(OpenBrowser);

				}
			});
			
			SeferlerimizButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri link =  Uri.parse(Ara.MusteriUrl.substring(0, Ara.MusteriUrl.length()-12)+"Seferler.aspx");
					Intent OpenBrowser = new Intent(Intent.ACTION_VIEW, link);
					startActivity(OpenBrowser);

				}
			});
			
			OtobuslerimizButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri link =  Uri.parse(Ara.MusteriUrl.substring(0, Ara.MusteriUrl.length()-12)+"Otobusler.aspx");
					Intent OpenBrowser = new Intent(Intent.ACTION_VIEW, link);
					startActivity(OpenBrowser);

				}
			});
			SorularButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri link =  Uri.parse(Ara.MusteriUrl.substring(0, Ara.MusteriUrl.length()-12)+"SSS.aspx");
					Intent OpenBrowser = new Intent(Intent.ACTION_VIEW, link);
					startActivity(OpenBrowser);

				}
			});
			 // This entry opens a screen by action string and uses its own intent, not the shared
			 // one.
			 KayitliYolcuButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                                Intent intent = new Intent("com.melletor.kent.FAVORILIST");
	                                startActivity(intent);
	                }
	        });
			 GizlilikButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						TextTipBundle.putString("TextTip", "Gizlilik");
						intent.putExtras(TextTipBundle);
						startActivity(intent);
					}
				});
			 HakkindaButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						TextTipBundle.putString("TextTip", "Hakkinda");
						intent.putExtras(TextTipBundle);
						startActivity(intent);
					}
				});
				 SartlarButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							TextTipBundle.putString("TextTip", "Sartlar");
							intent.putExtras(TextTipBundle);
							startActivity(intent);
						}
					});
			return row;
		}

	}
	/**
	 * Shows a "Yükleniyor..." progress dialog before an empty background step and dismisses it
	 * afterwards, so the dialog appears only briefly while the next screen starts.
	 */
	public class arkaPlanIsleri extends AsyncTask<Void, Void, Void> {

		/**
		 * Created with the task, so each new arkaPlanIsleri owns its own dialog bound to this
		 * activity.
		 */
		private ProgressDialog dialog = new ProgressDialog(DahaFazla.this);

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
}
