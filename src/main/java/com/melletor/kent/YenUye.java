package com.melletor.kent;

import android.app.Activity;

// SKELETON: to be written (issue 7)
public class YenUye extends Activity {
}
