package com.melletor.kent;

/**
 * One span of time shown by a TimeView: its text and the first and last millisecond it covers.
 */
public class TimeObject {
	public final CharSequence text;
	public final long startTime;
	public final long endTime;

	public TimeObject(CharSequence text, long startTime, long endTime) {
		this.text = text;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
