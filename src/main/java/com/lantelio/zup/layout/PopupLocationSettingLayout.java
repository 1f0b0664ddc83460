/*
 * Popup for choosing between GPS and a named location, backed by the shared SBAppManager settings.
 * init must run before the setters: it finds the views, wires the GPS switch and the location row,
 * then sets the switch from the stored settings. Turning GPS on copies the actual location into
 * the chosen one and closes the popup; tapping the row closes it and asks the listener to change
 * the location.
 */
package com.lantelio.zup.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.interfaces.InterfaceLocationSetting;

public class PopupLocationSettingLayout extends PopupBaseLayout
{
	Context context;

	InterfaceLocationSetting locationSettingListener;

	Switch switchGPS;
	RelativeLayout locationNameLayout;
	TextView locationNameTextView;

	public PopupLocationSettingLayout(Context context)
	{
		super(context);
		this.context = context;
	}

	public PopupLocationSettingLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public PopupLocationSettingLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void init(InterfaceLocationSetting locationSettingListener)
	{
		this.locationSettingListener = locationSettingListener;
		super.init(getResources().getDimension(
				R.dimen.location_setting_layout_height));

		switchGPS = (Switch) findViewById(R.id.switchGPS);
		switchGPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				SBAppManager appManager = SBAppManager.sharedmanager(context);

				setUseGPS(isChecked);
				// Only turning GPS on copies the actual location name and position into the chosen
				// ones and closes the popup; turning it off leaves the popup open, and the
				// listener is told in both cases.
				if (isChecked)
				{
					appManager.setMyLocationName(appManager
							.getMyActualLocationName());
					appManager.setMyLocation(appManager.getMyActualLocation());
					locationNameTextView.setText(appManager.getMyLocationName());

					hideAnimation();
				}

				if (locationSettingListener != null)
				{
					locationSettingListener.onGPS(isChecked);
				}
			}
		});

		// Both views are found before the setUseGPS call below, because setChecked can fire the
		// switch listener above, which uses them.
		locationNameTextView = (TextView) findViewById(R.id.locationNameTextView);

		locationNameLayout = (RelativeLayout) findViewById(R.id.locationNameLayout);
		locationNameLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				hideAnimation();

				if (locationSettingListener != null)
				{
					locationSettingListener.changeLocationSetting();
				}
			}
		});

		SBAppManager appManager = SBAppManager.sharedmanager(context);
		boolean enableGPS = appManager.isEnableGPS();
		switchGPS.setEnabled(enableGPS);

		// When GPS is not enabled the switch is disabled and forced off, whatever the stored
		// choice.
		if (enableGPS)
		{
			setUseGPS(appManager.isUseGPS());
		}
		else
		{
			setUseGPS(false);
		}

		setLocationName(appManager.getMyLocationName());
	}

	public void setLocationName(String locationName)
	{
		locationNameTextView.setText(locationName);
	}

	public void setUseGPS(boolean useGPS)
	{
		this.switchGPS.setChecked(useGPS);

		// The location row is drawn at half opacity while GPS is on and at full opacity otherwise;
		// it stays clickable either way.
		if (useGPS)
		{
			this.locationNameLayout.setAlpha(0.5f);
		}
		else
		{
			this.locationNameLayout.setAlpha(1.0f);
		}
	}

	public void setEnableGPS(boolean enableGPS)
	{
		this.switchGPS.setEnabled(enableGPS);
	}



}
