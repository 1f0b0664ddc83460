/*
 * Supplies Google Maps info windows for event markers. Each marker is looked up in a caller-owned
 * map to find its event, and the same layout is filled with the event's picture, price label,
 * name, venue and start time. The map draws the returned view as a static image, so when the
 * picture finishes loading asynchronously, showInfoWindow is called again to redraw the window
 * with the bitmap. Loaded pictures are stretched to a fixed frame and reshaped by the static
 * bitmap helpers below.
 */
package com.lantelio.zup.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lantelio.zup.R;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat", "InflateParams" })
public class CustomMarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

	// Two separate inflations of the same layout, one per callback. Because getInfoWindow always
	// returns a non-null view, the map uses that view and does not ask getInfoContents.
	private final View mWindow;
	private final View mContents;
	
	// Shared with the caller rather than copied, so markers the caller adds later can still
	// render.
	private HashMap<Marker, ZVEvent> mMarkers;
	private ZVEvent mEvent;
	// The marker whose window was last refreshed for its loaded picture.
	private Marker mLoadedMarker;
	
	public CustomMarkerInfoWindowAdapter(Context context, HashMap<Marker, ZVEvent> markers) {
		
		mMarkers = markers;
		mWindow = LayoutInflater.from(context).inflate(R.layout.custom_info_contents, null);
		mContents = LayoutInflater.from(context).inflate(R.layout.custom_info_contents, null);
	}
	
	@Override
	public View getInfoWindow(final Marker marker) {

		render(marker, mWindow);

		return mWindow;
	}

	@Override
	public View getInfoContents(final Marker marker) {
		
		render(marker, mContents);
		
		return mContents;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void render(final Marker marker, final View view){
		
		// A marker with no event in the map gets its window hidden instead of drawn.
		if(mMarkers.containsKey(marker)){
			
			mEvent = mMarkers.get(marker);
			
			final SmartImageView imgEventPicture = ((SmartImageView)view.findViewById(R.id.imgEventPicture));
			
			TextView lblTicketPrice = ((TextView)view.findViewById(R.id.lblTicketPrice));
			TextView lblEventName = ((TextView)view.findViewById(R.id.lblEventName));
			TextView lblTime = ((TextView)view.findViewById(R.id.lblTime));
			Button btnTickets = ((Button)view.findViewById(R.id.btnTickets));
			Button btnGoing = ((Button)view.findViewById(R.id.btnImGoing));
			
			imgEventPicture.setImageUrl(mEvent.getPopupImg(), new SmartImageTask.OnCompleteListener() {
				
				@Override
				public void onComplete(Bitmap bmp) {
					if (bmp != null) {
						int frameWidth = 840;
						int frameHeight = 316;

						// The picture is stretched to the frame without keeping its aspect ratio,
						// then reshaped with a 45-pixel corner radius.
						imgEventPicture
								.setImageBitmap(getRoundCornerBitmap(
										resizeBitmap(bmp, frameWidth, frameHeight),
										15 * 3));
					}

					// refresh the info window once the picture has loaded; the refresh renders
					// again, and that second load must not refresh once more
					if (marker != mLoadedMarker) {
						mLoadedMarker = marker;
						marker.showInfoWindow();
					}
				}
				
				@Override
				public void onComplete() {}
			});
			
			String price = mEvent.getTicketPrice().toUpperCase();
			
			// Comparisons use the upper-cased price. "free" shows "Details" and clears the price
			// label.
			if (price.equals("FREE")) {
				btnTickets.setText("Details");
				lblTicketPrice.setText("");
			
			} else {

				btnTickets.setText("Tickets");
				if(price.equals("TICKETS")){

					lblTicketPrice.setText(price);
				
				} else {
				
					// Only the part before the first dot is kept: "12.50" shows "Tickets 12",
					// while "20", which has no dot, leaves the label empty.
					int pos = price.indexOf(".");
					
					if (pos != -1) {
						
						price = price.substring(0, pos);
						lblTicketPrice.setText("Tickets " + price);
					
					} else {
						
						lblTicketPrice.setText("");
					}
				}
			}
			
			String eventName = mEvent.getName();
			lblEventName.setText(eventName);
			
			String timeLabel = "";
			// getTime() is read as epoch seconds and formatted in the device's default time
			// zone.
			Date date = createDate(mEvent.getTime() * 1000);
			// Three separate patterns are combined: in an English locale, 19:05 gives 7, 05 and
			// PM, so the label reads 7.05PM, while 19:00 drops the minutes and reads 7PM.
			String hour = new SimpleDateFormat("h").format(date);
			String minute = new SimpleDateFormat("mm").format(date);
			String apm = new SimpleDateFormat("a").format(date);
			if(minute.equals("00")){
				
				timeLabel = hour + apm;
				
			}else{
				timeLabel = hour + "." + minute + apm;
			}
			
			String venueName = mEvent.getVenue().getName();
			// Names longer than 33 characters are cut to 30 plus three dots, so a 34-character
			// name shows as 33 characters.
			if(venueName.length() > 33){
				venueName = venueName.substring(0, 30) + "...";
			}
			
			lblTime.setText(venueName + " at " + timeLabel);
			
		}else {
			marker.hideInfoWindow();
		}
	}
	
	// Paints a rounded-rectangle mask and draws the bitmap into it with SRC_IN. A plain band is
	// then painted over everything below the corner radius and the bitmap is drawn again there,
	// which squares off the lower corners.
	public static Bitmap getRoundCornerBitmap(Bitmap bitmap, int pixels) {

	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();

	    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(result);

	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    RectF rectF = new RectF(0,0,width,height);
	    canvas.drawRoundRect(rectF, pixels, pixels, paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, null, rectF, paint);

	    // only the top corners stay rounded
	    Rect clipRect = new Rect(0,pixels,width,height);
	    // SRC replaces the pixels in that band with the paint's opaque colour, giving a base that
	    // the next SRC_IN draw fills with the picture.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	    canvas.drawRect(clipRect, paint);

	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, null, rectF, paint);

	    // The input bitmap is recycled here, so callers must not use it after this call.
	    bitmap.recycle();
	    return result;
	}
	
	// Returns null for null input; otherwise it returns a new, filtered bitmap scaled so that its
	// size matches width by height exactly.
	protected Bitmap resizeBitmap(Bitmap bitmap, float width, float height) {
        
		Bitmap resized = null;
	
		if (bitmap == null) {
		
			resized = null;
		
		} else {
			
			Matrix m = new Matrix();
			m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
			resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		
		return resized;
    }
	
	// Takes milliseconds, which is why render multiplies the event's epoch seconds by 1000 before
	// calling it.
	public static Date createDate(long timestamp) {
		
	     Calendar calendar = Calendar.getInstance();
	     calendar.setTimeInMillis(timestamp);
	     return calendar.getTime();
	}
}
