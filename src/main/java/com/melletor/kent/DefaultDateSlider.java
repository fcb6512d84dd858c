package com.melletor.kent;

import java.util.Calendar;

import android.content.Context;

// SKELETON: to be written (issue 4)
public class DefaultDateSlider extends DateSlider {
	public DefaultDateSlider(Context context, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context, l, initialTime, minTime, maxTime);
	}
}
