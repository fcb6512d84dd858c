package com.melletor.kent;

import java.util.Locale;

/**
 * Test helper: starts the firm's service stand-in (stubs/service) once per JVM and sets the
 * Turkish locale that the screens assume.
 */
public class Servis {
	public static void baslat() {
		Locale.setDefault(new Locale("tr", "TR"));
		stubservice.StubService.ensureRunning();
	}
}
