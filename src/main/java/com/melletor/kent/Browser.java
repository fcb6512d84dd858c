/*
 * Shows the firm's web site in a WebView with JavaScript, zoom and wide viewport on and caching
 * off, keeps links inside the view, and asks for confirmation before closing on Back.
 */
package com.melletor.kent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Browser extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webb);

		String URL = getResources().getString(R.string.FirmaURL);

		// Drops the last 12 characters of the FirmaURL resource; a value shorter than 12
		// characters throws here.
		URL = URL.substring(0, URL.length() - 12);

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

		productContent.loadUrl(URL);

		productContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);

		productContent.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});

		productContent.loadUrl(URL);

		// This client replaces the earlier one; returning false lets the WebView load each link
		// itself rather than handing it to another app.
		productContent.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			public void onPageFinished(WebView view, String url) {
			}
		});

	}

	/**
	 * Back opens a confirm dialog; the later setPositiveButton replaces "Ok", so "Evet" finishes
	 * the activity and "Hayır" only closes the dialog. Every key returns false without calling
	 * super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder adb = new AlertDialog.Builder(Browser.this);
			adb.setTitle("Uygulamadan çıkmak istiyormusunuz ?");
			adb.setPositiveButton("Ok", null);

			adb.setNegativeButton("Hayır",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}

					});

			adb.setPositiveButton("Evet",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Browser.this.finish();
						}
					});

			adb.show();
		}
		return false;
	}
}
