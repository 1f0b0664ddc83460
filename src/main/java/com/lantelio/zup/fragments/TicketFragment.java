/*
 * Shows ticket listings for an event beneath a header that holds the event name, the city and
 * time, and a seating-chart image. On activity creation it reuses tickets loaded earlier;
 * otherwise it fetches the event by identifier, replaces the event with the parsed result (keeping
 * the old seating chart if the new one is empty), and then loads tickets. Tickets are fetched only
 * when the event has one of five named providers; otherwise the event's HTML description is shown
 * in a web view. The pending request is kept in tasks, so onPause can cancel it and onResume can
 * rerun it until loading finishes.
 */
package com.lantelio.zup.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.TicketTabBarActivity;
import com.lantelio.zup.WebViewActivity;
import com.lantelio.zup.adapter.TicketArrayAdapter;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.customs.PullToRefreshListView;
import com.lantelio.zup.global.Utility;
import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.layout.TicketChartImageLayout;
import com.lantelio.zup.models.ZVDataManager;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.models.ZVEventProvider;
import com.lantelio.zup.models.ZVTicket;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.SmartImageView;
import com.lantelio.zup.utils.image.WebImageCache;

import java.util.ArrayList;

import org.json.JSONObject;

public class TicketFragment extends Fragment implements TicketChartImageLayout.ViewClickListener {
    Context                         context;
    
    TextView                        ticketNameTextView;
    TextView                        ticketDescriptionTextView;    
    SmartImageView                  chartImageView;
    
    PullToRefreshListView           ticketListView;
    WebView                         ticketWebView;
    RelativeLayout                  ticketEmptyLayout;    
    TicketChartImageLayout          ticketChartImageLayout;
    TicketArrayAdapter              arrayAdapter;
    
    /**
     * tickets is the list shown by the adapter and is rebuilt by applyFilter. backupTickets is an
     * unfiltered copy taken at load time and is the source for every filter pass. It is null when
     * no tickets came back, which makes the settings button do nothing.
     */
    ArrayList<ZVTicket>             tickets;
    ArrayList<ZVTicket>             backupTickets;
    
    ZVEvent                         event;
    
    boolean                         isLoaded=false;
    
    ImageView                       loadingImageView;
    
    /**
     * The request in flight, or null once a callback has run; onPause and onResume use it to
     * cancel and rerun.
     */
    CustomAsyncHttpRequest          tasks=null;
    
    /** The system recreates the fragment with this: the event that its activity shows. */
    public TicketFragment() {
        this(TicketTabBarActivity.event);
    }
    
    public TicketFragment(ZVEvent event) {
        this.event=event;        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.ticket_frame, container, false);        
        
        // Init top Views
        ticketNameTextView=(TextView)view.findViewById(R.id.ticketNameTextView);
        ticketDescriptionTextView=(TextView)view.findViewById(R.id.ticketDescriptionTextView);
        chartImageView=(SmartImageView)view.findViewById(R.id.chartImageView);
        
        ticketListView=(PullToRefreshListView)view.findViewById(R.id.ticketListView);
        loadingImageView=(ImageView)view.findViewById(R.id.ticketLoadingImageView);
        
        ticketWebView=(WebView)view.findViewById(R.id.ticketWebView);
        ticketWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        
        ticketEmptyLayout=(RelativeLayout)view.findViewById(R.id.ticketEmptyLayout);
        
        ticketChartImageLayout=(TicketChartImageLayout)view.findViewById(R.id.headerContainer);
        
        view.findViewById(R.id.ticketSettingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings dialog opens only after a load that returned tickets, and it
                // receives this fragment and the full unfiltered list.
                if (backupTickets!=null) {
                    TicketSettingDialogFragment ticketSettingDailog=new TicketSettingDialogFragment(TicketFragment.this, backupTickets);
                    ticketSettingDailog.show(getFragmentManager(), null);
                }
            }
        });
        
        ticketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                openTicket(arrayAdapter.getItem(index));
                
            }
        });        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);        
        
        context=getActivity();
        
        if ( event != null ) {
            displayOverviewInfo();
            
            loadImageView();
            
            // If tickets from an earlier load are still held, the list is rebuilt without a
            // request. An event that loaded zero tickets, or one shown as a description, goes back
            // through getEventInfo.
            if ( isLoaded && tickets != null && tickets.size() > 0 ) {
                arrayAdapter = new TicketArrayAdapter(context, R.layout.row_ticket, tickets);
                ticketListView.setAdapter(arrayAdapter);
                ticketListView.setHeader(ticketChartImageLayout);
                
                showListView();
            }
            else {
                getEventInfo();
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ticketChartImageLayout.setOnClickListener(this);
        TicketTabBarActivity activity=(TicketTabBarActivity)context;
        activity.setTitleText(getResources().getString(R.string.buy_tickets));
        // Reruns a request that onPause cancelled. After a completed load, tasks is null, so
        // nothing is sent again.
        if (!isLoaded&&tasks!=null)
            tasks.onRun();
    }
    
    @Override
    public void onPause() {        
        if (tasks!=null)
            tasks.onCancel();
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        // The filter settings live in the shared Utility instance rather than in the fragment, so
        // they are reset here when the fragment goes away.
        Utility.sharedInstance(context).initializeTicketSettings();
        
        super.onDestroy();
    }
    
    /**
     * A cached chart bitmap is shown at once; otherwise the image is loaded by URL, and the
     * callback sets it only when the download produced a bitmap.
     */
    private void loadImageView() {
        WebImageCache webImageCache=new WebImageCache(context);
        Bitmap bitmap=webImageCache.get(event.getSeatingChart());
        if (bitmap!=null) {            
            chartImageView.setImageBitmap(bitmap);
        } else {
            chartImageView.setImageUrl(event.getSeatingChart(), new SmartImageTask.OnCompleteListener() {                
                @Override
                public void onComplete() {
                }
                
                @Override
                public void onComplete(Bitmap bitmap) {
                    if ( bitmap != null ) {
                        chartImageView.setImageBitmap(bitmap);
                    }
                    onComplete();
                }
            });
        }
    }
    
    /**
     * Each call rebuilds tickets from backupTickets, so filters never stack and every pass starts
     * from the full loaded set. It does nothing before the first load that returned tickets,
     * because backupTickets or arrayAdapter is still null then.
     */
    public void applyFilter() {
        if (backupTickets==null||arrayAdapter==null||ticketListView==null)
            return;
        
        if ( arrayAdapter != null ) {
            arrayAdapter.clear();
            arrayAdapter=null;
        }
        
        if ( ticketListView != null ) {
            ticketListView.setAdapter(null);
        }
        
        if ( tickets != null ) {
            tickets.clear();
            tickets=null;
        }
        
        // A fresh list and a fresh adapter are built, since the old adapter and list were emptied
        // above.
        tickets=new ArrayList<ZVTicket>();
        
        Utility utility=Utility.sharedInstance(context);
        int numberOfTickets=utility.numberOfTickets();
        int maxPrice=utility.currentPrice();
        boolean isOnlyETicket=utility.eTicketsOnly();
        
        for (ZVTicket cTicket: backupTickets) {
            // A numberOfTickets of ANY_NUMBER_OF_TICKETS turns this filter off. Otherwise a listing
            // needs at least that many tickets and a quantity of the same parity. For 2 wanted,
            // quantity 3 is skipped, while 4 and 6 pass.
            if (numberOfTickets!=Utility.ANY_NUMBER_OF_TICKETS&&(numberOfTickets>cTicket.getQuantity()||cTicket.getQuantity()%2!=numberOfTickets%2))
                continue;
            // Listings priced above the current price setting are dropped; a price equal to it
            // passes.
            if (cTicket.getPrice()>maxPrice)
                continue;
            // With the e-tickets-only setting on, every listing that is not an e-ticket is
            // dropped; with it off, this test lets everything through.
            if (isOnlyETicket&&(!isOnlyETicket||!cTicket.isEticket()))
                continue;
            tickets.add(cTicket);
        }
        
        arrayAdapter=new TicketArrayAdapter(context, R.layout.row_ticket, tickets);
        ticketListView.setAdapter(arrayAdapter);
    }
    
    private void displayOverviewInfo() {
        if (event!=null) {
            
            ticketNameTextView.setText(event.getName());
            
            String cityName="";
            if (event.getVenue()!=null&&event.getVenue().getCity()!=null)
                cityName=event.getVenue().getCity().getName();            
            String timeText=Utility.sharedInstance(context).stringFromTimeInterval(event.getTime());
            
            // Example: a city named Boston gives "Boston / " followed by the time. No venue, no
            // city, or an empty city name gives the time alone.
            if (cityName!=null&&!cityName.isEmpty()) {
                ticketDescriptionTextView.setText(cityName+" / "+timeText);
            } else {
                ticketDescriptionTextView.setText(timeText);
            }
        }
    }
    
    /**
     * This method and the three after it each make exactly one of the four content views visible,
     * so the screen never shows two states at once.
     */
    private void showEmptyNotify() {
        ticketEmptyLayout.setVisibility(View.VISIBLE);
        ticketWebView.setVisibility(View.GONE);
        loadingImageView.setVisibility(View.GONE);
        ticketListView.setVisibility(View.GONE);
    }
    
    private void showLoadingImage() {
        ticketEmptyLayout.setVisibility(View.GONE);
        ticketWebView.setVisibility(View.GONE);
        loadingImageView.setVisibility(View.VISIBLE);
        ticketListView.setVisibility(View.GONE);
    }
    
    private void showWebView() {
        ticketEmptyLayout.setVisibility(View.GONE);
        ticketWebView.setVisibility(View.VISIBLE);
        loadingImageView.setVisibility(View.GONE);
        ticketListView.setVisibility(View.GONE);
    }
    
    private void showListView() {
        ticketEmptyLayout.setVisibility(View.GONE);
        ticketWebView.setVisibility(View.GONE);
        loadingImageView.setVisibility(View.GONE);
        ticketListView.setVisibility(View.VISIBLE);
    }
    
    /**
     * The event is re-read by identifier before tickets load, and the parsed result replaces the
     * event field for every later step. A null answer shows the empty message and loads no
     * tickets.
     */
    private void getEventInfo() {
        showLoadingImage();
        tasks = ZVEvent.getEventWithIdentifier(context, event.getIdentifier(), new InterfaceHttpRequest.HttpRequestJsonListener() {
            @Override
            public void complete(JSONObject json) {
                tasks=null;
                if ( json == null ) {
                    showEmptyNotify();
                } else {
                    // Saved before the event is replaced, because the fresh JSON may lack a
                    // seating chart, and the chart already on screen would otherwise be lost.
                    String seatingChart=event.getSeatingChart();
                    event=new ZVEvent(json);
                    if (event.getSeatingChart()==null||event.getSeatingChart().isEmpty())
                        event.setSeatingChart(seatingChart);
                    
                    displayOverviewInfo();
                    
                    loadImageView();
                    
                    loadData();
                }
            }
        });
        tasks.onRun();
    }
    
    /**
     * Uses one of two paths: events with a listed provider fetch up to 100 tickets from offset 0;
     * all others show their description instead.
     */
    private void loadData() {
        if ( checkProvider() ) {
            showLoadingImage();
            
            tasks = ZVDataManager.sharedInstance().getTicketsOfEventWithId(context, event.getIdentifier(), 0, 100, new InterfaceHttpRequest.HttpRequestListener() {
                @Override
                public void complete(ArrayList<?> resultArray) {
                    
                    tasks=null;
                    isLoaded=true;
                    if ( TicketFragment.this != null ) {
                        if ( resultArray != null && resultArray.size() != 0 ) {
                            // The clone is taken before tickets goes to the adapter, because
                            // applyFilter clears tickets, and a shared list would empty
                            // backupTickets too.
                            backupTickets=(ArrayList<ZVTicket>)resultArray.clone();
                            tickets = (ArrayList<ZVTicket>)resultArray;
                            arrayAdapter = new TicketArrayAdapter(context, R.layout.row_ticket, tickets);
                            ticketListView.setAdapter(arrayAdapter);
                            ticketListView.setHeader(ticketChartImageLayout);                            
                            
                            showListView();
                        } else {
                            // A null or empty result shows the empty message. Clearing
                            // backupTickets keeps both the settings button and applyFilter
                            // inactive.
                            showEmptyNotify();
                            backupTickets=null;
                        }
                    }
                }
            });
            tasks.onRun();
        } else {
            // For an event with no listed provider, the description is rendered as HTML. isLoaded
            // is set so that onResume does not retry.
            ticketWebView.loadDataWithBaseURL(null, event.getDescriptions(), "text/html", "UTF-8", null);
            
            showWebView();
            
            isLoaded=true;
        }
    }
    
    /**
     * Returns true when any provider on the event has a name exactly equal, case included, to one
     * of the five fixed names. An event with no providers gives false.
     */
    private boolean checkProvider() {
        
        String[] recommendProvider=new String[] {
                "VIAGOGO",
                "VIVIDSEATS",
                "TICKETNETWORK",
                "TICKETCITY",
                "RAZORGATOR"            
        };
        
        for (int i=0; i<recommendProvider.length; i++) {
            ArrayList<ZVEventProvider> providers=event.getEventProviders();
            for (int j=0; j<providers.size(); j++) {
                if ( providers.get(j)
                              .getName()
                              .equals(recommendProvider[i]) ) {
                    return true;
                }
            }
        }
        return false;
    }
    
    @SuppressLint("DefaultLocale")
    private void openTicket(ZVTicket ticket) {
        // The ticket and URL reach WebViewActivity through static fields, so both must be set
        // before the activity starts. The URL joins the ticket's own URL part with a quantity of
        // 1, the event identifier and the current user's identifier.
        WebViewActivity.ticket=ticket;
        
        WebViewActivity.url=String.format("http://tickets.example%s&ztq=%d&eventid=%s&userId=%s&source=IOS-APP", ticket.getTicketUrl(), 1, event.getIdentifier(), SBAppManager.sharedmanager(context)
                                                                                                                                                             .getMyInformation()
                                                                                                                                                             .getIdentifier());
        
        System.out.println(WebViewActivity.url);
        Intent intent=new Intent(context, WebViewActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * Tapping the header opens the chart in a dialog. It uses the cached bitmap when there is one;
     * otherwise the dialog gets the chart URL to load.
     */
    @Override
    public void onViewClickListener() {
        if (event!=null) {            
            WebImageCache webImageCache=new WebImageCache(context);
            Bitmap bitmap=webImageCache.get(event.getSeatingChart());
            
            TicketImageViewDialogFragment imageViewDialogFragment=new TicketImageViewDialogFragment();
            if (bitmap!=null){
                imageViewDialogFragment.setBitmap(bitmap);
            } else {
                imageViewDialogFragment.setImageUrl(event.getSeatingChart());
            }
            imageViewDialogFragment.show(getFragmentManager(), null);
        }
    }
}
