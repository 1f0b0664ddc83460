/*
 * Callback through which a location search reports the city that was picked.
 */
package com.lantelio.zup.interfaces;

import com.lantelio.zup.models.ZVCity;

public interface InterfaceSearchLocation {
	void searchLocationSelected(ZVCity city);
}
