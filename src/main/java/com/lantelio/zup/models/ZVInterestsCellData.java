/*
 * Represents one interest row, either a subcategory or a category image, parsed from JSON and able
 * to add or remove itself from the user's selection on the server. The subcategory name is
 * converted to title case when parsed. mIsSelected is local display state only: select and
 * unSelect send requests but never change it.
 */
package com.lantelio.zup.models;

import android.content.Context;

import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.http.HttpDeleteSuccessResult;
import com.lantelio.zup.http.HttpPostSuccessResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ZVInterestsCellData extends ZVObject {
	
	// DO NOT CHANGE THE VALUES BELOW!
	private static final String CATEGORY = "category";
	private static final String SUB_CATEGORY = "subCategory";
	private static final String IMAGE = "img2";

	String mCategory;
	String mSubCategory;
	String mImageUrl;
	
	boolean mIsSelected;
	
	
public ZVInterestsCellData(JSONObject jsonObj) {
		
		super(jsonObj);
		
		// The exact-class check rejects JSONObject subclasses as well as null; in either case only
		// the parent constructor's fields are set.
		if (jsonObj != null && jsonObj.getClass() == JSONObject.class) {
			try {
				if (isNull(jsonObj, CATEGORY) == false) {
					mCategory = jsonObj.getString(CATEGORY);
				}
				
				if (isNull(jsonObj, SUB_CATEGORY) == false) {
					// Title-cased at parse time; setSubCategory stores its argument as given.
					mSubCategory = titleize(jsonObj.getString(SUB_CATEGORY));
				}
				
				if (isNull(jsonObj, IMAGE) == false) {
					mImageUrl = jsonObj.getString(IMAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Uppercases the first character after any whitespace and lowercases the rest, keeping
	 * whitespace as is: "BASKET  ball" becomes "Basket  Ball", and an empty string stays empty.
	 */
	private String titleize(String source) {
		char output[] = source.toCharArray();

		int last =  source.length();
		boolean toUppercase = true; 
		for (int i = 0; i < last; ++i) {
			if(Character.isWhitespace(output[i])) {                        
				toUppercase = true;
			} else {
				if (toUppercase) {
					output [i] = Character.toUpperCase(output[i]);
					toUppercase = false;
				} else { 
					output[i] = Character.toLowerCase(output[i]);
				}
			}
		}
		return new String(output);
	}
	
	/**
	 * POST and DELETE on the same URL built from the inherited identifier add or remove this
	 * interest for the user.
	 */
	public CustomAsyncHttpRequest select(Context context, InterfaceHttpRequest.HttpRequestSuccessListener callback) {
		String requestUrl = String.format("/ws/v1/interests/%s", identifier);
		return new HttpPostSuccessResult(context, requestUrl, null, callback);
			
	}
	
	public CustomAsyncHttpRequest unSelect(Context context, InterfaceHttpRequest.HttpRequestSuccessListener callback) {
		String requestUrl = String.format("/ws/v1/interests/%s", identifier);
		return new HttpDeleteSuccessResult(context, requestUrl, null, callback);
			
	}
	
	public void setCategory(String category) {
		mCategory = category; 
	}
	
	public String getCategory() {
		return mCategory;
	}
	
	public void setSubCategory(String subcategory) {
		mSubCategory = subcategory;
	}
	
	public String getSubCategory() {
		return mSubCategory;
	}
	
	public void setCategoryImageUrl(String url) {
		mImageUrl = url;
	}
	
	public String getCategoryImageUrl() {
		return mImageUrl;
	}
	
	/**
	 * Shares mImageUrl with setCategoryImageUrl, so the two setters overwrite each other.
	 */
	@Override
	public void setImageUrl(String imageurl) {
		mImageUrl = imageurl;
	}
	
	@Override
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public void setSelectState(boolean selected) {
		mIsSelected = selected;
	}
	
	public boolean isSelected() {
		return mIsSelected;
	}
}
