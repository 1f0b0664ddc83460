/*
 * Builds one category block of the interests filter: a coloured header mark, the category name,
 * and a grid of its subcategories fed by FilterInterestsSectionArrayAdapter. The grid's height is
 * set to the row count times a computed cell height, assuming three columns, so that every row
 * fits in the height it is given. The cell height is cached in a static field shared by all
 * sections.
 */
package com.lantelio.zup.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.adapter.FilterInterestsSectionArrayAdapter;
import com.lantelio.zup.models.ZVInterest;
import com.lantelio.zup.utils.ResourceSize;

public class FilterInterestsCategorySection extends LinearLayout {

	FilterInterestsHeaderCircleView mHeaderMark;
	TextView mCategoryTextView;
	GridView mCategorySecionGridView;

	ZVInterest mFilterInterestsSection;
	
	/**
	 * Shared by all instances; 0 means not yet computed, and the value is then computed once from
	 * the first context's screen width.
	 */
	private static float cellHeight = 0f;
	
	public FilterInterestsCategorySection(Context context, ZVInterest filterInterestsSection) {
		super(context);	
		this.mFilterInterestsSection = filterInterestsSection;
		init(context);
	}

	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view = inflater.inflate(R.layout.filter_section, this);			

		mHeaderMark = (FilterInterestsHeaderCircleView) view.findViewById(R.id.filterInterestsHeaderMark);
		mCategoryTextView = (TextView) view.findViewById(R.id.filterInterestsCategoryTextView);
		mCategorySecionGridView = (GridView) view.findViewById(R.id.filterInterestsSecionGridView);
		
		String categoryName = mFilterInterestsSection.getCategory();
		mCategoryTextView.setText(categoryName);
		mHeaderMark.setBackgroundColor(mFilterInterestsSection.getColor());
		
		FilterInterestsSectionArrayAdapter gridViewAdapter = new FilterInterestsSectionArrayAdapter(context, mFilterInterestsSection.getSubCategories(), mFilterInterestsSection.getColor());
		
		mCategorySecionGridView.setAdapter(gridViewAdapter);
		
		int cellCount = mFilterInterestsSection.getSubCategoyCount();
		// Ceiling division over three columns: 7 cells give 2 + 1 = 3 rows, and 6 cells give
		// exactly 2.
		int rowCount = cellCount / 3 + (cellCount % 3 == 0 ? 0 : 1);
		int height = (int) (rowCount * getCellHeight(context));
		
		
		// Both dimensions start as MATCH_PARENT, and the height is then overridden with the
		// computed value.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.height = height;
		mCategorySecionGridView.setLayoutParams(params);		
	}
	
	private float getCellHeight(Context context) {	
		if(cellHeight == 0f)
		{
			// Get Screen Size		
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Cell width is the screen width minus the grid padding on both sides and the cell
			// padding on both sides of each of three cells, divided by three; with width 1080,
			// grid padding 20 and cell padding 10, that gives (1080 - 40 - 60) / 3 = 326.67.
			int width = metrics.widthPixels;
	
			System.out.println("Screen Width:" + width);
			
			// cell size value
			float cellWidth = (width - ResourceSize.getPixels(context, R.dimen.filter_gridview_padding) * 2 
					- ResourceSize.getPixels(context, R.dimen.filter_cell_padding) * 2 * 3) / 3.f;
			
			// Adds the cell padding on both sides, the header space and the subcategory name
			// height to the square cell width.
			cellHeight = cellWidth 
					+ ResourceSize.getPixels(context, R.dimen.filter_cell_padding) * 2
					+ ResourceSize.getPixels(context, R.dimen.filter_header_space)
					+ ResourceSize.getPixels(context, R.dimen.filter_cell_subcategory_name_height);
		}		
		
		return cellHeight;
	}

}
