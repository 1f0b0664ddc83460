package com.lantelio.zup.interfaces;

/**
 * Defines an interface which represents results data.
 */
public interface InterfaceFileDownloader {

	/**
	 * Success passes the media file as a string; failure passes nothing.
	 */
	void requestFileSuccess(String mediaFile);
	void requestFileFailure();
}
