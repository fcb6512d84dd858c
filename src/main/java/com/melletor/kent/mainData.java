/*
 * Gives a fixed customer URL, reads the firm number from string resources, and maps the
 * transaction type names "Satis" and "Revervasyon" to the codes "0" and "1".
 */
package com.melletor.kent;

import android.app.Activity;

public class mainData extends Activity{

	 public String MusteriUrl()
	 {
		 return "http://eticket.company.example/firms_06/iphone.aspx?platform=android";
	 } 
	 
	 public String FirmaNo()
	{
		String FirmaNo = getResources().getString(R.string.FirmaNo);
		return FirmaNo;
	}

	 /**
	  * Any other input, including null, yields an empty string.
	  */
	 public static String islemTipi(String tip)
	 {
		 String s= "";
		 if("Satis".equals(tip))
			 s="0";
		 else if("Revervasyon".equals(tip))
			 s="1";
		 return s;
	 }
	
	
		/**
		 * Unlike islemTipi, an unmatched input is returned unchanged rather than as an empty
		 * string.
		 */
		public String islemTip(String tip)
		{ 
			 if("Satis".equals(tip))
				 tip="0";
			 if("Revervasyon".equals(tip))
				 tip="1"; 
			 return tip;
		}	
		
		public static String uyeBilgisi(String tip)
	    {
			 
			 String s= "";
			 if("Satis".equals(tip))
				 s="0";
             else if("Revervasyon".equals(tip))
			     s="1";
			 return s;
		}	 
}
