package com.syneno.francephotoframe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Blends StartActivity.selectedImage2 over StartActivity.selectedImage, as opaque as the SeekBar
 * says, and saves the picture as a JPEG into the app's folder.
 */
public class FranceImageActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	ImageView blendedImage;
	SeekBar opacity;
	Button save;
	Bitmap blended;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_france_image);

		blendedImage = (ImageView) findViewById(R.id.blended_image);
		opacity = (SeekBar) findViewById(R.id.opacity);
		save = (Button) findViewById(R.id.save_button);

		opacity.setMax(255);
		opacity.setProgress(128);
		opacity.setOnSeekBarChangeListener(this);
		save.setOnClickListener(this);
		blend(opacity.getProgress());
	}

	/**
	 * Draws the second photo over the first at the first photo's size, with the given alpha, into
	 * the one picture that every SeekBar move redraws.
	 */
	void blend(int alpha) {
		Bitmap first = StartActivity.selectedImage;
		if (blended == null)
			blended = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(blended);
		canvas.drawBitmap(first, 0, 0, null);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha(alpha);
		canvas.drawBitmap(StartActivity.selectedImage2, null, new Rect(0, 0, first.getWidth(), first.getHeight()), paint);
		blendedImage.setImageBitmap(blended);
	}

	/** The folder that Save writes into and CustomGallery shows. */
	static File picturesFolder(Context context) {
		return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
	}

	@Override
	public void onClick(View v) {
		File folder = picturesFolder(this);
		if (!folder.exists())
			folder.mkdirs();
		try {
			// createTempFile picks a name that no earlier picture holds.
			File picture = File.createTempFile("frame", ".jpg", folder);
			FileOutputStream out = new FileOutputStream(picture);
			blended.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Toast.makeText(this, "Saved to " + picture.getAbsolutePath(), Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		} catch (IOException e) {
			Toast.makeText(this, "Failed to save", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		blend(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
