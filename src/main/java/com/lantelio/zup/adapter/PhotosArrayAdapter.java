/*
 * Binds photo posts into list rows with the poster's picture, the poster's name, the time text and
 * the photo itself. Each image is looked up in a WebImageCache and shown at once on a hit. On a
 * miss, the image view is cleared and SmartImageView loads the URL, with a listener that sets the
 * bitmap only when one arrives. The photo also has a progress bar that shows while it loads and
 * hides on a cache hit or when the load completes.
 */
package com.lantelio.zup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.models.ZVVenueInstaMedia;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.SmartImageView;
import com.lantelio.zup.utils.image.WebImageCache;

import java.util.ArrayList;

public class PhotosArrayAdapter extends ArrayAdapter<ZVVenueInstaMedia> {
	Context context;
	int resource;
	
	public PhotosArrayAdapter(Context context, int resource,
			ArrayList<ZVVenueInstaMedia> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolder holder;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(this.resource, null);
			holder = new ViewHolder();
			// Holder fields are found once per inflated row and then reused through the view tag.
			holder.userPhotoImageView = (SmartImageView) v.findViewById(R.id.userPhotoImageView);
			holder.userNameTextView = (TextView) v.findViewById(R.id.userNameTextView);
			holder.timeTextView = (TextView) v.findViewById(R.id.timeTextView);
			holder.photoImageView = (SmartImageView) v.findViewById(R.id.photoImageView);
			holder.photoProgressBar = (ProgressBar)v.findViewById(R.id.photoProgressBar);
			holder.likesCountTextView = (TextView) v.findViewById(R.id.likesCountTextView);
			holder.commentsCountTextView = (TextView) v.findViewById(R.id.commentsCountTextView);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();

		}

		ZVVenueInstaMedia instaMedia = getItem(position);

		// A new cache object is made on each getView call and serves both lookups below.
		WebImageCache imageCache = new WebImageCache(this.context);
		Bitmap image = imageCache.get(instaMedia.getUserPicture());
	    if (image != null) {
	    	holder.userPhotoImageView.setImageBitmap(image);
        }
	    else {
	    	final SmartImageView userPhotoImageView = holder.userPhotoImageView;
			// Clearing first keeps a recycled row from showing the previous poster's picture while
			// the new one loads.
			userPhotoImageView.setImage(null);
	    	userPhotoImageView.setImageUrl(instaMedia.getUserPicture(), new SmartImageTask.OnCompleteListener() {
				
				@Override
				public void onComplete(Bitmap result) {
					if (result != null)
					{
						userPhotoImageView.setImageBitmap(result);
					}
					
				}
				
				@Override
				public void onComplete() {
					
				}
				
			});
	    }
	    
	    holder.userNameTextView.setText(instaMedia.getUserName());
	    holder.timeTextView.setText(instaMedia.getTimeString());
	    
	    image = imageCache.get(instaMedia.getImageURL());
	    if (image != null) {
	    	// The bar is hidden on a hit because a recycled row may still show it from an earlier
	    	// load.
	    	holder.photoProgressBar.setVisibility(View.GONE);
	    	holder.photoImageView.setImageBitmap(image);
        }
	    else
	    {
	    	final SmartImageView photoImageView = holder.photoImageView;
	    	final ProgressBar progressBar = holder.photoProgressBar;
	    	// A recycled row shows the bar, not the previous photo, while the new photo loads.
	    	photoImageView.setImage(null);
	    	progressBar.setVisibility(View.VISIBLE);
	    	
	    	photoImageView.setImageUrl(instaMedia.getImageURL(), new SmartImageTask.OnCompleteListener() {
				
				@Override
				public void onComplete(Bitmap result) {
					// The bar is hidden whenever the load completes, even with a null result,
					// which leaves the cleared photo view empty and no bar showing.
					progressBar.setVisibility(View.GONE);
					if (result != null)
					{
						photoImageView.setImageBitmap(result);
					}
					
				}
				
				@Override
				public void onComplete() {
					
				}
				
			});
	    }
	    
		return v;
	}

	/**
	 * Holder for the list items.
	 */
	class ViewHolder {
		SmartImageView userPhotoImageView;
		TextView userNameTextView;
		TextView timeTextView;
		SmartImageView photoImageView;
		ProgressBar photoProgressBar;
		TextView likesCountTextView;
		TextView commentsCountTextView;
	}
}
