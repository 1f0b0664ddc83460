// Stand-in for the smart image view library: an ImageView that shows the image at a URL.
package com.lantelio.zup.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * setImageUrl loads the URL through SmartImageTask; a loaded bitmap is set on the view, then the
 * listener (if any) gets the result, null included. A new load or setImage cancels the view's
 * previous load, so a recycled row never gets an older row's image.
 */
public class SmartImageView extends ImageView {
    private SmartImageTask currentTask;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    public void setImageUrl(String url, final SmartImageTask.OnCompleteListener completeListener) {
        cancelCurrentTask();

        currentTask = new SmartImageTask(getContext(), url);
        currentTask.setOnCompleteListener(new SmartImageTask.OnCompleteListener() {
            @Override
            public void onComplete(Bitmap bitmap) {
                currentTask = null;
                if (bitmap != null)
                    setImageBitmap(bitmap);
                if (completeListener != null)
                    completeListener.onComplete(bitmap);
            }

            @Override
            public void onComplete() {
            }
        });
        currentTask.start();
    }

    /** Shows the bitmap (null clears the view) and cancels a load in progress. */
    public void setImage(Bitmap bitmap) {
        cancelCurrentTask();
        setImageBitmap(bitmap);
    }

    private void cancelCurrentTask() {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }
}
