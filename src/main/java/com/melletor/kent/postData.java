package com.melletor.kent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts one XML request to the firm's service (every screen uses it).
 */
public class postData {

	/**
	 * Posts DATA_1 as text/xml to ALICI_URL and returns the body, each line ended by the system
	 * line separator. Any failure returns "a", which then fails XML parsing.
	 */
	public static String postdata(String ALICI_URL, String DATA_1) {
		// Send data
		String messagem = "";
		try {
			String data = DATA_1;

			// Defined URL where to send data
			URL url = new URL(ALICI_URL);

			// Send POST data request

			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Content-type", "text/xml");
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn
					.getOutputStream());
			wr.write(data);
			wr.flush();

			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			String line;
			StringBuffer sb = new StringBuffer();
			String NL = System.getProperty("line.separator");
			while ((line = rd.readLine()) != null) {
				sb.append(line + NL);
				System.out.println("data post edildi");

			}
			messagem = sb.toString();

			wr.close();
			rd.close();
		} catch (Exception e) {
			messagem = "a";
		}
		return messagem;
	}
}
