package com.lantelio.zup.interfaces;

import com.lantelio.zup.models.ZVInterestsCellData;

/**
 * Defines an interface which represents interest selection events.
 */
public interface InterfaceFilterInterests {

	/**
	 * One callback per direction, each given the affected cell's data.
	 */
	void selectInterest(ZVInterestsCellData celldata);
	void deselectInterest(ZVInterestsCellData celldata);
}
