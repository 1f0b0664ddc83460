/*
 * Shows a month calendar in a popup, lets the user step between months and reports the day they
 * pick. init must run first: it reads the layout's views, sets the shown month from the given date
 * unless one is already stored, builds a seven-column GridView and fills it through
 * setArrayAdapter. The year and month live in static fields shared by every instance, so a later
 * popup opens on the month last viewed. The prev and next buttons go through changeMonth, and a
 * tapped cell comes back through clickedDay, which closes the popup and passes the date on to the
 * listener.
 */
package com.lantelio.zup.layout;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.adapter.CalendarArrayAdapter;
import com.lantelio.zup.customs.CustomImageButton;
import com.lantelio.zup.interfaces.InterfaceEventsMapCalendar;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PopupCalendarLayout extends PopupBaseLayout
		implements
			CalendarArrayAdapter.CalendarCellListener
{

	/**
	 * Month runs from 1 to 12; zero or less in either field means not yet set, which init checks
	 * before seeding them.
	 */
	static int currentYear, currentMonth;

	/* Calendar */
	RelativeLayout calendarContainer;
	CalendarArrayAdapter currentCalendarArrayAdapter;
	GridView currentCalendarGridView;
	int calendarWidth, calendarHeight;
	TextView monthTextView, yearTextView;
	CustomImageButton nextMonthButton, prevMonthButton;
	/**
	 * Passed to every new adapter, so a rebuilt grid marks this date.
	 */
	Date selectedDate;

	Context context;
	InterfaceEventsMapCalendar eventsMapCalendarListener;

	public PopupCalendarLayout(Context context)
	{
		super(context);
		this.context = context;
	}

	public PopupCalendarLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public PopupCalendarLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	@SuppressLint("SimpleDateFormat")
	public void init(Date date, InterfaceEventsMapCalendar eventsMapCalendarListener)
	{
		this.eventsMapCalendarListener = eventsMapCalendarListener;
		super.init(getResources().getDimension(
				R.dimen.calendar_layout_height));
		monthTextView = (TextView) findViewById(R.id.monthTextView);
		yearTextView = (TextView) findViewById(R.id.yearTextView);

		this.selectedDate = date;

		// Seeds from the given date only when nothing is stored: a date in March 2015 gives 2015
		// and 3, while a month already stored is kept even if a different date is passed.
		if (PopupCalendarLayout.currentYear <= 0
				|| PopupCalendarLayout.currentMonth <= 0)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			PopupCalendarLayout.currentYear = Integer.parseInt(sdf.format(date));

			sdf = new SimpleDateFormat("MM");
			PopupCalendarLayout.currentMonth = Integer.parseInt(sdf
					.format(date));
		}
		displayYearAndMonth();

		calendarContainer = (RelativeLayout) findViewById(R.id.calendarContainer);

		calendarWidth = getResources().getDimensionPixelOffset(
				R.dimen.calendar_container_width);

		calendarHeight = getResources().getDimensionPixelOffset(
				R.dimen.calendar_container_height);

		currentCalendarGridView = new GridView(context);
		// Seven columns, one per weekday.
		currentCalendarGridView.setNumColumns(7);
		currentCalendarGridView.setClickable(false);
		currentCalendarGridView.setFocusable(false);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);



		currentCalendarGridView.setLayoutParams(params);
		calendarContainer.addView(currentCalendarGridView);

		prevMonthButton = (CustomImageButton) findViewById(R.id.prevMonthButton);
		prevMonthButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeMonth(-1);
			}
		});
		nextMonthButton = (CustomImageButton) findViewById(R.id.nextMonthButton);
		nextMonthButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeMonth(1);
			}
		});

		setArrayAdapter();
	}

	private void displayYearAndMonth()
	{
		yearTextView.setText("" + currentYear);
		// getMonths is zero-based, hence currentMonth - 1; month 3 shows the locale's third month
		// name.
		monthTextView.setText(new DateFormatSymbols().getMonths()[currentMonth - 1]);
	}

	private void setArrayAdapter()
	{
		// The old adapter is detached and cleared before a new one is built for the stored month,
		// so the grid never mixes cells from two months.
		if (currentCalendarGridView != null)
		{
			currentCalendarGridView.setAdapter(null);
		}
		if (currentCalendarArrayAdapter != null)
		{
			currentCalendarArrayAdapter.clear();
			currentCalendarArrayAdapter = null;
		}

		if (currentCalendarGridView != null)
		{
			currentCalendarArrayAdapter = getCalendarArrayAdapter(0);
			currentCalendarGridView.setAdapter(currentCalendarArrayAdapter);
		}
	}

	private CalendarArrayAdapter getCalendarArrayAdapter(int monthOffset)
	{
		int year = PopupCalendarLayout.currentYear;
		int month = PopupCalendarLayout.currentMonth;

		// offset by the given number of months
		month += monthOffset;

		// Wraps by a single year: month 12 with offset 1 gives 13, which becomes January of the
		// next year, and month 1 with offset -1 becomes December of the previous year.
		if (month <= 0)
		{
			month = 12;
			--year;
		}
		else if (month > 12)
		{
			month = 1;
			++year;
		}

		return new CalendarArrayAdapter(context, R.layout.row_calendar,
				year, month, selectedDate, this);
	}

	private void changeMonth(int monthOffset)
	{
		// Both buttons stay disabled until the fade-in ends, so taps cannot stack month changes
		// during the animation.
		nextMonthButton.setEnabled(false);
		prevMonthButton.setEnabled(false);

		// move by the given number of months
		PopupCalendarLayout.currentMonth += monthOffset;

		// Same wrap as getCalendarArrayAdapter: stepping back from January gives December of the
		// previous year.
		if (PopupCalendarLayout.currentMonth <= 0)
		{
			PopupCalendarLayout.currentMonth = 12;
			--PopupCalendarLayout.currentYear;
		}
		else if (PopupCalendarLayout.currentMonth > 12)
		{
			PopupCalendarLayout.currentMonth = 1;
			++PopupCalendarLayout.currentYear;
		}

		setArrayAdapter();

		// The grid is refilled first, then faded in from transparent over 500 ms.
		ObjectAnimator fadeInCalendar = ObjectAnimator.ofFloat(
				currentCalendarGridView, "alpha", new float[]{0.0f, 1f});
		fadeInCalendar.setDuration(500);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(fadeInCalendar);

		animatorSet.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator arg0)
			{
			}

			@Override
			public void onAnimationRepeat(Animator arg0)
			{
			}

			@Override
			public void onAnimationEnd(Animator arg0)
			{
				nextMonthButton.setEnabled(true);
				prevMonthButton.setEnabled(true);
			}

			@Override
			public void onAnimationCancel(Animator arg0)
			{
			}
		});
		animatorSet.start();

		displayYearAndMonth();
	}

	@Override
	public void clickedDay(Date date)
	{
		// The grid is rebuilt so the picked day is marked, the popup closes, and only then is the
		// date handed to the listener.
		this.selectedDate = date;
		setArrayAdapter();

		hideAnimation();
		eventsMapCalendarListener.selectedDate(this.selectedDate);
	}
}
