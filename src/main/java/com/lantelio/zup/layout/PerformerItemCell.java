/*
 * Shows one performer row with its name and picture. The picture comes from WebImageCache when it
 * is already stored there. Otherwise SmartImageView loads it from the performer's URL and sets the
 * bitmap when it arrives. Only the constructor that takes a ZVPerformer inflates the content; the
 * AttributeSet constructors only keep the context.
 */
package com.lantelio.zup.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.models.ZVPerformer;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.SmartImageView;
import com.lantelio.zup.utils.image.WebImageCache;

public class PerformerItemCell extends LinearLayout {
	SmartImageView performerImageView;
	TextView performerTextView;
	
	Context context;
	ZVPerformer performer;
	
	public PerformerItemCell(Context c, ZVPerformer performer) {
		super(c);
		this.context = c;
		this.performer = performer;
		init();
	}
	
	/**
	 * This constructor does not call init, so no child views are inflated and performer stays
	 * null.
	 */
	public PerformerItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
	
	public PerformerItemCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

		View view = inflater.inflate(R.layout.row_ticket_info_performer_item, this);
		
		performerImageView = (SmartImageView) view.findViewById(R.id.performerImageView);
		performerTextView = (TextView) view.findViewById(R.id.performerTitleTextView);
		
		performerTextView.setText(performer.getName());
		
		//get it from webImageCache
		WebImageCache webImageCache = new WebImageCache(context);
		// On a cache hit the bitmap is set right away, with no network load.
		Bitmap bitmap = webImageCache.get(performer.getImageUrl());
		if(bitmap != null) {
			performerImageView.setImageBitmap(bitmap);
		} else {
			performerImageView.setImageUrl(performer.getImageUrl(), new SmartImageTask.OnCompleteListener() {

				@Override
				public void onComplete(Bitmap bitmap) {
					// A null bitmap from a failed load leaves the view's current image in place.
					if(bitmap != null) {
						performerImageView.setImageBitmap(bitmap);
					}
				}

				@Override
				public void onComplete() {
					
				}
			});
		}
	}

}
