/*
 * A dialog that edits the ticket filters kept in the shared Utility: the number of tickets,
 * e-tickets only, and a top price. onStart first derives the price range from tickets, then loads
 * the stored values into the spinner, switch and slider, then wires the controls. The slider's
 * progress is an offset from the minimum price. Done stores progress plus the minimum as the
 * current price, saves the other settings and calls applyFilter on the ticket fragment. tickets is
 * static, so every instance uses the list passed to the dialog built most recently.
 */
package com.lantelio.zup.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.global.Utility;
import com.lantelio.zup.models.ZVTicket;

import java.util.ArrayList;

public class TicketSettingDialogFragment extends DialogFragment {
	
	Spinner ticketNumberSpinner;
	Switch eticketSwitch;
	
	SeekBar priceSlider;
	TextView priceRangeTextView;
	
	Button cancelButton;
	Button doneButton;
	
	Context context;
	
	TicketFragment ticketFragment;
	/**
	 * Static, so each new dialog replaces the list for all instances. Only initPriceSettings reads
	 * it.
	 */
	public static ArrayList<ZVTicket> tickets;	
	
	public TicketSettingDialogFragment(TicketFragment ticketFragment, ArrayList<ZVTicket> ticketList) {
		this.ticketFragment = ticketFragment;
		tickets = ticketList;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ticket_setting, container, false);
		
		ticketNumberSpinner = (Spinner) rootView.findViewById(R.id.ticketNumberSpinner);
		eticketSwitch = (Switch) rootView.findViewById(R.id.eticketsOnlySwitch);
		priceSlider = (SeekBar) rootView.findViewById(R.id.ticketPriceSeekBar);
		priceRangeTextView = (TextView) rootView.findViewById(R.id.priceRangeTextView);
		
		cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
		doneButton = (Button) rootView.findViewById(R.id.doneButton);
				
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		context = getActivity();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		getDialog().setTitle("Ticket Settings");

		// The price range must be stored before initSettings reads it to size the slider.
		initPriceSettings();
		initSettings();
		setActions();
	}
	
	private void initPriceSettings() {
		if(tickets != null && tickets.size() != 0) {
			// Starts at the extremes so the first ticket sets both bounds. For prices 40, 25 and
			// 90 this gives a minimum of 25 and a maximum of 90.
			int minPrice = Integer.MAX_VALUE;
			int maxPrice = 0;
			
			for(ZVTicket item : tickets) {
				if(item.getPrice() > maxPrice)
					maxPrice = item.getPrice();
				
				if(item.getPrice() < minPrice)
					minPrice = item.getPrice();
			}
			
			Utility utility = Utility.sharedInstance(context);
			// Read before setMaxPrice replaces it, for the check below.
			int oldMaxPrice = utility.maxPrice();
			utility.setMinPrice(minPrice);
			utility.setMaxPrice(maxPrice);
			
			// A current price of DEFAULT_MAX_PRICE, or one equal to the previous maximum, is moved
			// to the new maximum. Any other current price is kept.
			if(utility.currentPrice() == Utility.DEFAULT_MAX_PRICE || utility.currentPrice() == oldMaxPrice)
				utility.setCurrentPrice(maxPrice);
		}
	}
	
	private void initSettings() {
		
		Utility utility = Utility.sharedInstance(context);
		
		int index = utility.numberOfTickets();
		// A stored ANY_NUMBER_OF_TICKETS selects the first spinner row. Done maps row 0 back to
		// it.
		if(index == Utility.ANY_NUMBER_OF_TICKETS)
			index = 0;
		
		ticketNumberSpinner.setSelection(index);
		
		eticketSwitch.setChecked(utility.eTicketsOnly());

		priceRangeTextView.setText("$" + utility.minPrice() + " - $" + utility.currentPrice());
				
		// The slider counts from the minimum. With a minimum of 25, a maximum of 90 and a current
		// price of 60, its max is 65 and its progress is 35.
		int min = utility.minPrice();
		priceSlider.setMax(utility.maxPrice() - min);
		priceSlider.setProgress(utility.currentPrice() - min);
	}
	
	private void setActions() {
		
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		doneButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Utility utility = Utility.sharedInstance(context);
				
				int index = ticketNumberSpinner.getSelectedItemPosition();
				if(index == 0)
					index = Utility.ANY_NUMBER_OF_TICKETS;
				
				utility.setNumberOfTickets(index);				
				utility.setEticketsOnly(eticketSwitch.isChecked());
				// Turns the offset back into a price: a progress of 35 with a minimum of 25 stores
				// 60.
				utility.setCurrentPrice(priceSlider.getProgress() + utility.minPrice());
				
				// Settings are saved before applyFilter runs, so the filter reads the new values.
				if(ticketFragment != null)
				{
					ticketFragment.applyFilter();
				}
				dismiss();
			}
		});
		
		priceSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user update the label. The setProgress call in initSettings
				// leaves the label that initSettings has already set.
				if(fromUser) {
					Utility utility = Utility.sharedInstance(context);
					priceRangeTextView.setText("$" + utility.minPrice() + " - $" + (utility.minPrice() + progress));
				}
			}
		});
	}
}
