package com.melletor.kent;

import java.util.Calendar;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be written (issue 4)
public class DateSlider extends Dialog {
	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	public DateSlider(Context context, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context);
	}
}
