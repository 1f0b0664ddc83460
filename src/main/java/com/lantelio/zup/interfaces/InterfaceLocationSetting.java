package com.lantelio.zup.interfaces;

/**
 * Defines an interface which represents location setting info.
 */
public interface InterfaceLocationSetting {

	/**
	 * onGPS carries a success flag; changeLocationSetting carries no data.
	 */
	void onGPS(boolean success);
	void changeLocationSetting();
}
