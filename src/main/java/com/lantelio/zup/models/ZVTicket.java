/*
 * Models one ticket offer for an event: the base fields plus provider, seating, price, quantity,
 * currency and link data read from JSON. The static request builder fetches an event's tickets by
 * event id and turns each array element into a ticket for the caller's callback. The remaining
 * methods are plain accessors over the parsed fields.
 */
package com.lantelio.zup.models;

import android.content.Context;

import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.http.HttpGetJsonArrayResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVTicket extends ZVObject {

    //  JSON Object Identifiers
    private static final String PROVIDED_ID = "providedId";
    private static final String AVAILABLE_TICKETS = "availableTickets";
    private static final String CURRENCY_CODE = "currencyCode";
    private static final String QUANTITY = "quantity";
    private static final String SECTION = "section";
    private static final String ROW = "row";
    private static final String TYPE = "type";
    private static final String PROVIDER_IMAGE = "providerImage";
    private static final String PRICE = "price";
    private static final String CURRENCY_TYPE_ABBR = "currencyTypeAbbr";
    private static final String PROVIDER = "provider";
    private static final String ETICKET = "eticket";
    private static final String TICKET_URL = "ticketUrl";
    
    //  Variables
    String providedId;
    /**
     * The counts and price default to 0 and eticket to false when their keys are missing or
     * textual nulls, so 0 cannot be told apart from an absent value.
     */
    int availableTickets;
    String currencyCode;
    String section;
    String row;
    String type;
    String providerImage;
    int price;
    int quantity;
    String currencyTypeAbbr;
    String provider;
    boolean eticket;
    String ticketUrl;

    // Create
    public ZVTicket(JSONObject jsonObj) {
        // ZVObject reads id, name, img and description first; the guard is repeated because the
        // base's early return does not stop this constructor.
        super(jsonObj);
        if (jsonObj == null || (jsonObj.getClass() != JSONObject.class))
            return;

        // A JSONException ends parsing here, so keys after a bad one keep their defaults: a
        // non-numeric price leaves quantity, currencyTypeAbbr, provider, eticket and ticketUrl
        // unset.
        try {
            if (!isNull(jsonObj, PROVIDED_ID))
                providedId = jsonObj.getString(PROVIDED_ID);
            if (!isNull(jsonObj, AVAILABLE_TICKETS))
                availableTickets = jsonObj.getInt(AVAILABLE_TICKETS);
            if (!isNull(jsonObj, CURRENCY_CODE))
                currencyCode = jsonObj.getString(CURRENCY_CODE);
            if (!isNull(jsonObj, SECTION))
                section = jsonObj.getString(SECTION);
            if (!isNull(jsonObj, ROW))
                row = jsonObj.getString(ROW);
            if (!isNull(jsonObj, TYPE))
                type = jsonObj.getString(TYPE);
            if (!isNull(jsonObj, PROVIDER_IMAGE))
                providerImage = jsonObj.getString(PROVIDER_IMAGE);
            // price is an int, so getInt drops any fraction, and 12.99 is read as 12.
            if (!isNull(jsonObj, PRICE))
                price = jsonObj.getInt(PRICE);
            if (!isNull(jsonObj, QUANTITY))
                quantity = jsonObj.getInt(QUANTITY);
            if (!isNull(jsonObj, CURRENCY_TYPE_ABBR))
                currencyTypeAbbr = jsonObj.getString(CURRENCY_TYPE_ABBR);
            if (!isNull(jsonObj, PROVIDER))
                provider = jsonObj.getString(PROVIDER);
            // A value getBoolean cannot read as a boolean throws and ends parsing before
            // ticketUrl.
            if (!isNull(jsonObj, ETICKET))
                eticket = jsonObj.getBoolean(ETICKET);
            if (!isNull(jsonObj, TICKET_URL))
                ticketUrl = jsonObj.getString(TICKET_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Ticket Request
    public static CustomAsyncHttpRequest getTicketsOfEventWithId(Context context, String eventId, JSONObject params, final InterfaceHttpRequest.HttpRequestListener callback) {

        // eventId fills the path template, so event "15" requests "/ws/v1/events/15/tickets";
        // params pass through unchanged.
        CustomAsyncHttpRequest httpRequest = new HttpGetJsonArrayResult(context,
                String.format("/ws/v1/events/%s/tickets", eventId),
                params,
                new InterfaceHttpRequest.HttpRequestArrayListener() {
                    @Override
                    public void complete(JSONArray result) {
                        // With no listener the parsed tickets are dropped silently.
                        if ((callback == null)) {
                            return;
                        }

                        if (result == null) {
                            callback.complete(null);
                        } else {
                            // An element that is not a JSON object makes the caller get null
                            // rather than the tickets parsed so far; an empty array gives an empty
                            // list.
                            try {
                                ArrayList<ZVTicket> tickets = new ArrayList<ZVTicket>();
                                for (int i=0; i < result.length(); i=i+1) {
                                    JSONObject obj = result.getJSONObject(i);
                                    ZVTicket ticket = new ZVTicket(obj);
                                    tickets.add(ticket);
                                }
                                callback.complete(tickets);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.complete(null);
                            }
                        }
                    }
                });
        return httpRequest;
    }

    public String getProvidedId() {
        return providedId;
    }

    public void setProvidedId(String providedId) {
        this.providedId = providedId;
    }

    public int getAvailableTickets() {
        return availableTickets;
    }

    public void setAvailableTickets(int availableTickets) {
        this.availableTickets = availableTickets;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProviderImage() {
        return providerImage;
    }

    public void setProviderImage(String providerImage) {
        this.providerImage = providerImage;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getCurrencyTypeAbbr() {
        return currencyTypeAbbr;
    }

    public void setCurrencyTypeAbbr(String currencyTypeAbbr) {
        this.currencyTypeAbbr = currencyTypeAbbr;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * False both for an offer that is not an e-ticket and for one whose eticket key was absent.
     */
    public boolean isEticket() {
        return eticket;
    }

    public void setEticket(boolean eticket) {
        this.eticket = eticket;
    }

    public String getTicketUrl() {
        return ticketUrl;
    }

    public void setTicketUrl(String ticketUrl) {
        this.ticketUrl = ticketUrl;
    }
}
