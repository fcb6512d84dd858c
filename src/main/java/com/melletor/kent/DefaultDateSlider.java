package com.melletor.kent;

import java.util.Calendar;

import android.content.Context;

/**
 * The date slider as Ara and SeferSayfa open it: day, month and year between minTime and maxTime.
 */
public class DefaultDateSlider extends DateSlider {
	public DefaultDateSlider(Context context, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context, l, initialTime, minTime, maxTime);
	}
}
