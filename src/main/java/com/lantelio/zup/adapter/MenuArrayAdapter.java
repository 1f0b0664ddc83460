/*
 * Binds menu entries into rows of a navigation list, where each row is either a separator line or
 * an icon-and-title entry. Entries titled Messages or Notifications get a badge with the current
 * count, read from SBAppManager when the row is bound. The badge therefore changes only when the
 * list rebinds its rows.
 */
package com.lantelio.zup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.models.ZVMenuItem;

import java.util.ArrayList;

public class MenuArrayAdapter extends ArrayAdapter<ZVMenuItem> {
	Context context;
	int resourceId;

	public MenuArrayAdapter(Context context, int resource,
			ArrayList<ZVMenuItem> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resourceId = resource;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolder holder;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates with a null root, so no layout params from the parent list are applied to
			// the row.
			v = vi.inflate(this.resourceId, null);
			holder = new ViewHolder();
			holder.menuIcon = (ImageView) v
					.findViewById(R.id.menuIconImageView);
			holder.menuTitle = (TextView) v
					.findViewById(R.id.menuCategoriesTextView);
			holder.menuBadge = (TextView) v.findViewById(R.id.menuBadgeTextView);
			holder.menuSeparateLine =(TextView) v.findViewById(R.id.menuSeparateLine);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();

		}

		ZVMenuItem menuItem = getItem(position);

		// Icon and title are set before the separator check, so they are already in place when a
		// row is hidden and later reused.
		holder.menuIcon.setImageResource(menuItem.getIconResourceID());
		holder.menuTitle.setText(menuItem.getTitle());
		// Separator rows hide the icon, title and badge and disable the row. The else branch
		// restores each of these because a recycled view may have been a separator.
		if (menuItem.isSeparateLine()) {
			holder.menuSeparateLine.setVisibility(View.VISIBLE);
			holder.menuIcon.setVisibility(View.GONE);
			holder.menuTitle.setVisibility(View.GONE);
			holder.menuBadge.setVisibility(View.GONE);
			v.setEnabled(false);
		} else {
			v.setEnabled(true);
			holder.menuSeparateLine.setVisibility(View.GONE);
			holder.menuIcon.setVisibility(View.VISIBLE);
			holder.menuTitle.setVisibility(View.VISIBLE);
			
			// Counts are read from the shared manager on every bind rather than being stored in
			// the menu item.
			SBAppManager appManager = SBAppManager.sharedmanager(this.context);
			// Badge rows are chosen by exact title text, so an entry whose title differs in any
			// way gets no badge.
			if (menuItem.getTitle().equals("Messages"))
			{
				// Only positive counts show a badge; for example, 3 unread shows 3, while 0 hides
				// it.
				if (appManager.getUnreadMessageCount() > 0)
				{
					holder.menuBadge.setText(String.valueOf(appManager.getUnreadMessageCount()));
					holder.menuBadge.setVisibility(View.VISIBLE);
				} 
				else
				{
					holder.menuBadge.setVisibility(View.GONE);
				}
			}
			else if (menuItem.getTitle().equals("Notifications"))
			{
				if (appManager.getNotificationCount() > 0)
				{
					holder.menuBadge.setText(String.valueOf(appManager.getNotificationCount()));
					holder.menuBadge.setVisibility(View.VISIBLE);
				} 
				else
				{
					holder.menuBadge.setVisibility(View.GONE);
				}
			} else {
				// Every other entry hides the badge in case the recycled row had one.
				holder.menuBadge.setVisibility(View.GONE);
			}

			
		}
		
		return v;
	}

	/**
	 * Holder for the list items.
	 */
	class ViewHolder {
		ImageView menuIcon;
		TextView menuTitle;
		TextView menuBadge;
		TextView menuSeparateLine;
	}
}
