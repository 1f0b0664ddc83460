/*
 * Shows city suggestions for the text in the search field and hands the chosen city to the owner's
 * InterfaceSearchBase callback. loadSearchSuggestions sends the typed text as "name" to
 * ZVCity.loadCity and starts the request. The reply listener passes any non-empty list to
 * loadCity. loadCity swaps suggestionObjects, rebuilds the list adapter, clears the loading flag
 * and, if dirty is set, runs one more query. Item clicks read suggestionObjects by position, so
 * that list and the adapter built over it must stay in step.
 */
package com.lantelio.zup.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.interfaces.InterfaceSearchBase;
import com.lantelio.zup.models.ZVCity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchLocationLayout extends SearchBaseLayout {
	
	public SearchLocationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only this constructor calls setAction, so layouts inflated from XML get no item-click
	 * handling unless setAction is called afterwards.
	 */
	public SearchLocationLayout(Context context, InterfaceSearchBase iSearchBase) {
		super(context, iSearchBase);
		setAction();
	}
	
	public SearchLocationLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setAction() {
		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position indexes suggestionObjects directly. This works because
				// reloadListView builds the adapter over that same list. The cast assumes every
				// element is a ZVCity.
				ZVCity city = (ZVCity)suggestionObjects.get(position);
				
				if(city != null && interfaceSearchBase !=null){
					interfaceSearchBase.searchResult(city);
					hideAnimation();
				}
				
			}
		});
	}
	
	@Override
	public void reloadListView(){
		if(suggestionObjects != null){
			// The raw List cast lets the wildcard list feed an ArrayAdapter<ZVCity>. When
			// suggestionObjects is null, the previous adapter and its rows stay on screen.
			SearchLocationArrayAdapter locationAdapter = new SearchLocationArrayAdapter(context, R.layout.row_search_location, (List)suggestionObjects);
			searchResultListView.setAdapter(locationAdapter);			
		}
	}
	
	class SearchLocationArrayAdapter extends ArrayAdapter<ZVCity> {
		int resource;

		public SearchLocationArrayAdapter(Context context, int resource,
				List<ZVCity> objects) {
			super(context, resource, objects);
			this.resource = resource;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			// A row is inflated only when no recycled view is offered. Its holder is stored in the
			// tag, so a reused row skips the findViewById lookups.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resource, null);

				holder = new ViewHolder();
				holder.locationTextView = (TextView) v.findViewById(R.id.locationNameTextView);
				holder.countryTextView = (TextView) v.findViewById(R.id.countryNameTextView);
				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();
			}

			ZVCity searchResult = getItem(position);

			if (searchResult.getName() != null
					&& (!searchResult.getName().isEmpty())) {
				holder.locationTextView.setText(searchResult.getName());
			} else {
				holder.locationTextView.setText("");
			}
			
			// Joins state and country with ", ". State "CA" and country "US" give "CA, US",
			// country alone gives "US", and neither gives "".
			String locationString = "";
			
			if (searchResult.getState() != null
					&& (!searchResult.getState().isEmpty())) {
				locationString += searchResult.getState();
			}

			if (searchResult.getCountry() != null
					&& (!searchResult.getCountry().isEmpty())) {
				if(locationString.length() > 0 ){
					locationString += ", ";
				}
				locationString += searchResult.getCountry();
			}
			
			holder.countryTextView.setText(locationString);
			
			return v;
		}
		
		class ViewHolder {
			TextView locationTextView;
			TextView countryTextView;
		}
	}

	@Override
	public void loadSearchSuggestions() {
		
		JSONObject params = new JSONObject();
		try {
			params.put("name", searchEditText.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		InterfaceHttpRequest.HttpRequestListener listener = new InterfaceHttpRequest.HttpRequestListener() {

			@Override
			public void complete(ArrayList<?> resultArray) {
				// A null or empty reply is ignored. The old suggestions stay, and loadCity does
				// not run, so loading and dirty are left untouched.
				if(resultArray != null && resultArray.size()>0){
					loadCity(resultArray);
				}
			}
		};
		
		// onRun starts the request that loadCity built; the parsed cities arrive later through the
		// listener above.
		ZVCity.loadCity(context, params, listener).onRun();
	}
	
	private void loadCity(ArrayList<?> resultArray){
		if(suggestionObjects != null){
			// The old list object is emptied before the reference is replaced, so anything still
			// holding it also sees it empty.
			suggestionObjects.clear();
		}
		suggestionObjects = resultArray;
		
		reloadListView();
		loading = false;
		
		// dirty is reset before the follow-up query, so each completion triggers at most one extra
		// request using the current field text.
		if(dirty){
			dirty = false;
			loadSearchSuggestions();
		}
	}
}
