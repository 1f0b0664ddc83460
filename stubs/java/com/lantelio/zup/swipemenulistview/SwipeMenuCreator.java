// Stand-in for SwipeMenuListView's SwipeMenuCreator (library not served): fills each row's menu.
package com.lantelio.zup.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
