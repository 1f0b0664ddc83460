/*
 * Groups the server's flat interest rows into one ZVInterest per category, each holding its
 * subcategory rows and a display color chosen by category name. getInterestsWithResult scans the
 * rows in order and creates a group the first time a category appears, so groups keep first-seen
 * order. getUserInterestsWithResult returns the user's interests as a list of integers. The
 * instance methods manage the subcategory list, which is created lazily on the first add.
 */
package com.lantelio.zup.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.http.HttpGetJsonArrayResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVInterest {

	/**
	 * Set from the first row of this group; every later row is matched against it with equals.
	 */
	String mCategory;
	/**
	 * Stays null until addSubCategory is first called; the getters treat null as an empty list.
	 */
	ArrayList<ZVInterestsCellData> mSubCategories;
	int mColor; 
	/**
	 * Category names as the server sends them. Matching is exact and case-sensitive, so a name
	 * differing only in case gets the fallback color.
	 */
	public static final String kFILTER_SPORTS				= "SPORTS";
	public static final String kFILTER_CONCERTS				= "CONCERTS";
	public static final String kFILTER_CULTRAL				= "CULTRAL";
	public static final String kFILTER_PARTY				= "PARTY";
	public static final String kFILTER_SOCIAL				= "SOCIAL";
	public static final String kFILTER_OUTDOOR				= "OUTDOOR";
	public static final String kFILTER_OTHERS				= "OTHERS";
	public static final String kFILTER_ART					= "ART";
	public static final String kFILTER_PROFESSIONAL 		= "PROFESSIONAL";
	
	private static final int OutdoorColor = Color.parseColor("#fbb151");
	private static final int SportsColor = Color.parseColor("#90d05d");
	private static final int ConcertColor = Color.parseColor("#d95555");
	private static final int CultralColor = Color.parseColor("#bb45fa");
	private static final int SocialColor = Color.parseColor("#50a3ea");
	private static final int PartyColor = Color.parseColor("#ea50cf");
	private static final int ProfessionalColor = Color.parseColor("#a46521");
	private static final int OthersColor = Color.parseColor("#b269d9");
	private static final int ArtColor = Color.parseColor("#cb4684");  
	

	/**
	 * Builds the full category tree. One row without a category, or one element that is not an
	 * object, fails the whole parse and the callback receives null.
	 */
	public static CustomAsyncHttpRequest getInterestsWithResult(Context context, final InterfaceHttpRequest.HttpRequestListener callback) {
		String requestUrl = "/ws/v1/interests/fulllist";
		CustomAsyncHttpRequest request = 
				new HttpGetJsonArrayResult(context, requestUrl, null, new InterfaceHttpRequest.HttpRequestArrayListener() {

					@SuppressLint("DefaultLocale")
					@Override
					public void complete(JSONArray result) {
						if (callback != null) {
							if (result == null) {
								callback.complete(null);
							}
							else {
								ArrayList<ZVInterest> interests  = new ArrayList<ZVInterest>();
								
								try {
									for (int i = 0; i < result.length(); i++) {
										JSONObject obj = result.getJSONObject(i);
										
										ZVInterestsCellData subCategory = new ZVInterestsCellData(obj);
										if (subCategory.getCategory() == null) {
											throw new JSONException("row " + i + " has no category");
										}
										// Every parsed row starts unselected, whatever the server
										// sent, so selection must be applied afterwards from the
										// user's own list.
										subCategory.setSelectState(false);
										
										// Linear search over the groups built so far. Rows
										// [SPORTS/a, ART/b, SPORTS/c] give two groups: SPORTS with
										// a and c, and ART with b.
										ZVInterest interest = null;
										for (int j = 0; j < interests.size(); j++) {
											ZVInterest temp = interests.get(j);
											if (temp.getCategory().equals(subCategory.getCategory())) {
												interest = temp;
												break;
											}
										}
										
										if (interest == null) {
											String category = subCategory.getCategory();
											// A category matching none of the names below keeps
											// this art color as a fallback.
											int color = ArtColor;
											interest = new ZVInterest();
											interest.setCategory(category);
											
										if (category.equals(kFILTER_ART)) {
											color = ArtColor;
										} else if (category.equals(kFILTER_CONCERTS)) {
											color = ConcertColor;
											
										} else if (category.equals(kFILTER_OTHERS)) {
											color = OthersColor;
											
										} else if (category.equals(kFILTER_PARTY)) {
											 color = PartyColor;
											 
										} else if (category.equals(kFILTER_PROFESSIONAL)) {
											 color = ProfessionalColor;
											 
										} else if (category.equals(kFILTER_SOCIAL)) {
											color = SocialColor;
											
										} else if (category.equals(kFILTER_SPORTS)) {
											 color = SportsColor;
											 
										} else if (category.equals(kFILTER_CULTRAL)) {
											color = CultralColor;
											
										} else if (category.equals(kFILTER_OUTDOOR)) {
											color = OutdoorColor;
										}
										interest.setColor(color);
											
											// The group is added only once, when created; later
											// rows of the same category reach it through the
											// search above.
											interests.add(interest);
										}
										
										interest.addSubCategory(subCategory);
									}
									
									callback.complete(interests);
								} catch (JSONException e) {
									e.printStackTrace();
									callback.complete(null);
								}
							}
						}
					}
			});
		
		return request;
	}
	
	/**
	 * A non-numeric element makes getInt throw, and the callback then gets null instead of a
	 * partial list.
	 */
	public static CustomAsyncHttpRequest getUserInterestsWithResult(Context context, final InterfaceHttpRequest.HttpRequestListener callback) {
		String requestUrl = "/ws/v1/interests";
		CustomAsyncHttpRequest request = 
				new HttpGetJsonArrayResult(context, requestUrl, null, new InterfaceHttpRequest.HttpRequestArrayListener() {

					@Override
					public void complete(JSONArray result) {
						if (callback != null) {
							if (result == null) {
								callback.complete(null);
							}
							else {
								ArrayList<Integer> userInterests  = new ArrayList<Integer>();
								
								try {
									for (int i = 0; i < result.length(); i++) {
										userInterests.add(result.getInt(i));
									}
									
									callback.complete(userInterests);
								} catch (JSONException e) {
									e.printStackTrace();
									callback.complete(null);
								}
							}
						}
					}
			});
		
		return request;
	}
	
	
	public void setCategory(String category) {
		mCategory = category; 
	}
	
	public String getCategory() {
		return mCategory;
	}
	
	public void setSubCategories(ArrayList<ZVInterestsCellData> subcategories) {
		mSubCategories = subcategories;
	}
	
	public ArrayList<ZVInterestsCellData> getSubCategories() {
		return mSubCategories;
	}
	
	/**
	 * Creates the list on first use, so a group built with the no-argument constructor can take
	 * rows directly.
	 */
	public void addSubCategory(ZVInterestsCellData subcategory) {
		if (mSubCategories == null) {
			mSubCategories = new ArrayList<ZVInterestsCellData>();
		}
		
		mSubCategories.add(subcategory);
	}
	
	/**
	 * Returns null when there is no list or when position is at or past its end.
	 */
	public ZVInterestsCellData getSubCategory(int position) {
		if (mSubCategories == null || mSubCategories.size() <= position) {
			return null;
		}
		
		return mSubCategories.get(position);
	}
	
	/**
	 * Does nothing when there is no list or when position is at or past its end; otherwise later
	 * entries shift down by one.
	 */
	public void removeSubCategory(int position) {
		if (mSubCategories == null || mSubCategories.size() <= position) {
			return;
		}
		
		mSubCategories.remove(position);
	}
	
	/**
	 * Reports 0 while the list has not been created yet.
	 */
	public int getSubCategoyCount() {
		return mSubCategories != null ? mSubCategories.size() : 0;
	}
	
	/**
	 * Clears the shared list in place, so any caller still holding the list from getSubCategories
	 * sees it emptied.
	 */
	public void destroy() {
		mCategory = null;
		mSubCategories.clear();
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int mColor) {
		this.mColor = mColor;
	}
}
