/*
 * Shows a pop-up card for the event behind a map marker. setEvent stores the marker, event and
 * map, zooms the camera to the marker and calls render 500 ms later; render fills the labels and
 * going icon, shows the event picture and attendee avatars, then makes the card visible and fades
 * it in. The picture and attendee sections appear at once from cache or known counts; otherwise
 * they are fetched and expanded later, only if the card is still open on the same event.
 * moveCamera recentres the map so the card fits above the marker, using heights that init
 * computes, so init must run before any other call.
 */
package com.lantelio.zup.layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lantelio.zup.HomeActivity;
import com.lantelio.zup.R;
import com.lantelio.zup.customs.CircleImageView;
import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.interfaces.InterfaceInfoWindow;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.utils.ResizeAnimation;
import com.lantelio.zup.utils.ResourceSize;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.SmartImageView;
import com.lantelio.zup.utils.image.WebImageCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PopPinInfoWindow extends RelativeLayout {
	Context context;
	/**
	 * Set true by showAnimation and false by hide; the delayed download callbacks check it before
	 * expanding a section.
	 */
	public boolean isOpened;  
	Marker marker;
	ZVEvent event;
	GoogleMap mapView;
	
	public PopPinInfoWindow(Context context) {
		super(context);
		this.context = context;
	}
	public PopPinInfoWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public PopPinInfoWindow(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
    	this.context = context;
	}
	
	boolean hasEventImage = false;
	boolean hasAttendees = false;
	SmartImageView imgEventPicture;
	TextView lblTicketPrice;
	TextView lblEventName;
	TextView lblTime;
	Button btnTickets;
	Button btnImGoing;
	LinearLayout detailInfoLayout;
	RelativeLayout eventImageLayout;
	RelativeLayout attendeesLayout;
	
	/**
	 * Pixel sizes read from dimension resources in init; render and moveCamera rely on them.
	 */
	float eventImageHeight;
	float attendeesHeight;
	float totalWidth;
	float totalHeight;
	
	/**
	 * Call after the children are inflated, since the findViewById lookups below would otherwise
	 * return null; the card starts hidden until render shows it.
	 */
	public void init(InterfaceInfoWindow listener){
		infoWindowListener = listener;
		setVisibility(View.GONE);

        imgEventPicture = (SmartImageView) findViewById(R.id.imgEventPicture);
        lblTicketPrice = (TextView) findViewById(R.id.lblTicketPrice);
        lblEventName = (TextView) findViewById(R.id.lblEventName);
        lblTime = (TextView) findViewById(R.id.lblTime);
        btnTickets = (Button) findViewById(R.id.btnTickets);
        btnImGoing = (Button) findViewById(R.id.btnImGoing);
        detailInfoLayout = (LinearLayout) findViewById(R.id.detailInfoLayout);
        eventImageLayout = (RelativeLayout) findViewById(R.id.eventImageLayout);
        attendeesLayout = (RelativeLayout) findViewById(R.id.attendeesLayout);
        
		eventImageHeight = ResourceSize.getPixels(context, R.dimen.infowindow_event_image_height);
		attendeesHeight = ResourceSize.getPixels(context, R.dimen.infowindow_attendees_height);
		totalWidth = ResourceSize.getPixels(context, R.dimen.infowindow_width);
		
		float nameHeight = ResourceSize.getPixels(context, R.dimen.infowindow_name_height);
		float timeHeight = ResourceSize.getPixels(context, R.dimen.infowindow_time_height);
		float buttonHeight = ResourceSize.getPixels(context, R.dimen.infowindow_button_height);
		float topPadding = ResourceSize.getPixels(context, R.dimen.infowindow_top_padding);
		float bottomPadding = ResourceSize.getPixels(context, R.dimen.infowindow_bottom_padding);
		
		// Height of the card with both optional sections shown, plus a 20 dp margin; moveCamera
		// subtracts whichever sections are hidden.
		totalHeight = eventImageHeight + topPadding + nameHeight + timeHeight + attendeesHeight + buttonHeight + bottomPadding + ResourceSize.getPixelsFromDP(context, 20);
		
		setActions();
	}
	
	private void setActions(){
		btnImGoing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored value of 3 means going, so a tap toggles it: from 0 the request sends
				// "GOING" and isGoingNow is true; from 3 it sends "NOT_GOING" and isGoingNow is
				// false.
				String goingType = "NOT_GOING";
				if(event.getGoing().intValue() != 3)
					goingType = "GOING";
				
				final boolean isGoingNow = !(event.getGoing().intValue() == 3);
				// The icon changes before the request returns; on success the stored value flips
				// between 0 and 3, and on failure the icon goes back to the old state.
				setImGoing(isGoingNow);
				event.sendEventTapType(context, goingType, new InterfaceHttpRequest.HttpRequestSuccessListener() {
					
					@Override
					public void complete(boolean isSuccessed) {
						if(isSuccessed){
							if(event.getGoing().intValue() == 3)
								event.setGoing(0);
							else 
								event.setGoing(3);
							
							setImGoing(isGoingNow);
						}
						else
							setImGoing(!isGoingNow);
					}
				});
			}
		});
		
		btnTickets.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// render sets the text to "Details" for free events, so the reported tap type
				// follows the ticket price; both branches then notify the listener.
				if(btnTickets.getText().toString().equals("Details"))
					event.sendEventTapType(context, "DETAIL");
				else 
					event.sendEventTapType(context, "TICKET");
				
				if(infoWindowListener != null)
					infoWindowListener.infoWindowClick();
			}
		});
		
		detailInfoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				event.sendEventTapType(context, "POPUP");
				if(infoWindowListener != null)
					infoWindowListener.infoWindowClick();
			}
		});
		
		// Registering a listener makes the picture clickable, so taps on it are consumed without
		// reporting anything.
		eventImageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// Attendee taps report "ATTENDEES" and call a different listener method from the other
		// taps.
		attendeesLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				event.sendEventTapType(context, "ATTENDEES");
				if(infoWindowListener != null)
					infoWindowListener.infoWindowClickWithAttendees();
			}
		});
	}
	
	InterfaceInfoWindow infoWindowListener;
	
	/**
	 * hide runs first to cancel any attendee request and clear isOpened, so callbacks still
	 * pending for the previous event are ignored.
	 */
	public void setEvent(Marker marker, ZVEvent event, GoogleMap mapView){
		hide();
		
		this.marker = marker;
		this.event = event;
		this.mapView = mapView;
		hasEventImage = false;
		hasAttendees = false;
		mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));

		Handler handler = new Handler();
		// The runnable reads the marker field rather than the argument, so if setEvent is called
		// twice within 500 ms, both runs render the latest event.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				render(PopPinInfoWindow.this.marker, PopPinInfoWindow.this);
			}
		}, 500);
	}
	
	public void hide(){
		isOpened = false;
		
		// Only set while an attendee list is being fetched; cancelling it stops a response from
		// the old event arriving after the card closed.
		if (taskAttendees != null) {
			taskAttendees.onCancel();
			taskAttendees = null;
		}
		
		setVisibility(View.GONE);
	}
	
	CustomAsyncHttpRequest taskAttendees;
	
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public void render(Marker marker, View view) {
		if (event == null) {
			return;
		}
		// The delayed steps below act only while the window still shows this event.
		final ZVEvent renderedEvent = event;
		
        {
        	// The price is upper-cased first, so "free" also matches. Cases: "FREE" gives button
        	// "Details" and an empty label; "TICKETS" is shown as is; "25.00" becomes "Tickets
        	// 25"; any other text without a dot gives an empty label.
        	String ticketPrice = event.getTicketPrice().toUpperCase();
            if(ticketPrice.equals("FREE")){
            	btnTickets.setText("Details");
            	lblTicketPrice.setText("");
            }
            else{
            	btnTickets.setText("Tickets");
                if(ticketPrice.equals("TICKETS"))
                	lblTicketPrice.setText(ticketPrice);
                else{
                	int dotPos = ticketPrice.indexOf(".");
                	if(dotPos == -1)
                		lblTicketPrice.setText("");
                	else 
                		lblTicketPrice.setText("Tickets " + ticketPrice.substring(0,dotPos));
                }
            }
                
            lblEventName.setText(event.getName());
            
            // The event time is in seconds and Calendar needs milliseconds, hence the factor of
            // 1000.
            Date eventDate= createDate(event.getTime() * 1000);
            String strHour = new SimpleDateFormat("h").format(eventDate);
            String strMinute = new SimpleDateFormat("mm").format(eventDate);
            String strAmPm = new SimpleDateFormat("a").format(eventDate);
            String strTime = "";
            // 7:00 PM becomes "7PM" and 7:30 PM becomes "7.30PM"; the AM/PM text follows the
            // default locale.
            if(strMinute.equals("00"))
            	strTime = strHour + strAmPm;
            else 
            	strTime = strHour + "." + strMinute + strAmPm;
            String venueName = event.getVenue().getName();
            // Names longer than 33 characters are cut to 30 plus "...", so names of 31 to 33
            // characters stay whole.
            if(venueName.length() > 33)
            	venueName = venueName.substring(0,30) + "...";
            lblTime.setText(venueName + " at " + strTime);
            
            if(event.getGoing().intValue() == 3)
            	setImGoing(true);
            else 
            	setImGoing(false);
            
            // A cache hit is shown at once. On a miss the section stays hidden, and it opens later
            // only if the download finishes while the window is still open on this event.
            WebImageCache ic = new WebImageCache(context);
            Bitmap b = ic.get(event.getPopupImg());
            if (b != null) {
            	hasEventImage = true;
            	event.setLoadedEventImage(true);
            	eventImageLayout.setVisibility(View.VISIBLE);
            	imgEventPicture.setImageBitmap(getRoundCornerBitmap(resizeBitmap(b, totalWidth, eventImageHeight), 40));
            }else{
            	hasEventImage = false;
            	eventImageLayout.setVisibility(View.GONE);
            	
            	// The download starts only once per event, because onComplete() sets the loaded
            	// flag even when no bitmap arrives, so a failed download is not retried.
            	if(!event.isLoadedEventImage()){
            		imgEventPicture.setImageUrl(event.getPopupImg(), new SmartImageTask.OnCompleteListener() {
            			@Override
						public void onComplete(Bitmap bitmap) {
            				onComplete();
							// Drops the result if the download failed or the card has since moved
							// to another event.
							if(bitmap == null || event != renderedEvent)
								return;
							
							imgEventPicture.setImageBitmap(getRoundCornerBitmap(resizeBitmap(bitmap, totalWidth, eventImageHeight), 40));
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Checked again after the 500 ms delay, since the card may
									// have been hidden or reused in the meantime.
									if(isOpened && event == renderedEvent){
										hasEventImage = true;
										
										ResizeAnimation a = new ResizeAnimation(eventImageLayout, 0,0,0, eventImageHeight);
										moveCamera();
										eventImageLayout.startAnimation(a);
									}
								}
							}, 500);
						}

						@Override
						public void onComplete() {
							// Marks the event that asked for the image, even if the event field
							// now points elsewhere.
							renderedEvent.setLoadedEventImage(true);
						}
					});
            	}
            }
            
            // Show Attendees
            int attendeesCount = event.getAttendeesCount();
            // A known count shows the avatars at once; with none, the first page is requested
            // (arguments 0 and 100), but only if this event has not been fetched before.
            if(attendeesCount > 0){
            	hasAttendees = true;
            	event.setLoadedAttendee(true);
            	attendeesLayout.setVisibility(View.VISIBLE);
            	addAttendees(attendeesCount);
            }else{
            	hasAttendees = false;
            	attendeesLayout.setVisibility(View.GONE);
            	if(!event.isLoadedAttendee()){
	    			// Get attendees
    				taskAttendees = event.getAttendeesAtOffset(context, 0, 100, new InterfaceHttpRequest.HttpRequestListener() {
						@Override
						public void complete(ArrayList<?> resultArray) {
							// Flagged even when the result is empty, so an event with no attendees
							// is not requested again.
							event.setLoadedAttendee(true);
							if (resultArray != null && resultArray.size() > 0) {
		    					event.setArrayAttendees((ArrayList) resultArray);
		    					Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Skipped if the window was closed or opened on another
										// event during the 1 s delay.
										if(isOpened && event == renderedEvent){
											hasAttendees = true;
											
											ResizeAnimation a = new ResizeAnimation(attendeesLayout, 0,0,0, attendeesHeight);
											moveCamera();
											attendeesLayout.startAnimation(a);
											
											addAttendees(event.getAttendeesCount());
										}
									}
								}, 1000);
		    				}
						}
					});
    				// The request starts only here; hide cancels it through the same reference.
    				taskAttendees.onRun();
            	}
            }
            
            // The card becomes visible before the fade starts; showAnimation also sets isOpened,
            // which the delayed callbacks need.
            setVisibility(View.VISIBLE);
            showAnimation();
        }
	}
	
	private void setImGoing(boolean isGoingNow){
		if(isGoingNow){
			Drawable img = context.getResources().getDrawable(R.drawable.icon_check_imgoing);
			btnImGoing.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		}else{
			btnImGoing.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
	
	/**
	 * Fills up to four avatar slots and shows a badge with the rest; for example, a count of 6
	 * shows four avatars and "2". The first slot is shown for any count.
	 */
	private void addAttendees(int attendeesCount) {
		CircleImageView attendeeImageView1 = (CircleImageView) findViewById(R.id.attendeeImageView1);
		CircleImageView attendeeImageView2 = (CircleImageView) findViewById(R.id.attendeeImageView2);
		CircleImageView attendeeImageView3 = (CircleImageView) findViewById(R.id.attendeeImageView3);
		CircleImageView attendeeImageView4 = (CircleImageView) findViewById(R.id.attendeeImageView4);
		RelativeLayout attendeesMore = (RelativeLayout) findViewById(R.id.attendeesMore);
		attendeeImageView1.setVisibility(View.VISIBLE);
		loadAttendeesImage(attendeeImageView1, 0);
		
		if(attendeesCount > 1){
			loadAttendeesImage(attendeeImageView2, 1);
			attendeeImageView2.setVisibility(View.VISIBLE);
		}else{
			attendeeImageView2.setVisibility(View.GONE);
		}
		
		if(attendeesCount > 2){
			loadAttendeesImage(attendeeImageView3, 2);
			attendeeImageView3.setVisibility(View.VISIBLE);
		}else{
			attendeeImageView3.setVisibility(View.GONE);
		}
		
		if(attendeesCount > 3){
			loadAttendeesImage(attendeeImageView4, 3);
			attendeeImageView4.setVisibility(View.VISIBLE);
		}else{
			attendeeImageView4.setVisibility(View.GONE);
		}
		
		if(attendeesCount > 4){
			attendeesMore.setVisibility(View.VISIBLE);
			TextView attendeesMoreCountTextView = (TextView)findViewById(R.id.attendeesMoreCountTextView);
			attendeesMoreCountTextView.setText(attendeesCount - 4 + "");
		}else{
			attendeesMore.setVisibility(View.GONE);
		}
	}
	
	private void loadAttendeesImage(final CircleImageView imageView, final int index){
		// Skips indexes at or beyond the count, so a slot is left unchanged when there is no such
		// attendee.
		if(index < event.getAttendeesCount()){
			String imageUrl = event.getArrayAttendees().get(index).getImageUrl();
			  
			WebImageCache ic = new WebImageCache(context);
			Bitmap b = ic.get(imageUrl);
			if(b != null){
				imageView.setImageBitmap(b);	
			}else{
				// A placeholder avatar shows while the image downloads; onComplete records which
				// index has loaded.
				imageView.setImageResource(R.drawable.avatar_profile);
				imageView.setImageUrl(imageUrl, new SmartImageTask.OnCompleteListener() {
					public void onComplete(Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						onComplete();
					}

					public void onComplete() {
						event.setLoadedAttendees(true, index);
					}
				});
			}
		}
	}
	
	/**
	 * Paints a rounded rectangle mask and draws the bitmap into it with SRC_IN; then the area from
	 * y = pixels down is filled with a plain rectangle and the bitmap is drawn again, so only the
	 * top two corners stay rounded.
	 */
	public Bitmap getRoundCornerBitmap(Bitmap bitmap, int pixels) {
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	 
	    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final float roundPx = pixels;
	 
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	 
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, null, rectF, paint);
	 
	    Rect clipRect = new Rect(0, pixels, bitmap.getWidth(), bitmap.getHeight());
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		canvas.drawRect(clipRect, paint);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rectF, paint);
		
	    // The input bitmap is recycled, so callers must not use it afterwards; render passes the
	    // result of resizeBitmap.
	    bitmap.recycle();
	    
	 
	    return output;
	} 
	
	/**
	 * FILL stretches each axis on its own, so the aspect ratio is not kept: 800x400 drawn at
	 * 600x400 is squeezed horizontally. A null input returns null.
	 */
	protected Bitmap resizeBitmap(Bitmap bitmap, float w, float h) {
		if (bitmap == null)
			return null;
		
		Matrix m = new Matrix();
		m.setRectToRect(
		    new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 
		    new RectF(0, 0, w, h), 
		    Matrix.ScaleToFit.FILL
		);
		
		return Bitmap.createBitmap(
		    bitmap, 0, 0, 
		    bitmap.getWidth(), bitmap.getHeight(), 
		    m, true
		);
	}
	
	public Date createDate(long timeStamp){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeStamp);
		return cal.getTime();
	}
	
	/**
	 * Works out the card's current height: hidden sections are subtracted, then 347 or 151 pixels
	 * are added depending on the pin size.
	 */
	private void moveCamera(){
		int infowindow_height = (int) totalHeight;
		if(eventImageLayout.getVisibility() != View.VISIBLE)
			infowindow_height -= eventImageHeight;
		if(attendeesLayout.getVisibility() != View.VISIBLE)
			infowindow_height -= attendeesHeight;
		if(event.isAbleShowBigPin())
			infowindow_height += 347;
		else 
			infowindow_height += 151;
		
        final Projection projection = mapView.getProjection();
        final LatLng latLng = marker.getPosition();
        Point markerPoint = projection.toScreenLocation(latLng);
        int centerY = HomeActivity.frameHeight / 2;
        // HomeActivity.frameHeight / 2 is used as the map's centre row. Moving the centre to
        // markerY - height + centreY puts the marker height pixels below the top, leaving room for
        // the card above it; with a height of 500 the marker lands at y = 500.
        Point pointHalfScreenAbove = new Point(markerPoint.x, markerPoint.y - infowindow_height + centerY);
        LatLng aboveMarkerLatLng = projection.fromScreenLocation(pointHalfScreenAbove);
        mapView.animateCamera(CameraUpdateFactory.newLatLng(aboveMarkerLatLng));
	}
	
	public void showAnimation(){
		isOpened = true;
		
		moveCamera();
		
		ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(this, "alpha",0f, 1f);
        fadeInAnim.setDuration(500);
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(fadeInAnim);
        animatorSet.start();
	}
}
