/*
 * Shows country entries as a flag plus the name and dial code. The closed spinner view and its
 * drop-down rows look the same because both delegate to getCustomView. Views are recycled through
 * a holder kept in each view's tag.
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
import com.lantelio.zup.models.CountryCode;
import com.lantelio.zup.utils.Resources;

import java.util.ArrayList;
import java.util.Locale;

public class CountryArrayAdapter extends ArrayAdapter<CountryCode> {
	Context context;
	int resource;
	
	public CountryArrayAdapter(Context context, int resource, ArrayList<CountryCode> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
	
	@SuppressLint({ "ViewHolder", "DefaultLocale" })
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// A new row is inflated without a parent and given a holder, so a recycled row skips the
		// lookups.
		if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
            
            holder = new ViewHolder();
            holder.countryFlagImageView = (ImageView) v.findViewById(R.id.countryFlagImageView);
            holder.countryNameAndCodeTextView = (TextView) v.findViewById(R.id.countryNameAndCodeTextView);
            
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }
		
		CountryCode country = getItem(position);
		
		// The flag drawable is looked up by name, so code "US" becomes "flag_us". Lowercasing uses
		// English rules whatever the device's locale.
		int flagImageResourceId = Resources.getDrawableResourceIdByName(context, "flag_" + country.getCountryCode().toLowerCase(Locale.ENGLISH));
		// A result above zero is treated as a found drawable. Otherwise the image is cleared so a
		// recycled row does not keep another country's flag.
		if (flagImageResourceId > 0) {
			holder.countryFlagImageView.setImageDrawable(context.getResources().getDrawable(flagImageResourceId));
		} else {
			holder.countryFlagImageView.setImageBitmap(null);
		}
		
		// Example: the name "France" with dial code 33 displays as "France(+33)", with no space
		// before the bracket.
		holder.countryNameAndCodeTextView.setText(country.getCountryName() + "(+" + country.getDialCode() + ")");
		
		return v;
	}
	
	class ViewHolder {
		ImageView countryFlagImageView;
		TextView countryNameAndCodeTextView;
	}
}
