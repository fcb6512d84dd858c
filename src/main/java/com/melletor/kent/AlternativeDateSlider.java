package com.melletor.kent;

import java.util.Calendar;

import android.content.Context;

/**
 * The date slider as FavoriDetay opens it; a null minTime or maxTime leaves that side open.
 */
public class AlternativeDateSlider extends DateSlider {
	public AlternativeDateSlider(Context context, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context, l, initialTime, minTime, maxTime);
	}
}
