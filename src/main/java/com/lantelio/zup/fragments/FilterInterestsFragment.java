/*
 * Inflates the filter-interests layout and exposes its list view through a public field for the
 * host to fill.
 */
package com.lantelio.zup.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantelio.zup.R;

public class FilterInterestsFragment extends Fragment {

	/**
	 * Null until onCreateView has run.
	 */
	public ListView mFilterInterestsListView;
	public FilterInterestsFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_filter_interests, container, false);
		mFilterInterestsListView = (ListView) rootView.findViewById(R.id.filterInterestsListView);
		return rootView;
	}
	
	
}
