/*
 * Runs a two-step photo picker: the user fills a first slot and then a second slot, each from the
 * camera or the gallery, and every outcome returns through onActivityResult keyed by request code.
 * A photo with an EXIF rotation, a landscape photo, or (first gallery slot only) one taller than
 * 450 px goes through CropImage with a 3:3 aspect. Any other photo is decoded with downsampling
 * and stretched to the screen size w×h. Results land in the static fields selectedImage and
 * selectedImage2, and FranceImageActivity is started once the second one is set. Button visibility
 * marks which slot is next; onResume loads ads and takes a wake lock, which onPause releases.
 */
package com.syneno.francephotoframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class StartActivity extends Activity implements View.OnClickListener,MediaScannerConnection.MediaScannerConnectionClient{

	/**
	 * MIME type handed to scanFile in onMediaScannerConnected.
	 */
	private static final String FILE_TYPE= "*/*";

	/**
	 * EXIF rotation in degrees (0, 90, 180 or 270) of the latest gallery pick; static, so every
	 * instance sees the same value.
	 */
	static int rotate =0;
	/**
	 * Target size for decodeUri and createScaledBitmap, set once in onCreate from the display
	 * metrics.
	 */
	int w, h;
	Button backbtn,camera,gallary,gallary2,rate,showbutton,more;
	ImageView iv;
	/**
	 * Request codes: each branch of onActivityResult matches exactly one of these, so two of them
	 * must never share a value.
	 */
	public static final int RESULT_FROM_CAMERA = 99;
	public static final int RESULT_FROM_CAMERA2 = 100;
	public static final int RESULT_FROM_GALLERY = 98;
	private int GALLARY = 123;
	private int GALLARY2 = 345;
	public static final int RESULT_FROM_BLENDAR = 101;
	/**
	 * First-slot photo in RGB_565, written by the gallery, camera or crop branch; static, so it
	 * outlives this activity instance.
	 */
	static Bitmap selectedImage;
	/**
	 * Set by decodeUri(String) from the image bounds: true when height >= width, so a square image
	 * counts as portrait.
	 */
	static boolean portrait;
	/**
	 * Second-slot photo; FranceImageActivity is launched once this has been set.
	 */
	static Bitmap selectedImage2;
	/**
	 * Read by grabImage.
	 */
	Uri mImageUri;
	
	String[] allFiles;
	/**
	 * Path passed to the media scanner once the connection in startScan is up.
	 */
	String SCAN_PATH;
	String applicationname;

	/**
	 * Resolved against external storage when it is mounted, otherwise against getFilesDir(); it is
	 * the camera output and the gallery copy target for the first slot.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "/temp101/photo987654.jpg";
	public static final String TEMP_PHOTO_FILE_NAME2 = "/temp101/photo9876543.jpg";
	/**
	 * Request codes for CropImage results, one per slot.
	 */
	private int REQ_CROP_IMAGE = 786;
	private int REQ_CROP_IMAGE2 = 687;
	/**
	 * to holds the latest gallery copy, which onDestroy deletes.
	 */
	File mFileTemp, mFileTemp2, to;
	/**
	 * Acquired in onResume and released in onPause, so it is held only while this screen is in
	 * front.
	 */
	PowerManager.WakeLock mlock;

	/**
	 * Rebuilt on every onResume, so it may still be loading when a result arrives.
	 */
	private InterstitialAd iad;

	private Animation mAnimation;
	private ImageView arrowAnim;




	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		arrowAnim = (ImageView) findViewById(R.id.arrow);
		// Moves the arrow 40 px down and back, reversing on each repeat for as long as the view
		// lives.
		mAnimation = new TranslateAnimation(0, 0, 0, 40);

		mAnimation.setDuration(1000); 
		mAnimation.setFillAfter(true);    
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		arrowAnim.setAnimation(mAnimation);
		arrowAnim.setVisibility(View.VISIBLE);





		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while the lock is held.
		PowerManager mgr  = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mlock             = mgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "lock");

		applicationname = getResources().getString(R.string.app_name);
		gallary = (Button) findViewById(R.id.photo_button); 
		gallary2 = (Button) findViewById(R.id.photo_button2); 
		backbtn = (Button) findViewById(R.id.back_to_main);
		showbutton = (Button) findViewById(R.id.show_button);

		// Initial state: only the first-slot picker and the show button are visible.
		backbtn.setVisibility(View.GONE);
		backbtn.setOnClickListener(this);
		gallary2.setVisibility(View.GONE);
		gallary.setVisibility(View.VISIBLE);
		showbutton.setVisibility(View.VISIBLE);

		Button camera = (Button) findViewById(R.id.camera);

		gallary.setOnClickListener(this);		
		gallary2.setOnClickListener(this);

		camera.setOnClickListener(this);

		showbutton.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		w = dm.widthPixels;
		// 44 px is taken off the height; on a 1080×1920 display w is 1080 and h is 1876.
		h = dm.heightPixels-44;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		}
		else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		// Both temp files sit in the same temp101 folder, so one mkdirs call below serves both
		// slots.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp2 = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME2);
		}
		else {
			mFileTemp2 = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME2);
		}
		// The camera writes into this folder and cannot make it.
		mFileTemp.getParentFile().mkdirs();


	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		// Returns the buttons to the first-slot state; the stored bitmaps are not cleared.
		case R.id.back_to_main:
			gallary.setVisibility(View.VISIBLE);
			gallary2.setVisibility(View.GONE);


			backbtn.setVisibility(View.GONE);
			showbutton.setVisibility(View.VISIBLE);
			break;

		case R.id.photo_button:

			// The choice is matched by label text below, so a changed label must be changed in
			// both places.
			final CharSequence[] items = {"Take Photo", "Choose from Gallery","Cancel"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Add Photo!");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {

					if (items[item].equals("Take Photo")) {

						// With EXTRA_OUTPUT the camera writes the full-size photo to mFileTemp,
						// and the result branch reads that file rather than the returned intent.
						Intent it_cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						it_cam.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mFileTemp));
						startActivityForResult(it_cam, RESULT_FROM_CAMERA);

					} else if (items[item].equals("Choose from Gallery")) {
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(intent, GALLARY);

					} else if (items[item].equals("Cancel")) {
						dialog.dismiss();
					}
				}
			});
			builder.show();

			break;

		// Same dialog for the second slot, using mFileTemp2, GALLARY2 and RESULT_FROM_CAMERA2.
		case R.id.photo_button2:
			final CharSequence[] items1 = {"Take Photo", "Choose from Gallery","Cancel"};
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("Add Photo!");
			builder1.setItems(items1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {

					if (items1[item].equals("Take Photo")) {

						Intent it_cam2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						it_cam2.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mFileTemp2));
						startActivityForResult(it_cam2, RESULT_FROM_CAMERA2);

					} else if (items1[item].equals("Choose from Gallery")) {
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(intent, GALLARY2);

					} else if (items1[item].equals("Cancel")) {
						dialog.dismiss();
					}
				}
			});
			builder1.show();

			break;

		// Skips the dialog and always fills the first slot.
		case R.id.camera:
			Intent it_cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			it_cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
			startActivityForResult(it_cam, RESULT_FROM_CAMERA);
			break;


		case R.id.show_button:
			Intent i = new Intent(this,CustomGallery.class);
			startActivity(i);
			break;

		default:

			break;
		}

	}
	

	/**
	 * Drops any earlier connection before opening a new one; the scan itself starts later in
	 * onMediaScannerConnected, once the connection is up.
	 */
	private void startScan() { 
		Log.d("Connected", "success"+conn);
		if(conn!=null) {
			conn.disconnect();
			}
		conn = new MediaScannerConnection(this, this);
		conn.connect(); 
		}
	private MediaScannerConnection conn;

	/**
	 * Each branch needs RESULT_OK and one request code; a cancelled picker, camera or crop falls
	 * through to super with no change.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		backbtn = (Button) findViewById(R.id.back_to_main);
		// Back from FranceImageActivity: the back button is hidden again.
		if (resultCode == RESULT_OK && requestCode == RESULT_FROM_BLENDAR) {
			backbtn.setVisibility(View.GONE);
		}
		else if (data != null && resultCode == Activity.RESULT_OK && requestCode == GALLARY ) {
			Uri mImageUri1=data.getData();
			// The content URI is resolved to a file path through the MediaStore DATA column,
			// because ExifInterface and decodeFile need a path.
			String str = getRealPathFromURI(mImageUri1);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The decoded bitmap is thrown away; only options.outWidth and outHeight are used
			// below.
			BitmapFactory.decodeFile(str,options);		       


			gallary = (Button) findViewById(R.id.photo_button);
			gallary2 = (Button) findViewById(R.id.photo_button2);
			StartActivity.rotate = StartActivity.getImageOrientation(str);
			Log.d("size","ori1: "+StartActivity.rotate);
			// flag true means the photo is used as is. A 400×300 pick crops (landscape), a 300×600
			// pick crops (taller than 450), and a 300×400 pick with no rotation is scaled
			// directly.
			boolean flag = true;
			if(StartActivity.rotate>0 || options.outWidth>options.outHeight || options.outHeight> 450 )
				flag = false;
			if(!flag){
				// The crop works on a copy in temp101, so the picked gallery file is left
				// untouched.
				File path = new File(Environment.getExternalStorageDirectory() + "/temp101");
				if(!path.exists())
					path.mkdirs();
				to = new File(Environment.getExternalStorageDirectory()+TEMP_PHOTO_FILE_NAME);
				File from = new File(str);
				try {
					if(!to.exists())
						to.createNewFile();

					// CropImage is given the path of this copy, not the picked file. If the copy
					// fails, no crop starts.
					copy(from,to);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent it_crop = new Intent(getApplicationContext(), CropImage.class);
				it_crop.putExtra(CropImage.IMAGE_PATH, to.getAbsolutePath());
				it_crop.putExtra(CropImage.ASPECT_X, 3);
				it_crop.putExtra(CropImage.ASPECT_Y, 3);
				startActivityForResult(it_crop, REQ_CROP_IMAGE);

				// Shown only once the interstitial created in onResume has finished loading; a
				// screen recreated while away has none yet. The crop screen is already started
				// underneath it.
				if (iad != null && iad.isLoaded()) {
					iad.show();
				}


				// The first slot is filled, so the UI switches to the second-slot picker and the
				// back button.
				gallary.setVisibility(View.GONE);
				gallary2.setVisibility(View.VISIBLE);

				backbtn.setVisibility(View.VISIBLE);
				showbutton.setVisibility(View.GONE);
			}else{

				try {
					// decodeUri(Uri) downsamples by a power of two, createScaledBitmap then
					// stretches exactly to w×h with no aspect kept, and the result is copied to
					// RGB_565.
					selectedImage = Bitmap.createScaledBitmap(decodeUri(mImageUri1), w, h, false).copy(Bitmap.Config.RGB_565, false);
					gallary.setVisibility(View.GONE);
					gallary2.setVisibility(View.VISIBLE);

					backbtn.setVisibility(View.VISIBLE);
					showbutton.setVisibility(View.GONE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else if (data != null && resultCode == Activity.RESULT_OK && requestCode == GALLARY2 ) {
			Uri mImageUri2=data.getData();
			String str2 = getRealPathFromURI(mImageUri2);
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			BitmapFactory.decodeFile(str2,options2);		       


			StartActivity.rotate = StartActivity.getImageOrientation(str2);
			Log.d("size","ori1: "+StartActivity.rotate);
			boolean flag = true;
			// Unlike the first slot, there is no 450 px height test here.
			if(StartActivity.rotate>0 || options2.outWidth>options2.outHeight)
				flag = false;
			if(!flag){
				File path = new File(Environment.getExternalStorageDirectory() + "/temp101");
				if(!path.exists())
					path.mkdirs();
				to = new File(Environment.getExternalStorageDirectory()+TEMP_PHOTO_FILE_NAME2);
				File from = new File(str2);
				try {
					if(!to.exists())
						to.createNewFile();

					copy(from,to);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent it_crop2 = new Intent(getApplicationContext(), CropImage.class);
				it_crop2.putExtra(CropImage.IMAGE_PATH, to.getAbsolutePath());
				it_crop2.putExtra(CropImage.ASPECT_X, 3);
				it_crop2.putExtra(CropImage.ASPECT_Y, 3);
				startActivityForResult(it_crop2, REQ_CROP_IMAGE2);

				if (iad != null && iad.isLoaded()) {
					iad.show();
				}
				// After a second-slot pick the UI goes back to the first-slot state.
				gallary2.setVisibility(View.GONE);
				gallary.setVisibility(View.VISIBLE);

				backbtn.setVisibility(View.GONE);
				showbutton.setVisibility(View.VISIBLE);
			}else{

				try {
					selectedImage2 = Bitmap.createScaledBitmap(decodeUri(mImageUri2), w, h, false).copy(Bitmap.Config.RGB_565, false);					
					// Both photos are ready, so the blend screen starts; its result comes back
					// under RESULT_FROM_BLENDAR.
					Intent newIntent = new Intent(getApplicationContext(),FranceImageActivity.class);
					startActivityForResult(newIntent, RESULT_FROM_BLENDAR);
					gallary2.setVisibility(View.GONE);
					gallary.setVisibility(View.VISIBLE);

					backbtn.setVisibility(View.GONE);
					showbutton.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}


		else if (resultCode == Activity.RESULT_OK && requestCode == RESULT_FROM_CAMERA ) {

			try {
				gallary = (Button) findViewById(R.id.photo_button);
				gallary2 = (Button) findViewById(R.id.photo_button2);

				int ori = StartActivity.getImageOrientation(mFileTemp.getAbsolutePath());
				Log.d("size","ori_cam: "+ori);
				boolean flag = true;
				if(ori>0)
					flag = false;
				if(!flag){
					Intent it_crop = new Intent(getApplicationContext(), CropImage.class);
					it_crop.putExtra(CropImage.IMAGE_PATH, mFileTemp.getAbsolutePath());
					it_crop.putExtra(CropImage.ASPECT_X, 3);
					it_crop.putExtra(CropImage.ASPECT_Y, 3);
					startActivityForResult(it_crop, REQ_CROP_IMAGE);

					if (iad != null && iad.isLoaded()) {
						iad.show();
					}

					gallary.setVisibility(View.GONE);
					gallary2.setVisibility(View.VISIBLE);

					backbtn.setVisibility(View.VISIBLE);
					showbutton.setVisibility(View.GONE);
				}else{
					// decodeUri(String) also updates the static portrait flag.
					selectedImage = decodeUri(mFileTemp.getAbsolutePath());

					if(selectedImage.getWidth()>selectedImage.getHeight()){
						Intent it_crop = new Intent(getApplicationContext(), CropImage.class);
						it_crop.putExtra(CropImage.IMAGE_PATH, mFileTemp.getAbsolutePath());
						it_crop.putExtra(CropImage.ASPECT_X, 3);
						it_crop.putExtra(CropImage.ASPECT_Y, 3);
						startActivityForResult(it_crop, REQ_CROP_IMAGE);

						if (iad != null && iad.isLoaded()) {
							iad.show();
						}

						gallary.setVisibility(View.GONE);
						gallary2.setVisibility(View.VISIBLE);

						backbtn.setVisibility(View.VISIBLE);
						showbutton.setVisibility(View.GONE);
					}
					else{
						selectedImage = selectedImage.copy(Bitmap.Config.RGB_565, false);
						selectedImage = Bitmap.createScaledBitmap(selectedImage, w, h, false);		
						gallary.setVisibility(View.GONE);
						gallary2.setVisibility(View.VISIBLE);

						backbtn.setVisibility(View.VISIBLE);
						showbutton.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
			}
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == REQ_CROP_IMAGE ) {
			// The cropped file's path comes back in the CropImage.IMAGE_PATH extra; a null path
			// leaves the UI unchanged.
			String path = data.getStringExtra(CropImage.IMAGE_PATH);
			if (path == null) {
				return;
			}

			// The cropped image is kept at its decoded size and is not scaled to w×h as the direct
			// paths are.
			selectedImage = BitmapFactory.decodeFile(path).copy(Bitmap.Config.RGB_565, false);
			gallary.setVisibility(View.GONE);
			gallary2.setVisibility(View.VISIBLE);
			backbtn.setVisibility(View.VISIBLE);
			showbutton.setVisibility(View.GONE);
			// Passing 0, 0 turns off the transition animation.
			this.overridePendingTransition(0, 0);
		}
		
		else if (resultCode == Activity.RESULT_OK && requestCode == RESULT_FROM_CAMERA2 ) {
			try {
				gallary = (Button) findViewById(R.id.photo_button);
				gallary2 = (Button) findViewById(R.id.photo_button2);

				int ori = StartActivity.getImageOrientation(mFileTemp2.getAbsolutePath());
				Log.d("size","ori_cam: "+ori);
				boolean flag = true;
				if(ori>0)
					flag = false;
				if(!flag){
					Intent it_crop2 = new Intent(getApplicationContext(), CropImage.class);
					it_crop2.putExtra(CropImage.IMAGE_PATH, mFileTemp2.getAbsolutePath());
					it_crop2.putExtra(CropImage.ASPECT_X, 3);
					it_crop2.putExtra(CropImage.ASPECT_Y, 3);
					startActivityForResult(it_crop2, REQ_CROP_IMAGE2);

					if (iad != null && iad.isLoaded()) {
						iad.show();
					}
					gallary2.setVisibility(View.GONE);
					gallary.setVisibility(View.VISIBLE);

					backbtn.setVisibility(View.GONE);
					showbutton.setVisibility(View.VISIBLE);

				}else{

					selectedImage2 = decodeUri(mFileTemp2.getAbsolutePath());
					if(selectedImage2.getWidth()>selectedImage2.getHeight()){
						Intent it_crop2 = new Intent(getApplicationContext(), CropImage.class);
						it_crop2.putExtra(CropImage.IMAGE_PATH, mFileTemp2.getAbsolutePath());
						it_crop2.putExtra(CropImage.ASPECT_X, 3);
						it_crop2.putExtra(CropImage.ASPECT_Y, 3);
						startActivityForResult(it_crop2, REQ_CROP_IMAGE2);

						if (iad != null && iad.isLoaded()) {
							iad.show();
						}
						gallary2.setVisibility(View.GONE);
						gallary.setVisibility(View.VISIBLE);

						backbtn.setVisibility(View.GONE);
						showbutton.setVisibility(View.VISIBLE);
					}
					else{
						selectedImage2 = selectedImage2.copy(Bitmap.Config.RGB_565, false);
						selectedImage2 = Bitmap.createScaledBitmap(selectedImage2, w, h, false);		
						Intent newIntent = new Intent(this,FranceImageActivity.class);
						startActivityForResult(newIntent,RESULT_FROM_BLENDAR);
						gallary2.setVisibility(View.GONE);
						gallary.setVisibility(View.VISIBLE);

						backbtn.setVisibility(View.GONE);
						showbutton.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
			}
		}else if (resultCode == Activity.RESULT_OK && requestCode == REQ_CROP_IMAGE2 ) {
			String path2 = data.getStringExtra(CropImage.IMAGE_PATH);
			if (path2 == null) {
				return;
			}

			selectedImage2 = BitmapFactory.decodeFile(path2).copy(Bitmap.Config.RGB_565, false);
			Intent newIntent = new Intent(getApplicationContext(),FranceImageActivity.class);
			startActivity(newIntent);
			gallary2.setVisibility(View.GONE);
			gallary.setVisibility(View.VISIBLE);

			backbtn.setVisibility(View.GONE);
			showbutton.setVisibility(View.VISIBLE);
			this.overridePendingTransition(0, 0);


		}
		// Early returns above skip this call.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rotates around the origin; createBitmap recomputes the bounds, so 90 degrees turns a 400×300
	 * bitmap into 300×400, and filter=true smooths the result.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle){
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Restores only the two picker buttons; the back and show buttons keep their state.
	 */
	public void onBack() {
		gallary.setVisibility(View.VISIBLE);
		gallary2.setVisibility(View.GONE);
	}


	/**
	 * Two passes: the first reads only the bounds and the second decodes with inSampleSize, each
	 * on a fresh stream. The loop stops once either half would drop below the target. For a
	 * 4000×6000 image and a 1000×1500 target, halving reaches 2000×3000 and then 1000×1500, so the
	 * scale is 4.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws IOException {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(in, null, o);
		in.close();

		// The new size we want to scale to
		final int REQUIRED_SIZE_WIDTH  = w;
		final int REQUIRED_SIZE_HEIGHT = h;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			// A half equal to the target still passes, so the sampled size can match the target
			// exactly.
			if (width_tmp / 2 < REQUIRED_SIZE_WIDTH || height_tmp / 2 < REQUIRED_SIZE_HEIGHT) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}		    

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		in = getContentResolver().openInputStream(selectedImage);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
		in.close();

		return bitmap;
	}




	/**
	 * Notifies observers of mImageUri, then loads the full-size bitmap; on any failure it shows a
	 * toast and returns null.
	 */
	public Bitmap grabImage() {
		this.getContentResolver().notifyChange(mImageUri, null);
		ContentResolver cr = this.getContentResolver(); 

		try {
			return MediaStore.Images.Media.getBitmap(cr, mImageUri); 

		} catch (Exception e) {
			Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Returns null when the query finds no row; only the first row is read.
	 */
	public String getRealPathFromURI(Uri contentUri) {

		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if(cursor.moveToFirst())
		{
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			path = cursor.getString(column_index);
		}
		cursor.close();
		return path;


	}
	/**
	 * Samples more gently than decodeUri(Uri): it doubles only while both halves stay strictly
	 * above the target. For 4000×6000 and a 1000×1500 target, 3000/1 > 1500 gives 2, then 3000/2 =
	 * 1500 stops, so the scale is 2 (2000×3000) where the Uri version gives 4.
	 */
	private Bitmap decodeUri(String selectedImage) throws FileNotFoundException {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// With inJustDecodeBounds this call only fills o.outWidth/outHeight.
		BitmapFactory.decodeFile(selectedImage, o);

		// The new size we want to scale to
		final int REQUIRED_SIZE_WIDTH  = w;
		final int REQUIRED_SIZE_HEIGHT = h;

		// Find the correct scale value. It should be the power of 2.
		int inSampleSize = 1;
		int height = o.outHeight;
		int width = o.outWidth;
		
		if(height<width){
			portrait = false;
		}else {
			portrait = true;
		}
		// An image no larger than the target on both sides keeps inSampleSize 1.
		if (height > REQUIRED_SIZE_HEIGHT || width > REQUIRED_SIZE_WIDTH) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > REQUIRED_SIZE_HEIGHT
					&& (halfWidth / inSampleSize) > REQUIRED_SIZE_WIDTH) {
				inSampleSize *= 2;
			}
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(selectedImage, o2);
	}
	/**
	 * Maps the EXIF orientation tag to degrees; a missing tag, flips and other values give 0, and
	 * an IOException is printed and also gives 0. The local rotate hides the static field of the
	 * same name.
	 */
	public static int getImageOrientation(String imagePath){
		int rotate = 0;
		try {

			File imageFile = new File(imagePath);
			ExifInterface exif = new ExifInterface(
					imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}


	/**
	 * Copies the whole file with a single transferTo call; FileOutputStream truncates dst first,
	 * so an older copy is overwritten.
	 */
	public void copy(File src, File dst) throws IOException {
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = new FileOutputStream(dst);
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		inChannel.transferTo(0, inChannel.size(), outChannel);
		inStream.close();
		outStream.close();
	}

	@Override
	protected void onDestroy() {
		// Deletes only the latest gallery copy; the camera files in temp101 are left in place.
		if(to!=null && to.exists()){
			to.delete();
		}
		super.onDestroy();
	}



	@Override
	protected void onResume() {
		// A new interstitial is built and loaded on every resume; loading runs in the background,
		// which is why the result branches check isLoaded before show.
		iad = new InterstitialAd(this);
		iad.setAdUnitId(getString(R.string.advertisemententryadd));		
		AdRequest ar2 = new AdRequest.Builder().build();    
		iad.loadAd(ar2);
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Paired with the release in onPause so the lock count stays balanced.
		if (mlock != null) {
			mlock.acquire();        
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mlock != null) {        
			mlock.release();        
		}
		super.onPause();
	}



	@Override
	public void onMediaScannerConnected() {
		Log.d("onMediaScannerConnected", "success"+conn); 
		// Starts the scan that was requested in startScan; the result arrives in onScanCompleted.
		conn.scanFile(SCAN_PATH, FILE_TYPE);

	}
	
	@Override
	public void onScanCompleted(String path, Uri uri) {
		try{
			Log.d("onScanCompleted", uri+ "success"+conn); 

			// A null uri means the scan found nothing to view, so no viewer opens.
			if(uri!=null) {

				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setDataAndType(uri,"image/*");
				startActivity(intent);
			} 
		}
		finally {
			// Runs even if starting the viewer throws, so startScan always finds either null or a
			// live connection.
			conn.disconnect(); conn = null; 
		}

	}

}
