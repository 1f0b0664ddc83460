package com.lantelio.zup.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantelio.zup.R;
import com.lantelio.zup.utils.image.SmartImageView;

/**
 * Dialog showing one image: the bitmap given with setBitmap, or else the image at the URL given
 * with setImageUrl, loaded when the dialog opens.
 */
public class TicketImageViewDialogFragment extends DialogFragment {

	Bitmap bitmap;
	String imageUrl;

	SmartImageView imageView;

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_ticket_image_view, container, false);
		imageView = (SmartImageView) rootView.findViewById(R.id.dialogImageView);

		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else if (imageUrl != null)
			imageView.setImageUrl(imageUrl);

		return rootView;
	}
}
