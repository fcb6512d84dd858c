/*
 * Shows a fixed web page inside a WebView under a firm banner, with the shared bottom menu and a
 * back button that closes the screen. onCreate wires the menu first, then sizes the banner and
 * loads the firm's b2 image into it, adds a ListView to mailLayout, and sets up the WebView like
 * Browser does: JavaScript, zoom, wide viewport, no cache, and links kept inside the view. Any key
 * press closes the activity.
 */
package com.melletor.kent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BrowserKurallar extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browseruye);

		// Alt Menu-------------------------------------------

		AltMenu();

		// ---------------------------------------------------


		final LinearLayout bannerImage = (LinearLayout) findViewById(R.id.imageBanner);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// Banner height is a quarter of the screen width, so 720 px wide gives 180 px.
		bannerImage.setLayoutParams(new LinearLayout.LayoutParams(wm.getDefaultDisplay()
				.getWidth(), wm.getDefaultDisplay().getWidth() / 4));

		final ImageView imv = new ImageView(this);

		// Loaded into a detached ImageView; only a successful load becomes the banner background.
		Picasso.with(BrowserKurallar.this)
				.load(getResources().getString(R.string.FirmaLogoURL) + Ara.FirmaNo + "b2.jpg").into(imv, new Callback.EmptyCallback() {
					@Override public void onSuccess() {
						bannerImage.setBackground(imv.getDrawable());
					}
				});

		// No adapter is set, so the list stays empty; it fills mailLayout, centered, with no
		// dividers.
		ListView listView = new ListView(this);

		listView.setDividerHeight(0);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		params.gravity = Gravity.CENTER;

		listView.setLayoutParams(params);

		LinearLayout dynamic_linlay = (LinearLayout) findViewById(R.id.mailLayout);
		dynamic_linlay.addView(listView);

		Button geri = (Button) findViewById(R.id.SatisEkranButton);

		geri.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();

			}

		});

		// The address is fixed here rather than read from the FirmaURL resource as in Browser.
		String URL = "https://eticket.vendor.example/firms_24/Sigorta/SigortaPolice.aspx";

		final WebView productContent = (WebView) findViewById(R.id.webView1);

		WebSettings settings = productContent.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);

		productContent.setWebChromeClient(new WebChromeClient());

		productContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		productContent.getSettings().setJavaScriptEnabled(true);

		productContent.clearCache(true);
		productContent.clearHistory();

		productContent.getSettings().setSupportZoom(true);

		productContent.getSettings().setBuiltInZoomControls(true);

		productContent.getSettings().setLoadWithOverviewMode(true);
		productContent.getSettings().setUseWideViewPort(true);

		// The settings above are in place before this first load; the later client keeps each link
		// inside this view.
		productContent.loadUrl(URL);

		productContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);

		productContent.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});

		productContent.loadUrl(URL);

		productContent.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			public void onPageFinished(WebView view, String url) {
			}
		});

		// ------------------------------------------------------------------

	}

	/**
	 * Any key, not only Back, closes the screen; returning false reports the key as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		finish();

		return false;
	}

	/**
	 * Same menu as in BiletSayfa but without the progress dialog; the member-login button is
	 * removed when Ara.UyelikAktif is "0", and the bilet button opens BILETSAYFA.
	 */
	public void AltMenu() {

		Button button = (Button) findViewById(R.id.button1);
		Button bilet = (Button) findViewById(R.id.button2);
		Button uyeGirisButton = (Button) findViewById(R.id.button3);
		Button dahaFazlaButton = (Button) findViewById(R.id.button4);

		if (Ara.UyelikAktif.equals("0")) {

			uyeGirisButton.setVisibility(View.GONE);

		}

		uyeGirisButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Üyelik-j
				Intent UyeSayfa = new Intent("com.melletor.kent.UYELIKSAYFA");

				Bundle SatisIslem = new Bundle();
				SatisIslem.putString("GirisIslem", "Giris");

				UyeSayfa.putExtras(SatisIslem);
				startActivity(UyeSayfa);

			}
		});

		dahaFazlaButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent DahaFazlaSayfa = new Intent("com.melletor.kent.DAHAFAZLA");

				startActivity(DahaFazlaSayfa);

			}
		});

		bilet.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent Biletlerim = new Intent("com.melletor.kent.BILETSAYFA");

				startActivity(Biletlerim);

			}
		});

	}
}
