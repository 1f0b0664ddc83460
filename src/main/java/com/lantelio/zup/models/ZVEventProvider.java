/*
 * Holds one ticket provider's details from JSON: after the parent class takes the object, the
 * currency, seating-chart string and minimum price are copied when present.
 */
package com.lantelio.zup.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ZVEventProvider extends ZVObject {
    private static final String MIN_PRICE="minPrice";
    private static final String MIN_PRICE_CURRENCY = "minPriceCurrency";
    private static final String SEATING_CHART = "seatingChart";
    int minPrice;
    String minPriceCurrency;
    String seatingChart;

    public ZVEventProvider(JSONObject jsonObj) {
        super(jsonObj);
        if (jsonObj != null && jsonObj.getClass() == JSONObject.class)  {
            try {
                if (!isNull(jsonObj, MIN_PRICE_CURRENCY))
                    this.minPriceCurrency = jsonObj.getString(MIN_PRICE_CURRENCY);
                if (!isNull(jsonObj, SEATING_CHART))
                    this.seatingChart = jsonObj.getString(SEATING_CHART);
                // getInt truncates numeric values, so 12.9 is stored as 12; a non-numeric value is
                // logged and leaves minPrice at 0.
                if (!isNull(jsonObj, MIN_PRICE))
                    this.minPrice = jsonObj.getInt(MIN_PRICE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
