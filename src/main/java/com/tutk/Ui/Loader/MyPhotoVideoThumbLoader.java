package com.tutk.Ui.Loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Loads the thumbnail of a photo (type 1) or a video (type 2) off the UI thread and shows it in
 * the view, unless the view has been given another file meanwhile.
 */
public class MyPhotoVideoThumbLoader {

	private static final int THUMB_SIZE = 256;

	public void loadBitmap(final String path, final ImageView imageView, final int type) {
		imageView.setTag(path);
		imageView.setImageBitmap(null);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				if (type == 2) {
					return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				}
				BitmapFactory.Options ops = new BitmapFactory.Options();
				ops.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, ops);
				ops.inSampleSize = Math.max(1, Math.max(ops.outWidth, ops.outHeight) / THUMB_SIZE);
				ops.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(path, ops);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
