/*
 * A modal date picker built entirely in code. The constructor copies the bounds and clamps the
 * start date. onCreate builds three rows of three labels plus İptal and Tamam, and update repaints
 * every label from the shared time field. Each tap on a side label adds −1 or +1 to that row's
 * field, clamps, and calls update again, so time stays within minTime..maxTime. update uses
 * dateText and labels, which exist only after onCreate has run.
 */
package com.melletor.kent;

import java.util.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melletor.kent.timeview.TimeView;

/**
 * A dialog to choose a date. One row each for the day, the month and the year shows the previous,
 * the current and the next span; a tap on a neighbour moves the date there. A span that lies
 * wholly before minTime or after maxTime (either may be null: no bound) is out of bounds and can't
 * be chosen, and the date is kept within minTime..maxTime. Tamam hands the date to the listener.
 */
public class DateSlider extends Dialog {
	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	/**
	 * Row order: row 0 is the day, row 1 the month, row 2 the year; onCreate and update both index
	 * labels by this array.
	 */
	static final int[] FIELDS = { Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR };

	protected final OnDateSetListener onDateSetListener;
	/**
	 * The single date being edited; every click handler and update read and change it, and Tamam
	 * hands out a clone, so later changes by the listener don't reach this object.
	 */
	protected final Calendar time = Calendar.getInstance();
	protected final Calendar minTime;
	protected final Calendar maxTime;
	/** labels[row][0..2]: previous, current and next span of FIELDS[row] */
	final TimeLabel[][] labels = new TimeLabel[FIELDS.length][3];
	TextView dateText;

	public DateSlider(Context context, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context);
		onDateSetListener = l;
		// The bounds are cloned, so a later change to the caller's Calendar doesn't move the
		// limits; null leaves that side open.
		this.minTime = minTime == null ? null : (Calendar) minTime.clone();
		this.maxTime = maxTime == null ? null : (Calendar) maxTime.clone();
		// Only the instant is copied, so the caller's initialTime object is never touched.
		time.setTimeInMillis(initialTime.getTimeInMillis());
		// Clamped before the dialog is shown: an initialTime a week before minTime starts at
		// minTime itself.
		keepInBounds(time);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Tarih Seçiniz");
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		dateText = new TextView(context);
		dateText.setGravity(Gravity.CENTER);
		dateText.setPadding(0, 10, 0, 10);
		layout.addView(dateText);
		for (int row = 0; row < FIELDS.length; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int k = 0; k < 3; k++) {
				final TimeLabel label = new TimeLabel(context);
				final int field = FIELDS[row];
				// k = 0, 1, 2 maps to step −1, 0, +1, so the left label goes back one unit and the
				// right one forward; the centre label (step 0) gets no click listener.
				final int step = k - 1;
				if (step != 0) {
					label.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (!label.isOutOfBounds()) {
								// Calendar.add rolls over into larger fields: adding one month to
								// the 31st of January gives the last day of February.
								time.add(field, step);
								// A neighbour span can be only partly in range, so the new date
								// can still fall outside; clamping pulls it back to the bound.
								keepInBounds(time);
								update();
							}
						}
					});
				}
				labels[row][k] = label;
				// Width 0 with weight 1 splits each row into three equal columns whatever the text
				// lengths.
				line.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			layout.addView(line);
		}
		LinearLayout buttons = new LinearLayout(context);
		Button iptal = new Button(context);
		iptal.setText("İptal");
		iptal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		Button tamam = new Button(context);
		tamam.setText("Tamam");
		tamam.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener may be null; Tamam then just closes the dialog.
				if (onDateSetListener != null) {
					onDateSetListener.onDateSet(DateSlider.this, (Calendar) time.clone());
				}
				dismiss();
			}
		});
		buttons.addView(iptal, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(tamam, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);
		update();
	}

	/**
	 * The time of day counts too: with minTime at 14:00, a 09:00 date on the same day is moved up
	 * to 14:00.
	 */
	void keepInBounds(Calendar c) {
		if (minTime != null && c.before(minTime)) {
			c.setTimeInMillis(minTime.getTimeInMillis());
		}
		if (maxTime != null && c.after(maxTime)) {
			c.setTimeInMillis(maxTime.getTimeInMillis());
		}
	}

	/** The span of field that holds c, labelled for display. */
	TimeObject span(Calendar c, int field) {
		// start is cut to midnight, then to the 1st for month and year spans, then to January for
		// year spans; for the 15th of a month at 10:30, the month span runs from the 1st at 00:00
		// to one millisecond before the next month's 1st.
		Calendar start = (Calendar) c.clone();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		if (field != Calendar.DAY_OF_MONTH) {
			start.set(Calendar.DAY_OF_MONTH, 1);
		}
		if (field == Calendar.YEAR) {
			start.set(Calendar.MONTH, Calendar.JANUARY);
		}
		Calendar end = (Calendar) start.clone();
		// end is the start of the next span; the −1 below makes the range inclusive, so adjacent
		// spans never overlap.
		end.add(field, 1);
		String text;
		if (field == Calendar.DAY_OF_MONTH) {
			// %te is the unpadded day of the month and %ta the short weekday name, both in the
			// default locale.
			text = String.format("%te %ta", c, c);
		} else if (field == Calendar.MONTH) {
			text = String.format("%tB", c);
		} else {
			text = String.format("%tY", c);
		}
		return new TimeObject(text, start.getTimeInMillis(), end.getTimeInMillis() - 1);
	}

	void update() {
		for (int row = 0; row < FIELDS.length; row++) {
			for (int k = 0; k < 3; k++) {
				Calendar c = (Calendar) time.clone();
				c.add(FIELDS[row], k - 1);
				TimeLabel label = labels[row][k];
				label.setVals(span(c, FIELDS[row]));
				// A span is greyed only if it ends before minTime or starts after maxTime; a span
				// that overlaps a bound stays tappable, which is why clicks clamp afterwards.
				label.setOutOfBounds((minTime != null && label.getEndTime() < minTime.getTimeInMillis())
						|| (maxTime != null && label.getStartTime() > maxTime.getTimeInMillis()));
			}
		}
		dateText.setText(String.format("%te %tB %tY %tA", time, time, time, time));
	}

	/**
	 * One label of the slider: the text and span of a TimeObject, greyed out when out of bounds.
	 */
	public static class TimeLabel extends TextView implements TimeView {
		/**
		 * Set by setVals and compared with the bounds in update.
		 */
		private long startTime;
		private long endTime;
		private boolean outOfBounds;

		public TimeLabel(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setPadding(0, 15, 0, 15);
		}

		public String getTimeText() {
			return getText().toString();
		}

		public boolean isOutOfBounds() {
			return outOfBounds;
		}

		public void setOutOfBounds(boolean outOfBound) {
			outOfBounds = outOfBound;
			// The colour follows the flag, so the greyed look and the click check always agree.
			setTextColor(outOfBound ? Color.LTGRAY : Color.BLACK);
		}

		public void setVals(TimeObject timeObject) {
			setText(timeObject.text);
			startTime = timeObject.startTime;
			endTime = timeObject.endTime;
		}

		public void setVals(TimeView anotherTimeView) {
			setText(anotherTimeView.getTimeText());
			startTime = anotherTimeView.getStartTime();
			endTime = anotherTimeView.getEndTime();
			setOutOfBounds(anotherTimeView.isOutOfBounds());
		}

		public long getEndTime() {
			return endTime;
		}

		public long getStartTime() {
			return startTime;
		}
	}
}
