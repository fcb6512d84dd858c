/*
 * Declares what a time display offers: its text, start and end times, an out-of-bounds flag, and
 * filling its values from a TimeObject or another view.
 */
package com.melletor.kent.timeview;

import com.melletor.kent.TimeObject;

public interface TimeView {
	public String getTimeText();
	public boolean isOutOfBounds();
	public void setOutOfBounds(boolean outOfBound);
	public void setVals(TimeObject timeObject);
	public void setVals(TimeView anotherTimeView);
	public long getEndTime();
	public long getStartTime();
}
