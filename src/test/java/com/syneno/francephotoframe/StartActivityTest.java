/*
 * Drives StartActivity, FranceImageActivity, CustomGallery and the CropImage screen under
 * Robolectric, with the Media provider answering for the device's gallery under the "media"
 * authority. The helpers build on each other: choose taps a button and an item of its dialog, pick
 * answers the ACTION_PICK request with a file, takePhoto writes the camera's file and answers
 * ACTION_IMAGE_CAPTURE, and crop runs the crop screen and returns its result. Tests read state
 * through view visibility and through the static bitmaps StartActivity.selectedImage and
 * selectedImage2, which the editor also reads.
 */
package com.syneno.francephotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/** The device's gallery, played by the test: it hands out the file in {@link #picked}. */
	public static class Media extends ContentProvider {
		/**
		 * The only URI that openFile serves; pick returns it as the data of the gallery's result.
		 */
		static final Uri PICKED = Uri.parse("content://media/external/images/media/1");
		/**
		 * Static so the test can set it, because Robolectric creates the provider instance itself.
		 */
		static File picked;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever projection is asked for, the answer is one row whose DATA column holds the
			// picked file's path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picked.getAbsolutePath() });
			return cursor;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Any other URI fails, so a request for the wrong item shows up as an error instead of
			// a photo.
			if (!PICKED.equals(uri))
				throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		/** The media scanner: Android scans a file:// EXTRA_OUTPUT of an app that targets below 30. */
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	StartActivity start;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(Media.class, "media");
		// setup runs create, start and resume, so the wake lock checked in the first test is
		// already taken.
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	static File photo(File file, int width, int height, int color) throws Exception {
		// Creates the parent folders, so tests can write straight into the app's folder before
		// anything else has made it.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A solid colour at quality 100 gives later pixel checks a known colour.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	int shown(int id) {
		return start.findViewById(id).getVisibility();
	}

	void click(int id) {
		start.findViewById(id).performClick();
	}

	/** Answers the dialog of a photo button with the given item. */
	void choose(int button, int item) {
		click(button);
		// Item indexes follow the dialog's list as these tests use it: 0 starts the camera, 1 the
		// gallery picker and 2 cancels.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The gallery hands back the picked photo for the request that the app made last. */
	void pick(int button, File photo) {
		choose(button, 1);
		// Takes the request the activity really started, so its own intent and request code come
		// back through receiveResult.
		IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// Must be set before receiveResult, because the provider reads it when the activity opens
		// the returned URI.
		Media.picked = photo;
		shadowOf(start).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(Media.PICKED));
	}

	/** The camera writes the photo to the EXTRA_OUTPUT file of the app's last request. */
	void takePhoto(int width, int height, int rotation) throws Exception {
		IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		File file = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue("a camera writes into an existing folder only", file.getParentFile().isDirectory());
		photo(file, width, height, Color.RED);
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		// Stores the orientation code in the JPEG's EXIF, so the activity can only learn the
		// rotation by reading the file.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(rotation));
		exif.saveAttributes();
		// The camera's result carries no data intent; the photo is known only through the file.
		shadowOf(start).receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	/** Runs the crop screen that the app started last and hands its result back. */
	IntentForResult crop() {
		IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
		// Checks that the crop screen was started by its class name, not by an action.
		assertEquals(CropImage.class.getName(), request.intent.getComponent().getClassName());
		// The crop screen does all its work in onCreate, so its result code and intent are set as
		// soon as setup returns.
		Activity crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
		// Forwards whatever the crop screen produced, RESULT_CANCELED included, as the result of
		// the crop request.
		shadowOf(start).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		return request;
	}

	File folder() {
		// Must match FranceImageActivity.picturesFolder, which names the folder after the app_name
		// string.
		return new File(Environment.getExternalStorageDirectory(), "France Photo Frame");
	}

	@Test
	public void startShowsFirstPhotoButtonsAndHoldsWakeLockWhileResumed() {
		assertEquals(View.VISIBLE, shown(R.id.photo_button));
		assertEquals(View.VISIBLE, shown(R.id.camera));
		assertEquals(View.VISIBLE, shown(R.id.show_button));
		// The second photo button and the back button stay hidden until a first photo is chosen.
		assertEquals(View.GONE, shown(R.id.photo_button2));
		assertEquals(View.GONE, shown(R.id.back_to_main));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A second activity is built and paused; the latest wake lock is now its own, so pausing
		// must release it.
		Robolectric.buildActivity(StartActivity.class).setup().pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void smallPortraitFromGalleryIsUsedDirectlyAndBackResets() throws Exception {
		// A 40×60 portrait is small and upright, so no crop is started and the bitmap comes out
		// exactly start.w by start.h.
		pick(R.id.photo_button, photo(new File(start.getCacheDir(), "p.jpg"), 40, 60, Color.RED));
		assertEquals(start.w, StartActivity.selectedImage.getWidth());
		assertEquals(start.h, StartActivity.selectedImage.getHeight());
		assertEquals(View.VISIBLE, shown(R.id.photo_button2));
		assertEquals(View.GONE, shown(R.id.photo_button));
		assertEquals(View.VISIBLE, shown(R.id.back_to_main));

		click(R.id.back_to_main);
		assertEquals(View.VISIBLE, shown(R.id.photo_button));
		assertEquals(View.GONE, shown(R.id.photo_button2));
		assertEquals(View.GONE, shown(R.id.back_to_main));
		assertEquals(View.VISIBLE, shown(R.id.show_button));
	}

	@Test
	public void landscapeOrTallFirstPhotoIsCroppedFromTheTempCopy() throws Exception {
		pick(R.id.photo_button, photo(new File(start.getCacheDir(), "l.jpg"), 80, 40, Color.RED));
		// An 80×40 landscape goes to the crop screen, which works on a copy named
		// TEMP_PHOTO_FILE_NAME in external storage rather than on the gallery's file.
		IntentForResult request = crop();
		assertEquals(new File(Environment.getExternalStorageDirectory(), StartActivity.TEMP_PHOTO_FILE_NAME).getAbsolutePath(),
				request.intent.getStringExtra(CropImage.IMAGE_PATH));
		// 40×40 comes from a 1:1 crop: width×aspectY, 80, exceeds height×aspectX, 40, so the width
		// is cut to 40.
		assertEquals(40, StartActivity.selectedImage.getWidth());
		assertEquals(40, StartActivity.selectedImage.getHeight());
		assertEquals(View.VISIBLE, shown(R.id.photo_button2));

		// An upright portrait taller than 450 px is cropped in the first slot only.
		pick(R.id.photo_button, photo(new File(start.getCacheDir(), "t.jpg"), 300, 600, Color.RED));
		crop();
		// A 1:1 crop of 300×600 keeps the width of 300 and cuts the height to 300.
		assertEquals(300, StartActivity.selectedImage.getHeight());
		pick(R.id.photo_button2, photo(new File(start.getCacheDir(), "t2.jpg"), 300, 600, Color.BLUE));
		assertEquals(start.h, StartActivity.selectedImage2.getHeight());
	}

	@Test
	public void cameraPhotoIsUsedDirectlyWhenUprightAndCroppedWhenRotated() throws Exception {
		click(R.id.camera);
		// An upright 40×60 photo needs no crop.
		takePhoto(40, 60, ExifInterface.ORIENTATION_NORMAL);
		assertEquals(start.w, StartActivity.selectedImage.getWidth());
		assertEquals(start.h, StartActivity.selectedImage.getHeight());
		assertEquals(View.VISIBLE, shown(R.id.photo_button2));

		choose(R.id.photo_button, 0);
		// With ROTATE_90 the same 40×60 photo counts as sideways and goes to the crop screen, and
		// any 1:1 crop of it ends up 40 high.
		takePhoto(40, 60, ExifInterface.ORIENTATION_ROTATE_90);
		crop();
		assertEquals(40, StartActivity.selectedImage.getHeight());
	}

	@Test
	public void resultsReachAScreenRecreatedWhileThePickerOrCropWasOpen() throws Exception {
		choose(R.id.photo_button, 1);
		IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
		// Rotating the device recreates the screen; the result arrives before onResume.
		start = Robolectric.buildActivity(StartActivity.class).create().start().get();
		Media.picked = photo(new File(start.getCacheDir(), "l.jpg"), 80, 40, Color.RED);
		// Passes the old instance's request code, so the new instance must recognise codes it did
		// not issue itself.
		start.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(Media.PICKED));
		IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
		Activity crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
		// Recreated again while the crop screen is open; its result, too, must reach a fresh
		// instance.
		start = Robolectric.buildActivity(StartActivity.class).create().start().get();
		start.onActivityResult(request.requestCode, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// After two recreations, the 80×40 photo still lands cropped to 40 wide and the
		// second-photo state shows.
		assertEquals(40, StartActivity.selectedImage.getWidth());
		assertEquals(View.VISIBLE, shown(R.id.photo_button2));
		assertEquals(View.GONE, shown(R.id.photo_button));
	}

	@Test
	public void secondPhotoOpensEditorWhichSavesTheBlendedPicture() throws Exception {
		pick(R.id.photo_button, photo(new File(start.getCacheDir(), "1.jpg"), 40, 60, Color.RED));
		// Picking the second photo opens the editor at once, with no further button.
		pick(R.id.photo_button2, photo(new File(start.getCacheDir(), "2.jpg"), 40, 60, Color.BLUE));
		assertEquals(start.h, StartActivity.selectedImage2.getHeight());
		IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(FranceImageActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(StartActivity.RESULT_FROM_BLENDAR, request.requestCode);

		FranceImageActivity editor = Robolectric.buildActivity(FranceImageActivity.class, request.intent).setup().get();
		// Saving writes one JPEG into folder() and finishes the editor with RESULT_OK.
		editor.findViewById(R.id.save_button).performClick();
		File[] saved = folder().listFiles();
		assertEquals(1, saved.length);
		// At the default progress of 128, blue is drawn over red at about half alpha, so both
		// channels sit near the middle; the 80 to 180 window allows for rounding and JPEG loss.
		int pixel = BitmapFactory.decodeFile(saved[0].getAbsolutePath()).getPixel(20, 20);
		assertTrue(Color.red(pixel) > 80 && Color.red(pixel) < 180);
		assertTrue(Color.blue(pixel) > 80 && Color.blue(pixel) < 180);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// Once the editor returns OK, the activity goes back to its start state, so the back
		// button hides.
		shadowOf(start).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(View.GONE, shown(R.id.back_to_main));
	}

	@Test
	public void editorRedrawsWithTheSeekBarAndKeepsEarlierPictures() throws Exception {
		pick(R.id.photo_button, photo(new File(start.getCacheDir(), "1.jpg"), 40, 60, Color.RED));
		pick(R.id.photo_button2, photo(new File(start.getCacheDir(), "2.jpg"), 40, 60, Color.BLUE));
		Intent intent = shadowOf(start).getNextStartedActivity();
		// Each of the two runs saves, and the folder must then hold two files, so a second save
		// never overwrites the first.
		for (int save = 0; save < 2; save++) {
			FranceImageActivity editor = Robolectric.buildActivity(FranceImageActivity.class, intent).setup().get();
			((SeekBar) editor.findViewById(R.id.opacity)).setProgress(255);
			// At 255 the blue photo covers the red one fully, so red is near 0; the tolerance of 8
			// allows for JPEG loss.
			assertEquals(0, Color.red(editor.blended.getPixel(20, 20)), 8);
			editor.findViewById(R.id.save_button).performClick();
		}
		assertEquals(2, folder().listFiles().length);
	}

	@Test
	public void galleryShowsSavedPicturesSmallAndOpensTheTappedOne() throws Exception {
		// Both sides are 400, at least THUMB_SIZE, so the gallery has to subsample these files.
		photo(new File(folder(), "a.jpg"), 400, 400, Color.RED);
		File second = photo(new File(folder(), "b.jpg"), 400, 400, Color.BLUE);
		click(R.id.show_button);
		CustomGallery gallery = Robolectric.buildActivity(CustomGallery.class, shadowOf(start).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 is b.jpg once the gallery has sorted by path.
		ImageView thumbnail = (ImageView) grid.getAdapter().getView(1, null, grid);
		// 400 halves to 200 and then 100, and 50 would fall below 100, so a sample size of 4 gives
		// a width of 100.
		assertEquals(100, thumbnail.getDrawable().getIntrinsicWidth());

		// The view can be null because the click handler uses only the position.
		grid.performItemClick(null, 1, 1);
		Intent view = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(second), view.getData());
		assertEquals("image/*", view.getType());
	}

	@Test
	public void galleryWithoutFolderIsEmpty() {
		// Nothing in this test creates the folder, so the gallery takes its empty-listing branch.
		click(R.id.show_button);
		CustomGallery gallery = Robolectric.buildActivity(CustomGallery.class, shadowOf(start).getNextStartedActivity()).setup().get();
		assertEquals(0, ((GridView) gallery.findViewById(R.id.gallery_grid)).getAdapter().getCount());
	}

	@Test
	public void cancelInThePickerStartsNothing() {
		// Item 2 is the cancel entry: no activity starts and the dialog closes.
		choose(R.id.photo_button, 2);
		assertNull(shadowOf(start).getNextStartedActivity());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
