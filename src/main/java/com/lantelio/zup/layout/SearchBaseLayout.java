/*
 * Abstract search popup: an edit text feeding a result list, with subclasses supplying how results
 * are fetched and shown. Typing or the keyboard search action goes through search, which for three
 * or more characters calls loadSearchSuggestions, or marks one more load through the dirty flag
 * while loading is set, and for empty text clears the results and calls reloadListView. A touch
 * outside the field and the filled rows closes the popup. showAnimation and hideAnimation fade the
 * layout in and out and move focus and the soft keyboard, guarded by the isOpened flag from the
 * base class.
 */
package com.lantelio.zup.layout;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.app.BaseAppStatusBar;
import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.interfaces.InterfaceSearchBase;
import com.lantelio.zup.utils.ResourceSize;

import java.util.ArrayList;

public abstract class SearchBaseLayout extends PopupBaseLayout
{
	Context context;

	/**
	 * loading marks a fetch in progress; dirty records that the text changed meanwhile, so the
	 * subclass fetches again when the current fetch finishes.
	 */
	boolean loading, dirty;

	/* View */
	EditText searchEditText;
	ListView searchResultListView;

	/* Data */
	ArrayList<?> suggestionObjects;

	/* Network */
	CustomAsyncHttpRequest asyncRequest;

	InterfaceSearchBase interfaceSearchBase;

	/**
	 * Only this constructor sets the listener; the other two leave it null.
	 */
	public SearchBaseLayout(Context context, InterfaceSearchBase listener)
	{
		super(context);

		this.context = context;

		this.interfaceSearchBase = listener;

		// Runs during construction, before any subclass constructor body.
		init();
	}

	public SearchBaseLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public SearchBaseLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	@SuppressLint("ClickableViewAccessibility")
	public void init()
	{
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = layoutInflater.inflate(R.layout.search_base_layout,
				this);

		// Starts hidden and transparent; showAnimation makes it visible.
		setAlpha(0f);
		setVisibility(View.GONE);

		searchEditText = (EditText) mainView.findViewById(R.id.searchEditText);
		// The hint depends on the exact runtime class: SearchEventLayout gets the event hint, any
		// other subclass the location hint.
		if (this.getClass() == SearchEventLayout.class)
		{
			searchEditText.setHint("Search for event");
		}
		else
		{
			searchEditText.setHint("Search for location");
		}
		searchResultListView = (ListView) mainView
				.findViewById(R.id.searchResultListView);

		searchEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Runs on every edit, so each keystroke may start a fetch.
				search(searchEditText.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				boolean result = false;
				// Only the search action is handled and consumed; any other action returns false
				// and gets the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					search(searchEditText.getText().toString());

					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							searchEditText.getWindowToken(), 0);

					result = true;
				}
				return result;
			}
		});
	}

	private void search(String searchString)
	{
		// Needs at least three characters; one or two do nothing and leave the current results
		// shown.
		if (searchString.length() > 2)
		{
			if (loading)
			{
				dirty = true;
			}
			else
			{
				loadSearchSuggestions();
			}
		}
		else if (searchString.length() == 0)
		{
			if (suggestionObjects != null)
			{
				suggestionObjects.clear();
			}

			reloadListView();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returning true takes the touch from the children, so a touch outside both the field and
		// the filled rows closes the popup instead of reaching them.
		boolean result = false;

		if (!isPointInsideView(event.getX(), event.getY(), searchEditText)
				&& !isPointInsideListView(event.getX(), event.getY(),
						searchResultListView))
		{
			result = true;

			hideAnimation();
		}

		return result;
	}

	public boolean isPointInsideListView(float x, float y, View view)
	{
		boolean result = true;

		// The list counts as a target only down to its last filled row: three results with
		// 48-pixel rows give an area 144 pixels high from the list's top. With no results the
		// whole list counts as outside.
		if (suggestionObjects != null && suggestionObjects.size() > 0)
		{
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int viewX = location[0];
			// The screen position is shifted up by the activity's top padding before it is
			// compared with the touch coordinates.
			int viewY = location[1]
					- BaseAppStatusBar.getActivityTopPadding(context);
			int viewWidth = view.getWidth();
			int viewHeight = (int) (ResourceSize.getPixels(context,
					R.dimen.search_row_height) * suggestionObjects.size());

			// Edges are exclusive, so a point on a border counts as outside; isPointInsideView
			// uses the same rule.
			if (!(x > viewX) || !(x < (viewX + viewWidth)) || !(y > viewY)
					|| !(y < (viewY + viewHeight)))
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}

		return result;
	}

	public boolean isPointInsideView(float x, float y, View view)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1]
				- BaseAppStatusBar.getActivityTopPadding(context);

		return (x > viewX && x < (viewX + view.getWidth()) && y > viewY && y < (viewY + view
				.getHeight()));
	}

	@Override
	public void showAnimation()
	{
		// Does nothing if already open; isOpened is set only once the fade-in ends.
		if (!isOpened)
		{
			setAlpha(0f);
			setVisibility(View.VISIBLE);

			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha",
					new float[]{0.0f, 1f});
			fadeIn.setDuration(500);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.play(fadeIn);

			animatorSet.start();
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
					// Once fully shown, the field gets focus and the soft keyboard is asked to
					// appear.
					setAlpha(1f);
					setVisibility(View.VISIBLE);

					setClickable(true);
					isOpened = true;

					searchEditText.setFocusable(true);
					searchEditText.requestFocus();

					InputMethodManager lManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(searchEditText,
							InputMethodManager.SHOW_IMPLICIT);
				}

				@Override
				public void onAnimationCancel(Animator arg0)
				{
				}
			});
		}
	}

	@Override
	public void hideAnimation()
	{
		// Fades out over 500 ms, then sets GONE, clears isOpened, hides the keyboard and stops the
		// layout taking clicks.
		if (isOpened)
		{
			setAlpha(1f);
			setVisibility(View.VISIBLE);

			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha",
					new float[]{1f, 0.0f});
			fadeOut.setDuration(500);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.play(fadeOut);

			animatorSet.start();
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
					setAlpha(0f);
					setVisibility(View.GONE);

					isOpened = false;

					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							searchEditText.getWindowToken(), 0);

					setClickable(false);
				}

				@Override
				public void onAnimationCancel(Animator arg0)
				{
				}
			});
		}
	}

	/**
	 * Subclasses rebuild the list from suggestionObjects here.
	 */
	public abstract void reloadListView();

	/**
	 * Subclasses start a fetch for the current field text here.
	 */
	public abstract void loadSearchSuggestions();
}
