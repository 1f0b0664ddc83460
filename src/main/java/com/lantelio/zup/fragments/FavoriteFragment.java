/*
 * Shows the user's favourite performers in a grid with section headers, loading them once in two
 * passes. The first loadData call shows an overlay and requests up to 100 favourites from
 * ZVDataManager. The callback marks the data loaded and calls loadData again to show the grid or
 * an empty panel. showFavorites splits the performers into music and sports sections before
 * binding the adapter, and tapping a cell opens the performer screen.
 */
package com.lantelio.zup.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.lantelio.zup.HomeActivity;
import com.lantelio.zup.PerformerActivity;
import com.lantelio.zup.R;
import com.lantelio.zup.adapter.FavoriteArrayAdapter;
import com.lantelio.zup.customs.TinderHUD;
import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVDataManager;
import com.lantelio.zup.models.ZVPerformer;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

public class FavoriteFragment extends BaseFragment {

	Context context;
	StickyGridHeadersGridView favoriteGridView;
	RelativeLayout emptyLayout;
	RelativeLayout containerLayout;
	
	boolean isLoaded = false;
	TinderHUD hud = null;
	CustomAsyncHttpRequest tasks = null;
	
	
	int selectedFavoriteIndex;
	/**
	 * Stays null if the request returns null, and loadData treats that like an empty list.
	 */
	ArrayList<ZVPerformer> favorites;
	FavoriteArrayAdapter arrayAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.favorite_frame, container, false);
		
		favoriteGridView = (StickyGridHeadersGridView) view.findViewById(R.id.favoriteGridView);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyLayout);
		containerLayout = (RelativeLayout) view.findViewById(R.id.containerLayout);
		
		favoriteGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if (arrayAdapter != null) {					
					Intent intent = new Intent(context, PerformerActivity.class);
					// The performer is passed through a static field on PerformerActivity, so it
					// is assigned before startActivity.
					PerformerActivity.performer = (ZVPerformer) arrayAdapter.getItem(position);
					context.startActivity(intent);
				}
			}
		});
		
		return view;
	} 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		((HomeActivity)getActivity()).setNavTitle(getResources().getString(R.string.favorite_tours));
	}
	
	@Override
	public void onDestroy() {
		
		// Cancels a favourites request still in flight and drops it when the fragment is
		// destroyed.
		if (tasks != null) {
			tasks.onCancel();
		}
		
		tasks = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
	}
	
	private void loadData() {
		// Second pass, reached from the request callback: hide the overlay, then show the grid or
		// the empty panel.
		if (isLoaded) {
			
			if (hud != null)
				hud.hidWithAnimate();
			
			if (favorites == null || favorites.size() == 0) {
				favoriteGridView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				favoriteGridView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				showFavorites();
			}
		} else {
			// First pass: the grid and the empty panel are both hidden, so only the overlay shows
			// while loading.
			favoriteGridView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			
			if (hud == null) {
				hud = new TinderHUD(context, containerLayout,R.drawable.avatar_profile);	
			}
			hud.showWithAnimate();
			
			tasks = ZVDataManager.sharedInstance().getFavoritesAtOffset(context, 0, 100, new InterfaceHttpRequest.HttpRequestListener() {
				
				@Override
				public void complete(ArrayList<?> resultArray) {
					isLoaded = true;
					
					if (resultArray != null) {
						favorites = (ArrayList<ZVPerformer>) resultArray;
					}
					
					loadData();
					// Cleared after the display pass, so onDestroy finds nothing to cancel.
					tasks = null;
				}
			});
			
			tasks.onRun();
		}
	}
	
	/**
	 * Groups favourites into a music section and then a sports section. Performers that are
	 * neither are left out, and an empty section gets no header. Two music performers and no
	 * sports ones give one section headed "Bands and Musicians". If no performer falls in either
	 * group, the empty panel shows even though favorites is not empty.
	 */
	private void showFavorites() {
		ArrayList<ZVPerformer> musicFavorites = new ArrayList<ZVPerformer>();
		ArrayList<ZVPerformer> sportsFavorites = new ArrayList<ZVPerformer>();
		
		ArrayList<ArrayList<ZVPerformer>> allFavorites = new ArrayList<ArrayList<ZVPerformer>>();
		ArrayList<String> allKeys = new ArrayList<String>();
	
		for (ZVPerformer p : favorites) {
			if (p.isMusic()) {
				musicFavorites.add(p);
			} else if (p.isSports()) {
				sportsFavorites.add(p);
			}
		}
		
		if (musicFavorites.size() > 0) {
			allFavorites.add(musicFavorites);
			allKeys.add("Bands and Musicians");
		}
		
		if (sportsFavorites.size() > 0) {
			allFavorites.add(sportsFavorites);
			allKeys.add("Sports Teams and Athletes");
		}
		
		if (allFavorites.size() == 0) {
			favoriteGridView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			favoriteGridView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			
			// allFavorites and allKeys are parallel: the header at index i titles section i.
			arrayAdapter = new FavoriteArrayAdapter(context, allFavorites, allKeys, R.layout.row_header1, R.layout.grid_cell_favorite);
			favoriteGridView.setAdapter(arrayAdapter);
		}
		
	}

}
