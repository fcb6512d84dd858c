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
		Intent i = Akis.sonraki(a);
		@SuppressWarnings("unchecked")
		Class<T> c = (Class<T>) Class.forName(hedef(i));
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void bekle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
