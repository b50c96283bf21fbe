package com.alneto.lazyloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alneto.CAMPApp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

/** Shows a stub drawable at once and the image from its URL once loaded; a failed load keeps the stub. */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, final ImageView imageView, int stubResId) {
		imageView.setImageResource(stubResId);
		CAMPApp.get().getRequestQueue().add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}));
	}
}
