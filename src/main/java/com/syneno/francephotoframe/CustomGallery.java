package com.syneno.francephotoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * Shows the pictures of the app's folder, where FranceImageActivity saves, as a grid of
 * thumbnails; a tap opens one in the device's image viewer.
 */
public class CustomGallery extends Activity implements AdapterView.OnItemClickListener {

	/** Thumbnails are decoded to about this many pixels a side. */
	static final int THUMB_SIZE = 100;

	/**
	 * Set in onCreate and not null afterwards; every adapter position and click position indexes
	 * straight into it.
	 */
	File[] pictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_gallery);

		pictures = FranceImageActivity.picturesFolder(this).listFiles();
		// listFiles returns null when the folder does not exist or cannot be read; an empty array
		// makes getCount answer 0 instead of failing.
		if (pictures == null)
			pictures = new File[0];
		// Sorting by path fixes the order, so the cell drawn at a position and the file opened for
		// that position stay the same.
		Arrays.sort(pictures);

		GridView grid = (GridView) findViewById(R.id.gallery_grid);
		grid.setAdapter(new ThumbnailAdapter());
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(pictures[position]), "image/*");
		startActivity(intent);
	}

	class ThumbnailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures.length;
		}

		@Override
		public Object getItem(int position) {
			return pictures[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell when the grid passes one.
			ImageView thumbnail = convertView == null ? new ImageView(CustomGallery.this) : (ImageView) convertView;
			String path = pictures[position].getAbsolutePath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight and
			// allocates no pixels.
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = 1;
			// Doubles the sample size while a further halving still leaves both sides at least
			// THUMB_SIZE. For 400×400: 200 ≥ 100 gives 2, 100 ≥ 100 gives 4, 50 stops, so the
			// bitmap decodes at 100×100.
			while (options.outWidth / (options.inSampleSize * 2) >= THUMB_SIZE
					&& options.outHeight / (options.inSampleSize * 2) >= THUMB_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			thumbnail.setImageBitmap(BitmapFactory.decodeFile(path, options));
			return thumbnail;
		}
	}
}
