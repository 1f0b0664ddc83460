/*
 * Event search popup built on SearchBaseLayout. Each fetch sends the field text and the centre
 * coordinate to ZVDataManager.searchWithQuery, and the results are shown as ZVSearchResult rows
 * through SearchEventArrayAdapter. Callers open it with showAnimationWithCoordinate so that the
 * coordinate is set first. Tapping a row passes that result to the listener and closes the popup.
 */
package com.lantelio.zup.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lantelio.zup.R;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.interfaces.InterfaceSearchBase;
import com.lantelio.zup.models.ZVDataManager;
import com.lantelio.zup.models.ZVSearchResult;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.SmartImageView;
import com.lantelio.zup.utils.image.WebImageCache;

import java.util.ArrayList;
import java.util.List;

public class SearchEventLayout extends SearchBaseLayout
{
	/**
	 * Sent with every query; null until showAnimationWithCoordinate sets it.
	 */
	public LatLng centerCoordinate;

	public SearchEventLayout(Context context, InterfaceSearchBase listener)
	{
		super(context, listener);
		// Only this constructor attaches the row click handler.
		setAction();
	}

	public SearchEventLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SearchEventLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setAction()
	{
		this.searchResultListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id)
					{
						// pos indexes suggestionObjects directly, which matches the rows because
						// the adapter is built from that same list.
						ZVSearchResult searchResult = (ZVSearchResult) suggestionObjects
								.get(pos);

						// The listener is told before the popup starts hiding; a null result or a
						// missing listener leaves the popup open.
						if (searchResult != null
								&& interfaceSearchBase != null)
						{
							interfaceSearchBase.searchResult(searchResult);

							hideAnimation();
						}
					}
				});
	}

	@Override
	public void reloadListView()
	{
		if (suggestionObjects != null)
		{
			// A new adapter is made on each reload; the cast assumes the loaded list holds
			// ZVSearchResult items.
			SearchEventArrayAdapter resultArrayAdapter = new SearchEventArrayAdapter(
					context, R.layout.row_search_event,
					(List<ZVSearchResult>) suggestionObjects);
			searchResultListView.setAdapter(resultArrayAdapter);
		}
	}

	@Override
	public void loadSearchSuggestions()
	{
		// A request still running is cancelled and dropped, so only the latest query's results
		// come back.
		if (asyncRequest != null)
		{
			asyncRequest.onCancel();

			asyncRequest = null;
		}

		asyncRequest = ZVDataManager.sharedInstance().searchWithQuery(
				context, searchEditText.getText().toString(), centerCoordinate,
				new InterfaceHttpRequest.HttpRequestListener()
				{
					@Override
					public void complete(ArrayList<?> resultArray)
					{
						asyncRequest = null;

						// The old list is cleared before the new results replace it.
						if (suggestionObjects != null)
						{
							suggestionObjects.clear();
						}

						suggestionObjects = resultArray;

						reloadListView();

						// If the text changed during this fetch, one more fetch runs for the
						// current text.
						loading = false;
						if (dirty)
						{
							dirty = false;
							loadSearchSuggestions();
						}
					}
				});
		asyncRequest.onRun();
	}

	public void showAnimationWithCoordinate(LatLng coor)
	{
		this.centerCoordinate = coor;
		showAnimation();
	}

	class SearchEventArrayAdapter extends ArrayAdapter<ZVSearchResult>
	{
		int resource;

		public SearchEventArrayAdapter(Context context, int resource,
				List<ZVSearchResult> objects)
		{
			super(context, resource, objects);
			this.resource = resource;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			ViewHolder holder;
			// Rows are reused: a new row is inflated and its child views stored in a ViewHolder
			// tag only when no recycled view is given.
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resource, null);
				holder = new ViewHolder();
				holder.eventImageView = (SmartImageView) v
						.findViewById(R.id.eventImageLayout);
				holder.titleTextView = (TextView) v
						.findViewById(R.id.titleTextView);
				holder.descriptionTextView = (TextView) v
						.findViewById(R.id.descriptionTextView);
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) v.getTag();
			}

			ZVSearchResult searchResult = getItem(position);

			holder.titleTextView.setText(searchResult.getName());
			holder.descriptionTextView.setText(searchResult.getDescriptions());
			holder.eventImageView.setImageUrl(searchResult.getImageUrl());

			// Check cache
			WebImageCache imageCache = new WebImageCache(context);
			Bitmap image = imageCache.get(searchResult.getImageUrl());

			if (image == null)
			{
				final SmartImageView eventImageView = holder.eventImageView;

				eventImageView.setImageUrl(searchResult.getImageUrl(),
						new SmartImageTask.OnCompleteListener()
						{
							@Override
							public void onComplete()
							{

							}

							@Override
							public void onComplete(Bitmap result)
							{
								eventImageView.setImageBitmap(result);
								onComplete();
							}
						});
			}
			else
			{
				holder.eventImageView.setImageBitmap(image);
			}

			return v;
		}

		class ViewHolder
		{
			SmartImageView eventImageView;
			TextView titleTextView;
			TextView descriptionTextView;
		}
	}
}
