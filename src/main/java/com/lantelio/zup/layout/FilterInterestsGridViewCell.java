/*
 * Draws one circular, toggleable subcategory cell of the interests filter grid. init inflates the
 * layout and sizes the circle and its check icon from the screen width. It also wires a click that
 * flips the selection at once and then asks the ZVInterestsCellData to persist it; on success the
 * hosting FilterInterestsActivity is told, and on failure the flip is undone. changeSelectState
 * redraws the image, the check icon and the circle from the current selection, so it needs the
 * views that init looks up. The sizes are static and shared by every cell.
 */
package com.lantelio.zup.layout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelio.zup.FilterInterestsActivity;
import com.lantelio.zup.R;
import com.lantelio.zup.customs.CircleImageView;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVInterestsCellData;
import com.lantelio.zup.utils.ResourceSize;
import com.lantelio.zup.utils.Resources;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FilterInterestsGridViewCell extends RelativeLayout{

	RelativeLayout mContainerLayout;
	ImageView mFilterInterestsImageView;
	CircleImageView mFilterInterestsCheckImageView;
	TextView mFilterInterestsSubCategoryTextView;
	
	/**
	 * The click callbacks cast this to FilterInterestsActivity, so the cell must be created with
	 * that activity as its context.
	 */
	Context context;
	
	ZVInterestsCellData mCellData;
	int type;
	/**
	 * The category colour: it fills the circle when the cell is selected and outlines it when it
	 * is not.
	 */
	int color;
	
	/**
	 * -1 means not yet computed; the first cell's init sets all three sizes, and later cells reuse
	 * them.
	 */
	static float cellSize = -1;
	static float cellCheckIconSize = -1;
	static float cellCheckIconPadding = -1;
	
	/**
	 * Drawable names are built as "interest_" plus the subcategory name, with "_selected" appended
	 * for the selected look.
	 */
	private static final String PREFIX = "interest_";
	private static final String SUBFIX = "_selected";
	
	public FilterInterestsGridViewCell(Context context, ZVInterestsCellData celldata, int color) {
		super(context);
		this.context = context;		
		this.mCellData = celldata;
		this.color = color;
		init(context);
	}

	@SuppressLint("InflateParams")
	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view = inflater.inflate(R.layout.grid_cell_filter, this);
			
		if(cellSize < 0) // this value is static and should be set only once
			computeCellSizes();
		
		mContainerLayout = (RelativeLayout) view.findViewById(R.id.containerLayout);
			
		mFilterInterestsImageView = (ImageView) view.findViewById(R.id.filterInterestsImageView);
		mFilterInterestsCheckImageView = (CircleImageView) view.findViewById(R.id.filterInterestsCheckImageView);
		mFilterInterestsSubCategoryTextView = (TextView) view.findViewById(R.id.filterInterestsSubCategoryTextView);
			
		mFilterInterestsSubCategoryTextView.setText(mCellData.getSubCategory());
	    
		// Width and height are both set to cellSize, so the container is square and its oval
		// background becomes a circle.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContainerLayout.getLayoutParams();
		params.width  = (int)cellSize; 
		params.height = (int)cellSize;
		mContainerLayout.setLayoutParams(params);
		
		// The check icon is pinned near the top-right corner, inset by the scaled padding on both
		// the top and the right.
		params = (RelativeLayout.LayoutParams) mFilterInterestsCheckImageView.getLayoutParams();
		params.width  = (int)cellCheckIconSize;
		params.height = (int)cellCheckIconSize;
		params.topMargin = (int)cellCheckIconPadding;
		params.rightMargin = (int)cellCheckIconPadding;
		mFilterInterestsCheckImageView.setLayoutParams(params);
		
		mFilterInterestsImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The selection is toggled before the server replies, so the cell changes look at
				// once.
				mCellData.setSelectState(!mCellData.isSelected());
				
				changeSelectState();
				
				// The state has already been flipped, so "not selected" here means the user has
				// just deselected the cell.
				if(!mCellData.isSelected()) { // Deselect			
										
					mCellData.unSelect(context, new InterfaceHttpRequest.HttpRequestSuccessListener() {
						@Override
						public void complete(boolean success) {
							// call interface
							if(success) {
								((FilterInterestsActivity) context).deselectInterest(mCellData);
							} else {
								// The server call failed, so flipping again restores the state
								// from before the click and keeps the view in line with the
								// server.
								mCellData.setSelectState(!mCellData.isSelected());
								changeSelectState();
							}
						}
					}).onRun();
					
					
				} else { // Select
					
					mCellData.select(context, new InterfaceHttpRequest.HttpRequestSuccessListener() {
						@Override
						public void complete(boolean success) {
							// call interface
							if(success) {
								((FilterInterestsActivity) context).selectInterest(mCellData);	
							} else {
								mCellData.setSelectState(!mCellData.isSelected());
								changeSelectState();
							}
						}
					}).onRun();
				}				
			}
		});
		
		// Draws the initial look for the state the cell data arrived with.
		changeSelectState();
	}
	
	private void changeSelectState() {
		if(mCellData != null) {
			// For example, "Live Music" becomes "live_music", which gives the drawable names
			// interest_live_music and interest_live_music_selected.
			String impath = mCellData.getSubCategory().toLowerCase().replaceAll(" ", "_");
			
			// Unselected cells get a transparent fill with a 1-pixel outline in the category
			// colour; selected cells get a solid fill with no visible outline.
			int color = Color.TRANSPARENT;
			int borderColor = this.color;
			
			if(mCellData.isSelected()) {
				color = this.color;
				borderColor = Color.TRANSPARENT;
				mFilterInterestsImageView.setImageResource(Resources.getDrawableResourceIdByName(context, PREFIX + impath + SUBFIX));
				mFilterInterestsCheckImageView.setVisibility(View.VISIBLE);
			} else {
				mFilterInterestsImageView.setImageResource(Resources.getDrawableResourceIdByName(context, PREFIX + impath));
				mFilterInterestsCheckImageView.setVisibility(View.GONE);
			}
			
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(color);	
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setStroke(1, borderColor);
			drawable.setSize((int)cellSize, (int)cellSize);
			
			// setBackground exists only from Jelly Bean on, so older versions use
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
				mContainerLayout.setBackgroundDrawable(drawable);
			else
				mContainerLayout.setBackground(drawable);
		}
	}
	
	private void computeCellSizes() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;

		System.out.println("Screen Width:" + width);
		
		// Uses the same three-column width formula as the section's row height, so the cells match
		// the rows laid out for them.
		cellSize = (width - ResourceSize.getPixels(context, R.dimen.filter_gridview_padding) * 2 
				- ResourceSize.getPixels(context, R.dimen.filter_cell_padding) * 2 * 3) / 3.f;
		
		// check icon takes 33/128 of the cell
		cellCheckIconSize = cellSize * 33.f / 128.f;
		
		// Scales the padding dimen by the ratio of the actual icon size to the icon size dimen,
		// keeping the padding in proportion; with an icon dimen of 33, a padding dimen of 6 and an
		// actual icon of 66, the padding is 12.
		cellCheckIconPadding = cellCheckIconSize / ResourceSize.getPixels(context, R.dimen.filter_cell_check_image_size) * ResourceSize.getPixels(context, R.dimen.filter_cell_check_image_padding);							
	}
	
	/**
	 * Returns a 1×1 ARGB_8888 bitmap filled with the given colour.
	 */
	@SuppressWarnings("unused")
	private Bitmap getBitmapFromColor(int color) {
		Rect rect = new Rect(0, 0, 1 , 1);

		Bitmap bmp = Bitmap.createBitmap(rect.width(), 
		        rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(rect, paint);
		
		return bmp;
	}
}
