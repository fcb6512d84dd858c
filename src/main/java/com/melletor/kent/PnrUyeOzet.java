package com.melletor.kent;

import android.app.Activity;

// SKELETON: to be written (issue 6)
public class PnrUyeOzet extends Activity {
}
