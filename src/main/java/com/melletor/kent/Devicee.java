package com.melletor.kent;

/**
 * One device row for CustomAdapterView: id, type (0 and 1 show the icon), name and address.
 */
public class Devicee {
	private int deviceID;
	private int deviceType;
	private String deviceName;
	private String deviceAddress;

	public Devicee(int deviceID, int deviceType, String deviceName, String deviceAddress) {
		this.deviceID = deviceID;
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.deviceAddress = deviceAddress;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}
}
