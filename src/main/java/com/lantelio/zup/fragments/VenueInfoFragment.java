/*
 * Shows one venue's name and a sticky-header list of its details. The venue comes from the
 * constructor argument or, for the no-argument constructor, from the static
 * VenueTabBarActivity.venue. onCreateView binds the views and onActivityCreated fills them. When
 * the venue already has a street, city name and state, the list is built at once; otherwise the
 * venue is asked to fetch its detail, and the list is built only if that request succeeds.
 */
package com.lantelio.zup.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.VenueTabBarActivity;
import com.lantelio.zup.adapter.VenueInfoArrayAdapter;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVPerformer;
import com.lantelio.zup.models.ZVVenue;
import com.lantelio.zup.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

public class VenueInfoFragment extends Fragment {

    ZVVenue venue;
    ArrayList<ZVPerformer> sections;

    Context context;
    TextView venueNameTextView;
    StickyListHeadersListView venueInfoListView;

    /** The system recreates the fragment with this: the venue that its activity shows. */
    public VenueInfoFragment() {
        this(VenueTabBarActivity.venue);
    }
    
    public VenueInfoFragment(ZVVenue venue) {
        super();

        this.venue = venue;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.venue_info_frame, container, false);

        venueNameTextView = (TextView) view.findViewById(R.id.venueNameTextView);
        venueInfoListView = (StickyListHeadersListView) view.findViewById(R.id.venueInfoListView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();

        if (venue != null)
        {
            venueNameTextView.setText(venue.getName());

            // All five parts must be present and non-empty. A venue missing any of them, such as a
            // city with no state, is treated as not yet detailed and goes to the request below.
            if (venue.getStreet() != null && !venue.getStreet().isEmpty() &&
                venue.getCity() != null && venue.getCity().getName() != null &&
                !venue.getCity().getName().isEmpty() && venue.getCity().getState() != null &&
                !venue.getCity().getState().isEmpty())
                    setVenueInfo();
            else
            {
                // If the detail request reports failure, the list is never filled and only the
                // name stays shown.
                venue.getDetailWithResult(context, new InterfaceHttpRequest.HttpRequestSuccessListener() {
                    @Override
                    public void complete(boolean isSuccess) {

                        if (isSuccess)
                            setVenueInfo();
                    }
                }).onRun();
            }
        }
    }

    private void setVenueInfo()
    {
        // The address is checked again because this also runs from the request callback, where the
        // fetched detail may still lack part of the address; in that case no adapter is set.
        if (venue.getStreet() != null && !venue.getStreet().isEmpty() &&
            venue.getCity() != null && venue.getCity().getName() != null &&
            !venue.getCity().getName().isEmpty() && venue.getCity().getState() != null &&
            !venue.getCity().getState().isEmpty())
        {
            // A street S, city C and state T give "S\nC, T". Since this string always holds the
            // newline and comma, the Where section is always present and always first.
            String where = venue.getStreet() + "\n" + venue.getCity().getName() + ", " +
                    venue.getCity().getState();

            // headers and datas grow together, so entry i of headers titles entry i of datas.
            // Sections appear in the order Where, hours, payment, description, and each is skipped
            // when null or empty.
            ArrayList<String> headers = new ArrayList<String>();
            ArrayList<String> datas = new ArrayList<String>();

            if (!where.isEmpty())
            {
                headers.add("Where");

                datas.add(where);
            }

            String hoursOfOperation = venue.getHoursOfOperation();
            if (hoursOfOperation != null && !hoursOfOperation.isEmpty())
            {
                headers.add("Hours of operation");

                datas.add(hoursOfOperation);
            }

            String paymentOfInformation = venue.getPayments();
            if (paymentOfInformation != null && !paymentOfInformation.isEmpty())
            {
                headers.add("Payment Information");

                datas.add(paymentOfInformation);
            }

            String details = venue.getDescriptions();
            if (details != null && !details.isEmpty())
            {
                headers.add("Venue description");

                datas.add(details);
            }

            // The adapter gets the texts first and the headers second.
            VenueInfoArrayAdapter arrayAdapter = new VenueInfoArrayAdapter(context, datas, headers);
            venueInfoListView.setAdapter(arrayAdapter);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
