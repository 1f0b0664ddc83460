/*
 * Lists venues near the user's current location and opens the venue screen for a tapped row.
 * loadData makes two passes. With isLoaded false, it shows the TinderHUD and requests venues for
 * the location and radius kept by SBAppManager. The callback stores the result, sets isLoaded and
 * calls loadData again to show the list or the empty layout. A tap hands the venue to
 * VenueTabBarActivity through its static venue field, which the venue fragments read in their
 * no-argument constructors.
 */
package com.lantelio.zup.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lantelio.zup.R;
import com.lantelio.zup.VenueTabBarActivity;
import com.lantelio.zup.adapter.VenuesArrayAdapter;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.customs.TinderHUD;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVVenue;

import java.util.ArrayList;

public class VenuesFragment extends BaseFragment {

    Context context;
    ListView venueListView;
    LinearLayout emptyLayout;
    RelativeLayout containerView;

    ArrayList<ZVVenue> venues;
    /**
     * Nothing resets this, so once the request has answered, loadData only redraws from venues.
     */
    boolean isLoaded = false;

    TinderHUD hud = null;

    public VenuesFragment() {
        super();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.venues_frame, container, false);

        venueListView = (ListView) view.findViewById(R.id.venueListView);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
        containerView = (RelativeLayout) view.findViewById(R.id.container);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();

        // This runs before the click listener is attached. Taps can only reach rows after the list
        // is made visible, which requires a non-empty venues.
        loadData();

        venueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Intent intent = new Intent(context, VenueTabBarActivity.class);

                // The static field must be set before startActivity, because the new activity's
                // fragments take their venue from it.
                VenueTabBarActivity.venue = venues.get(position);

                context.startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed() {

    }

    private void loadData()
    {
        if (isLoaded)
        {
            if (hud != null)
                hud.hidWithAnimate();

            // A null or empty result both lead to the empty layout; the callback already turns an
            // empty list into null.
            if (venues == null || venues.size() == 0)
            {
                emptyLayout.setVisibility(View.VISIBLE);
                venueListView.setVisibility(View.GONE);
            }
            else
            {
                emptyLayout.setVisibility(View.GONE);
                venueListView.setVisibility(View.VISIBLE);

                VenuesArrayAdapter arrayAdapter = new VenuesArrayAdapter(context, R.layout.row_venue, venues);
                venueListView.setAdapter(arrayAdapter);
            }
        }
        else
        {
            venueListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);

            SBAppManager appManager = SBAppManager.sharedmanager(context);

            // The coordinates come from the location held by SBAppManager, and the radius is
            // passed to the request as a float.
            double latitude = appManager.getMyLocation().latitude;
            double longitude = appManager.getMyLocation().longitude;

            if (hud == null)
                hud = new TinderHUD(context, containerView, R.drawable.avatar_venue);

            hud.showWithAnimate();

            ZVVenue.getVenuesAtLocation(context, latitude, longitude, appManager.getRadius().floatValue(), new InterfaceHttpRequest.HttpRequestListener() {
                @Override
                public void complete(ArrayList<?> resultArray) {
                    isLoaded = true;

                    if (resultArray != null && resultArray.size() > 0)
                        venues = (ArrayList<ZVVenue>) resultArray;
                    else
                        venues = null;

                    loadData();

                    hud.hidWithAnimate();
                }
            }).onRun();
        }
    }
}
