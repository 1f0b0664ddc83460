/*
 * Binds attendee users to list rows that show a round photo and a full name. Rows are recycled
 * through a holder kept in each view's tag. A photo comes from the image cache when present;
 * otherwise a placeholder shows while the image loads from its URL. A null item renders as a fixed
 * "Add me too!" row instead of a user.
 */
package com.lantelio.zup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.customs.CircleImageView;
import com.lantelio.zup.models.ZVExtendUser;
import com.lantelio.zup.models.ZVObject;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.SmartImageView;
import com.lantelio.zup.utils.image.WebImageCache;

import java.util.ArrayList;

public class AttendeesArrayAdapter extends ArrayAdapter<ZVExtendUser> {
	Context context;
	int resource;
	
	public AttendeesArrayAdapter(Context context, int resource, ArrayList<ZVExtendUser> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// A new row is inflated without a parent and given a holder, so a recycled row skips the
		// findViewById lookups.
		if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
            
            holder = new ViewHolder();
            holder.userPhotoImageView = (CircleImageView) v.findViewById(R.id.userPhotoImageView);
            holder.userNameTextView = (TextView) v.findViewById(R.id.userNameTextView);
            
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }
		
		ZVExtendUser user = getItem(position);
		if (user != null) 
		{
			// A cache object is created on each bind; a hit shows the photo at once without
			// starting a load.
			final WebImageCache imageCache = new WebImageCache(context); 
			final String userImage = ZVObject.getLargeURL(user.getImageUrl());
			Bitmap userPhoto = imageCache.get(userImage);
			
			if (userPhoto != null) {
				holder.userPhotoImageView.setImageBitmap(userPhoto);
			} else {
				final SmartImageView userPhotoImageView = holder.userPhotoImageView;
				// The placeholder goes in first so a recycled row does not keep the previous
				// user's photo while the new one loads.
				userPhotoImageView.setImageResource(R.drawable.avatar_profile);
				userPhotoImageView.setImageUrl(userImage, new SmartImageTask.OnCompleteListener() {
					public void onComplete(Bitmap bitmap) 
					{
						// If the load returns no bitmap, the placeholder stays.
						if (bitmap != null) userPhotoImageView.setImageBitmap(bitmap);
					}
					public void onComplete() {}
				});
			}
			
			// Example: first name "Ana" and last name "Lee" display as "Ana Lee".
			holder.userNameTextView.setText(user.getFirstName() + " " + user.getLastName());
		} else {
			// A null entry in the list yields the join row with its own icon and label, so adding
			// null to the list is enough to show it.
			holder.userPhotoImageView.setImageResource(R.drawable.add_me_too);
			holder.userNameTextView.setText("Add me too!");
		}
        
		return v;
	}
	
	class ViewHolder {
		CircleImageView userPhotoImageView;
		TextView userNameTextView;
	}
}
