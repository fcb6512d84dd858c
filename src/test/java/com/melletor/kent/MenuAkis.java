package com.melletor.kent;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper for the More menu and favourites: follows the screens' intents as Android would. */
class MenuAkis {
	/** The activity class that the manifest resolves the intent to. */
	static String hedef(Intent i) {
		ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
		assertNotNull("nothing handles " + i, r);
		return r.activityInfo.name;
	}

	/** Starts the activity that a started next, as the system would. */
	static <T extends Activity> T sonraki(Activity a) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", i);
		@SuppressWarnings("unchecked")
		Class<T> c = (Class<T>) Class.forName(hedef(i));
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void bekle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts Ara as the app does, so Ara's statics come from the firm's FirmaParametre. */
	static void ara() throws Exception {
		Ara.FirmaMenu = ""; // so the wait below sees Ara read it again
		Robolectric.buildActivity(Ara.class).setup();
		for (int i = 0; i < 50 && Ara.FirmaMenu.isEmpty(); i++) {
			Thread.sleep(100);
			bekle();
		}
	}
}
