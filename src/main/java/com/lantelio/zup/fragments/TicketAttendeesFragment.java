/*
 * Shows an event's attendees in a grid, using the list already stored on the event, or else
 * fetching up to 100 from offset 0 and storing them back on the event. loadData either shows the
 * grid at once or shows the progress bar and starts the request; the callback sets isLoaded and
 * calls loadData again, which then takes the display branch. Before display, the current user's
 * own entry is removed; otherwise, unless the event's going value is 3, a null placeholder is put
 * at index 0. Tapping that placeholder sends a GOING request, and on success the placeholder is
 * removed.
 */
package com.lantelio.zup.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lantelio.zup.R;
import com.lantelio.zup.TicketTabBarActivity;
import com.lantelio.zup.adapter.AttendeesArrayAdapter;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.models.ZVExtendUser;

import java.util.ArrayList;

public class TicketAttendeesFragment extends Fragment {
    Context             context;
    
    GridView            attendeesGridView;
    ProgressBar         progressBar;    
    RelativeLayout      emptyLayout;
    
    AttendeesArrayAdapter arrayAdapter;
    
    ArrayList<ZVExtendUser> attendees;
    int                 selectedAttendeeIndex;
    
    boolean             isImGoing;    
    ZVEvent             event;
    
    /**
     * isChecked keeps the placeholder step to one run per display. isLoaded becomes true once an
     * attendee list is known, or once the request has answered, even with null.
     */
    boolean             isChecked=false;
    boolean             isLoaded=false;
    
    /** The system recreates the fragment with this: the event that its activity shows. */
    public TicketAttendeesFragment() {
        this(TicketTabBarActivity.event);
    }
    
    public TicketAttendeesFragment(ZVEvent event) {
        this.event=event;        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.ticket_attendees_frame, container, false);
        attendeesGridView=(GridView) view.findViewById(R.id.attendeesGridView);    
        progressBar=(ProgressBar)view.findViewById(R.id.loadingProgressBar);
        emptyLayout=(RelativeLayout)view.findViewById(R.id.emptyLayout);
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        context=getActivity();
        isImGoing=false;
        // Each display works on a fresh copy of the event's attendees, so the check runs again.
        isChecked=false;
        
        loadData();
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        TicketTabBarActivity activity=(TicketTabBarActivity)getActivity();
        activity.setTitleText(getResources().getString(R.string.event_attendees));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    private void loadData() {
        if (event!=null) {        
            if (event.getArrayAttendees()!=null) {
                // Cloned so that the removal and the placeholder insertion below change only this
                // fragment's list, not the list the event holds.
                attendees=(ArrayList<ZVExtendUser>)event.getArrayAttendees().clone();
                isLoaded=true;
            }
            
            if (isLoaded) {
                // The self-removal and placeholder insertion run at most once per display. A
                // second pass would add a second null cell.
                if (!isChecked)
                    checkingExistingMeInAttendees();
                attendeesGridView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                showAttendees();
            }
            else {
                attendeesGridView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                
                // If the request answers null, isLoaded is still set, so the re-entered loadData
                // skips the fetch. attendees stays null, and checkingExistingMeInAttendees builds
                // an empty list, so the grid shows only the placeholder.
                event.getAttendeesAtOffset(context, 0, 100, new InterfaceHttpRequest.HttpRequestListener() {
                    
                    @Override
                    public void complete(ArrayList<?> resultArray) {
                        isLoaded=true;
                        if ( resultArray != null ) {
                            attendees = (ArrayList<ZVExtendUser>) resultArray;
                            event.setArrayAttendees(attendees);
                        }
                        
                        loadData();
                    }
                }).onRun();
            }
        }        
    }
    
    /**
     * Leaves the list either without the user's own entry, matched by identifier with only the
     * first match removed, or with a placeholder added, never both. Example: [A, me, B] becomes
     * [A, B]; [A, B] with going not 3 becomes [null, A, B]; a null list with going 3 becomes an
     * empty list.
     */
    private void checkingExistingMeInAttendees() {
        isChecked=true;
        if ( attendees != null ) {
            String myIdentifier = SBAppManager.sharedmanager(context)
                                              .getMyInformation()
                                              .getIdentifier();
            for (ZVExtendUser cUser: attendees) {
                if (cUser.getIdentifier().equals(myIdentifier)) {
                    // Already attending: no "I'm going" placeholder cell
                    attendees.remove(cUser);
                    // Returning right after the removal stops the for-each from moving on over the
                    // changed list, and it also skips the placeholder.
                    return;
                }                    
            }
        } else {                        
            attendees = new ArrayList<ZVExtendUser>();
        }
        
        // A null entry at index 0 is the "I'm going" cell
        if (event.getGoing()==null||event.getGoing().intValue()!=3)
            attendees.add(0, null);
    }
    
    private void showAttendees() {
        if (attendees!=null) {
            arrayAdapter = new AttendeesArrayAdapter(context, R.layout.grid_cell_attendees, attendees);
            attendeesGridView.setAdapter(arrayAdapter);
            
            attendeesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index,
                        long id) {
                    // Only the placeholder reacts to a tap. Once it is removed, index 0 holds a
                    // real attendee and taps do nothing.
                    if ( index == 0  && attendees.get(0) == null ) {
                        setImGoing();
                    }
                }
            });
        }
    }
    
    private void setImGoing() {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Adding...");
        progressDialog.show();
        // On success the going value is set to 3 and the placeholder at index 0 is removed from
        // attendees, the list given to the adapter, before the adapter is notified. On failure
        // only the dialog closes and the placeholder stays.
        event.sendEventTapType(context, "GOING", new InterfaceHttpRequest.HttpRequestSuccessListener() {            
            @Override
            public void complete(boolean isSuccess) {
                progressDialog.dismiss();                
                if ( isSuccess ) {
                    event.setGoing(3);
                    attendees.remove(0);
                    
                    arrayAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
