/*
 * Callback through which a search reports the single object it produced.
 */
package com.lantelio.zup.interfaces;

import com.lantelio.zup.models.ZVObject;

public interface InterfaceSearchBase {
	void searchResult(ZVObject object);
}
