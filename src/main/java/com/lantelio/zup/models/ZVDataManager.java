/*
 * Single shared entry point that builds paging, date-range and search parameters and sends them
 * through the model classes' request methods. Most reply listeners first empty a cached list, then
 * replace it with the reply before passing results to the caller. Each cache therefore reflects
 * only the latest response of its kind. A method returns null instead of a request when its
 * parameters cannot be built.
 */
package com.lantelio.zup.models;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.http.user.HttpPostLoginWithEmail;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ZVDataManager {
	/**
	 * Created on the first sharedInstance() call; every later call returns the same object and its
	 * cached lists.
	 */
	private static ZVDataManager sharedInstance;

	ArrayList<ZVPerformer> favorites = new ArrayList<ZVPerformer>();
	ArrayList<ZVEvent> events = new ArrayList<ZVEvent>();
	ArrayList<ZVTicket> tickets = new ArrayList<ZVTicket>();
	ArrayList<ZVSearchResult> searchResults = new ArrayList<ZVSearchResult>();

	public static final ZVDataManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ZVDataManager();
		}
		return sharedInstance;
	}

	public CustomAsyncHttpRequest getFavoritesAtOffset(Context context,
			int offset, int limit, final InterfaceHttpRequest.HttpRequestListener callback) {

		JSONObject paramObejct = new JSONObject();
		try {
			paramObejct.put("offset", offset);
			paramObejct.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		InterfaceHttpRequest.HttpRequestListener innerListener = new InterfaceHttpRequest.HttpRequestListener() {

			@Override
			public void complete(ArrayList<?> resultArray) {

				// The cache is emptied on every reply, even a null one. It is refilled only when a
				// callback is present, so with a null callback it stays empty.
				favorites.clear();

				if (callback != null) {
					if (resultArray == null) {
						callback.complete(null);
					} else {
						// Unchecked cast; the cache then refers to the very list handed to the
						// callback.
						favorites = (ArrayList<ZVPerformer>) resultArray;
						callback.complete(favorites);
					}
				}
			}

		};
		return ZVPerformer.getPerformersWithParams(context, paramObejct,
				innerListener);
	}

	/**
	 * Unlike the other fetches, this keeps no cache and passes the caller's callback straight
	 * through.
	 */
	public CustomAsyncHttpRequest getEventsOfPerforerWithId(Context context,
			int performerID, int offset, int limit,
			final InterfaceHttpRequest.HttpRequestListener callback) {

		JSONObject paramObejct = new JSONObject();
		try {
			paramObejct.put("offset", offset);
			paramObejct.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return ZVEvent.getEventsOfPerformerWithId(context, performerID,
				paramObejct, callback);
	}

	public CustomAsyncHttpRequest getEventsForType(Context context, int type,
			int scope, int offset, int limit, final InterfaceHttpRequest.HttpRequestListener callback) {

		JSONObject paramObejct = new JSONObject();
		try {
			paramObejct.put("offset", offset);
			paramObejct.put("limit", limit);

			// Times are Unix seconds. With now = 1,000,000, scope 0 gives begin 956,800 and end
			// 1,086,400, while scope 1 gives begin 1,000,000 and end 1,604,800. Scope 2 sends no
			// bounds, and any other scope sends begin = end = now.
			Date today = new Date();
			long begin = today.getTime() / 1000;
			long end = today.getTime() / 1000;

			// scope 0: around today, 1: coming week, 2: no time bounds
			switch (scope) {
			case 0:
				begin -= 12 * 3600;
				end += 24 * 3600;
				break;
			case 1:
				end += 7 * 24 * 3600;
				break;
			default:
				break;
			}

			if (scope != 2) {
				paramObejct.put("begin", begin);
				paramObejct.put("end", end);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		InterfaceHttpRequest.HttpRequestListener innerListener = new InterfaceHttpRequest.HttpRequestListener() {

			@Override
			public void complete(ArrayList<?> resultArray) {

				events.clear();

				if (callback != null) {
					if (resultArray == null) {
						callback.complete(null);
					} else {
						events = (ArrayList<ZVEvent>) resultArray;

						ArrayList<ZVEvent> goingEvents = new ArrayList<ZVEvent>();
						for (ZVEvent zvEvent : events) {
							// Only events whose getGoing() is 3 reach the callback, while the
							// events cache keeps the full reply.
							if (zvEvent.getGoing().intValue() == 3) {
								goingEvents.add(zvEvent);
							}
						}

						callback.complete(goingEvents);
					}
				}
			}

		};
		return ZVEvent.getEventsFor(context, type, paramObejct, innerListener);
	}

	public CustomAsyncHttpRequest getTicketsOfEventWithId(Context context,
			String eventID, int offset, int limit,
			final InterfaceHttpRequest.HttpRequestListener callback) {

		JSONObject paramObejct = new JSONObject();
		try {
			paramObejct.put("offset", offset);
			paramObejct.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		InterfaceHttpRequest.HttpRequestListener innerListener = new InterfaceHttpRequest.HttpRequestListener() {

			@Override
			public void complete(ArrayList<?> resultArray) {

				tickets.clear();

				if (callback != null) {
					if (resultArray == null) {
						callback.complete(null);
					} else {
						// Same clear-then-replace caching as favorites, using the tickets list.
						tickets = (ArrayList<ZVTicket>) resultArray;
						callback.complete(tickets);
					}
				}
			}

		};
		return ZVTicket.getTicketsOfEventWithId(context, eventID, paramObejct,
				innerListener);
	}

	public CustomAsyncHttpRequest searchWithQuery(Context context,
			final String query, int offset, int limit,
			final InterfaceHttpRequest.HttpRequestListener callback) {

		JSONObject paramObejct = new JSONObject();
		try {
			paramObejct.put("offset", offset);
			paramObejct.put("limit", limit);
			paramObejct.put("q", query);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		InterfaceHttpRequest.HttpRequestListener innerListener = new InterfaceHttpRequest.HttpRequestListener() {

			@Override
			public void complete(ArrayList<?> resultArray) {

				searchResults.clear();

				if (callback != null) {
					if (resultArray == null) {
						callback.complete(null);
					} else {
						searchResults = (ArrayList<ZVSearchResult>) resultArray;
						callback.complete(searchResults);
					}
				}
			}

		};
		return ZVSearchResult.searchWithParams(context, paramObejct,
				innerListener);
	}

	/**
	 * Fixed first page of 10 results around a coordinate. The coordinate must be non-null, because
	 * a NullPointerException here is not caught by the JSONException handler.
	 */
	public CustomAsyncHttpRequest searchWithQuery(Context context,
			final String query, LatLng coordinate,
			final InterfaceHttpRequest.HttpRequestListener callback) {

		JSONObject paramObejct = new JSONObject();
		try {
			paramObejct.put("offset", 0);
			paramObejct.put("limit", 10);
			paramObejct.put("q", query);
			paramObejct.put("lat", coordinate.latitude);
			paramObejct.put("lon", coordinate.longitude);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		InterfaceHttpRequest.HttpRequestListener innerListener = new InterfaceHttpRequest.HttpRequestListener() {

			@Override
			public void complete(ArrayList<?> resultArray) {

				// Shares searchResults with the paged search, so whichever reply arrives last
				// overwrites the cache.
				searchResults.clear();

				if (callback != null) {
					if (resultArray == null) {
						callback.complete(null);
					} else {
						searchResults = (ArrayList<ZVSearchResult>) resultArray;
						callback.complete(searchResults);
					}
				}
			}

		};
		return ZVSearchResult.searchWithParams(context, paramObejct,
				innerListener);
	}
	
	public CustomAsyncHttpRequest loginWithEmail (Context context, JSONObject params,int reqID, InterfaceHttpRequest.HttpRequestSuccessListener listener){
		// Posts the caller's params unchanged to the update-email-location endpoint, with no
		// caching in between.
		return new HttpPostLoginWithEmail(context, "/ws/v1/user/updateEmailLocation", params, listener);
	}
}
