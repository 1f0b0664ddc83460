/*
 * An abstract Fragment that requires each subclass to handle the back press itself.
 */
package com.lantelio.zup.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment{
	public abstract void onBackPressed();
}
