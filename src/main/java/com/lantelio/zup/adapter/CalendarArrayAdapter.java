/*
 * Lays out one month as a grid of day cells, with blank leading cells so each date falls under its
 * weekday column. From the year and the 1-based month, init computes the leading offset, the total
 * cell count and the cell positions of the selected date and of today (-1 when they fall in
 * another month). getView fills each cell and keeps references to the selected and today cells. A
 * tap uses them to move the highlight and then reports the tapped date to the listener.
 */
package com.lantelio.zup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lantelio.zup.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarArrayAdapter extends ArrayAdapter<Integer> {
	Context context;
	int resource;
	int year;
	int month;
	int selectedPosition;
	int todayPosition;
	/**
	 * start is the DAY_OF_WEEK of the 1st (Sunday is 1), and end is the total number of cells,
	 * blanks included.
	 */
	int start;
	int end;
	TextView selectedTextView;
	TextView todayTextView;
	
	CalendarCellListener calendarListener = null;
	
	public CalendarArrayAdapter(Context context, int resource, int mYear, int mMonth, Date selectedDate, CalendarCellListener calendarListener) {
		super(context, resource);
		this.context = context;
		this.resource = resource;
		this.calendarListener = calendarListener;
		
		year = mYear;
		month = mMonth;
		init(selectedDate);
	}
	
	@SuppressLint({ "UseValueOf", "SimpleDateFormat" })
	private void init(Date date)
	{
		Calendar cal = new GregorianCalendar();
		// Fixing the day at 1 makes the calendar resolve to the first of the month; a leftover day
		// such as 31 could otherwise roll into the next month.
		cal.set(Calendar.DATE, 1);
		// Calendar months are 0-based, while the month field is 1-based.
		cal.set(Calendar.MONTH, month-1);
		cal.set(Calendar.YEAR, year);
		
		int startDay = cal.get(Calendar.DAY_OF_WEEK);
		int lastDate = cal.getActualMaximum(Calendar.DATE);
		cal.set(Calendar.DATE, lastDate);
		int endDay = cal.get(Calendar.DATE);
		
		start = startDay;
		// Example: a 30-day month starting on a Wednesday (4) gives start 4 and end 33, so cells 0
		// to 2 are blank, cell 3 is day 1 and cell 32 is day 30.
		end = startDay + endDay -1;
		
		Date nowDate = new Date();
		
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
		// Year, month and day are read as numbers by formatting both dates. The "MM" month is
		// 1-based, so it compares directly with month.
		int selectedYear = Integer.parseInt(simpleDateformat.format(date));
		int todayYear = Integer.parseInt(simpleDateformat.format(nowDate));
		
		simpleDateformat = new SimpleDateFormat("MM"); 
		int selectedMonth = Integer.parseInt(simpleDateformat.format(date));
		int todayMonth = Integer.parseInt(simpleDateformat.format(nowDate));
		
		simpleDateformat = new SimpleDateFormat("dd"); 
		int selectedDay = Integer.parseInt(simpleDateformat.format(date));
		int todayDay = Integer.parseInt(simpleDateformat.format(nowDate));
		
		if( selectedYear == year && selectedMonth == month){
			// Day d sits at cell start + d - 2; with start 4, day 15 is cell 17.
			this.selectedPosition = start + selectedDay - 2;
		} else {
			this.selectedPosition = -1;
		}
		
		if( todayYear == year && todayMonth == month ) {
			this.todayPosition = start + todayDay - 2;
		} else {
			this.todayPosition = -1;
		}
	}
	
	@Override
    public int getCount() {
        return end;
    }
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
            
            holder = new ViewHolder();
            holder.dayTextView = (TextView) v.findViewById(R.id.dayCellTextView);
            
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }
		
		final TextView dayTextView = holder.dayTextView;
		// The inverse of the cell mapping: cell 17 with start 4 gives 17 - 4 + 2 = 15. Cells
		// before start - 1 give zero or less and render blank.
		Integer date = position - start + 2;
		if (date > 0) {
			holder.dayTextView.setText("" + date);
			holder.dayTextView.setClickable(true);
			holder.dayTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					// Today's marker is restored in case today was the selection, then the
					// previous selection is cleared unless it was today.
					if (todayTextView != null) {
						todayTextView.setBackgroundResource(R.drawable.calendar_today_background);
					}
					if (selectedTextView != null && selectedTextView != todayTextView) {
						selectedTextView.setBackgroundColor(Color.parseColor("#00ffffff"));
					}
					dayTextView.setBackgroundResource(R.drawable.calendar_selected_background);
					
					selectedTextView = dayTextView;
					
					if (calendarListener != null) {
						Calendar cal = new GregorianCalendar();
						// The day is read back from the cell's text, so the text must hold only
						// the number set above. The time of day stays at the current time.
						cal.set(Calendar.DATE, Integer.parseInt((String)selectedTextView.getText()));
						cal.set(Calendar.MONTH, month-1);
						cal.set(Calendar.YEAR, year);

						calendarListener.clickedDay(cal.getTime());
					}
				}
			});
			
			// today is recorded even when it is also the selected cell, so a later tap can restore
			// today's marker on it.
			if (todayPosition == position)
				todayTextView = holder.dayTextView;
			if (selectedPosition == position) {
				selectedTextView = holder.dayTextView;
				holder.dayTextView.setBackgroundResource(R.drawable.calendar_selected_background);
			} else if (todayPosition == position) {
				todayTextView = holder.dayTextView;
				holder.dayTextView.setBackgroundResource(R.drawable.calendar_today_background);
			} else {
				// Clearing the background matters because a recycled cell may still carry an
				// earlier highlight.
				holder.dayTextView.setBackgroundColor(Color.parseColor("#00ffffff"));
			}
			
		} else {
			// Leading blank cells get no text, no highlight and no click handling.
			holder.dayTextView.setText("");
			holder.dayTextView.setBackgroundColor(Color.parseColor("#00ffffff"));
			holder.dayTextView.setClickable(false);
		}
		
		return v;
	}
	
	class ViewHolder {
		TextView dayTextView;
	}
	
	public interface CalendarCellListener {
		public void clickedDay(Date selectedDate);
	}
	
}
