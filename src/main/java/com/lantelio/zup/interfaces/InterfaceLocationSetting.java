package com.lantelio.zup.interfaces;

/**
 * Defines an interface which represents location setting info.
 */
public interface InterfaceLocationSetting {

	/**
	 * onGPS carries the GPS switch's new state; changeLocationSetting carries no data.
	 */
	void onGPS(boolean isOn);
	void changeLocationSetting();
}
