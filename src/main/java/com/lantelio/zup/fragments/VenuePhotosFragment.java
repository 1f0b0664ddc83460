/*
 * Shows a venue's photo list, with a loading overlay while the photos are fetched and an empty
 * layout when none come back. loadPhotos runs twice. On the first call, with isLoaded false, it
 * shows the TinderHUD, hides both the list and the empty layout, and starts
 * getInstaPhotosWithResult. The callback stores the result, sets isLoaded and calls loadPhotos
 * again, which now hides the HUD and shows either the list or the empty layout. Tapping a row
 * opens TicketImageViewDialogFragment with the cached bitmap for that photo's URL, or with the URL
 * itself when the cache has none.
 */
package com.lantelio.zup.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lantelio.zup.R;
import com.lantelio.zup.VenueTabBarActivity;
import com.lantelio.zup.adapter.PhotosArrayAdapter;
import com.lantelio.zup.customs.TinderHUD;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVVenue;
import com.lantelio.zup.models.ZVVenueInstaMedia;
import com.lantelio.zup.utils.image.WebImageCache;

import java.util.ArrayList;

public class VenuePhotosFragment extends Fragment {

    ZVVenue venue;

    Context context;
    ListView photosListView;
    LinearLayout emptyLayout;
    RelativeLayout containerLayout;
    TinderHUD hud;
    /**
     * Only the fetch callback sets this, and nothing clears it, so later loadPhotos calls on this
     * instance redraw from arrayPhotos instead of fetching again.
     */
    boolean isLoaded = false;

    /**
     * Null means no photos. An empty result is stored as null, so a single check picks the empty
     * layout.
     */
    ArrayList<ZVVenueInstaMedia> arrayPhotos;

    /** The system recreates the fragment with this: the venue that its activity shows. */
    public VenuePhotosFragment() {
        this(VenueTabBarActivity.venue);
    }
    
    public VenuePhotosFragment(ZVVenue venue) {
        super();

        this.venue = venue;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.venue_photos_frame, container, false);

        photosListView = (ListView) view.findViewById(R.id.venuePhotosListView);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
        containerLayout = (RelativeLayout) view.findViewById(R.id.containerLayout);

        photosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Rows are only visible once arrayPhotos is non-null, and the adapter is built
                // from that same list, so position indexes straight into it.
                ZVVenueInstaMedia photo = arrayPhotos.get(position);

                if (photo != null)
                {
                    WebImageCache imageCahce = new WebImageCache(context);

                    // Reusing a bitmap already in WebImageCache avoids a second download. The
                    // dialog gets the URL only when the cache returns null.
                    Bitmap imageBitmap = imageCahce.get(photo.getImageURL());

                    TicketImageViewDialogFragment imageViewDialogFragment = new TicketImageViewDialogFragment();

                    if (imageBitmap != null)
                        imageViewDialogFragment.setBitmap(imageBitmap);
                    else
                        imageViewDialogFragment.setImageUrl(photo.getImageURL());

                    imageViewDialogFragment.show(getFragmentManager(), null);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The context must be set before loadPhotos, which passes it to the HUD, the request and
        // the adapter.
        context = getActivity();

        loadPhotos();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void loadPhotos()
    {
        if (venue != null)
        {
            if (isLoaded)
            {
                if (hud != null)
                    hud.hidWithAnimate();

                if (arrayPhotos == null)
                {
                    photosListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    photosListView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                    PhotosArrayAdapter arrayAdapter = new PhotosArrayAdapter(context, R.layout.row_photos, arrayPhotos);

                    photosListView.setAdapter(arrayAdapter);
                }
            }
            else
            {
                // The HUD is created once and kept, so repeated loads reuse the same overlay
                // inside containerLayout.
                if (hud == null)
                    hud = new TinderHUD(context, containerLayout, R.drawable.avatar_venue);

                hud.showWithAnimate();

                photosListView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);

                venue.getInstaPhotosWithResult(context, new InterfaceHttpRequest.HttpRequestListener() {
                    @Override
                    public void complete(ArrayList<?> resultArray) {

                        isLoaded = true;

                        if (resultArray != null && resultArray.size() > 0)
                            arrayPhotos = (ArrayList<ZVVenueInstaMedia>)resultArray;
                        else
                            arrayPhotos = null;

                        loadPhotos();
                    }
                }).onRun();
            }

        }
    }
}
