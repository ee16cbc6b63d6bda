/*
 * Checks the home screen's buttons: the banner in the ad bar, the store link, the info dialog,
 * picture upload from the album and the camera into the gallery, and a round played on an uploaded
 * picture. The upload helper writes a real JPEG and points PickedPictures at it. It then feeds
 * that provider's content Uri back as the album pick's result, so the app finds the file through
 * the DATA column.
 */
package com.cyvolia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.gms.ads.AdView;
import com.valtenix.dto.MotorboatImage;
import com.valtenix.utility.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomePageActivityTest extends GameTestBase {

	/** Stands in for the media store: answers the DATA column with the picked file's path. */
	public static class PickedPictures extends ContentProvider {
		/**
		 * Set by upload before the provider is registered; it is static because Robolectric, not
		 * the test, creates the provider instance.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every query, whatever its Uri or projection, gets one row whose only column, DATA,
			// holds the file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The flow under test writes nothing here: insert returns null, and delete and update
			// report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Upload > Album, and the picker answers with a width x 40 picture: the intent that follows. */
	private static Intent upload(HomePageActivity home, int width, String exifOrientation) throws Exception {
		File picture = File.createTempFile("picked", ".jpg");
		// The height is fixed at 40, so width 80 gives a landscape picture, and 160 a wider one
		// for the rotation check.
		ImageIO.write(new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		if (exifOrientation != null) {
			ExifInterface exif = new ExifInterface(picture.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
			exif.saveAttributes();
		}
		PickedPictures.path = picture.getPath();
		// The authority matches the Uri returned below, so the app's query reaches PickedPictures.
		Robolectric.setupContentProvider(PickedPictures.class, "picked.pictures");

		home.findViewById(R.id.btn_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked.pictures/1")));
		// After the result, the home screen starts the gallery grid, and that intent is returned
		// to the caller.
		return nextStarted(home);
	}

	@Test
	public void bannerIsBuiltIntoTheAdBarAndReportsThatNoAdWasFilled() {
		HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
		assertTrue(((ViewGroup) home.findViewById(R.id.rl_adBar)).getChildAt(0) instanceof AdView);
		// Loading fails in the test environment, so ToastAdListener's failure toast carries error
		// 3.
		assertEquals("Ad failed to load: error 3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateMeOpensTheStorePage() {
		HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
		home.findViewById(R.id.btn_rateMe).performClick();
		Intent intent = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.cyvolia.lite", intent.getDataString());
	}

	@Test
	public void infoShowsTheInfoDialog() {
		HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
		home.findViewById(R.id.btn_info).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		// isShown also requires the view's parents to be visible, so the skills text is really on
		// screen.
		assertTrue(info.findViewById(R.id.tv_skills).isShown());
	}

	@Test
	public void uploadedPicturesLandInTheGalleryWhichOpensShowingThem() throws Exception {
		HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
		Intent gallery = upload(home, 80, null);
		// This extra makes the grid show the gallery header instead of the level header.
		assertEquals("onGalleryClicked", gallery.getStringExtra("comingFrom"));
		ImageSelectActivity grid = Robolectric.buildActivity(ImageSelectActivity.class, gallery).setup().get();
		assertEquals(grid.getString(R.string.own_image_header), text(grid, R.id.tv_header));
		assertEquals(1, ((GridView) grid.findViewById(R.id.gv_images)).getAdapter().getCount());
		MotorboatImage picture = Util.fetchGalleryImageList(home).get(0);
		// Own pictures start unlocked and point to a file that exists on disk.
		assertTrue(picture.getIsUnlocked());
		assertTrue(new File(picture.getImageFullPath()).isFile());

		upload(home, 80, null);
		// A second upload appends rather than replaces, giving 2 entries.
		assertEquals(2, Util.fetchGalleryImageList(home).size());
	}

	@Test
	public void pictureIsTurnedByItsExifOrientationACancelledPickAddsNothingAndACameraThumbnailIsKept() throws Exception {
		HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
		upload(home, 160, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Util.fetchGalleryImageList(home).get(0).getImageFullPath(), size);
		// A 160 x 40 picture turned by 90 degrees must come out taller than wide; if it doesn't,
		// the message shows the actual size.
		assertTrue(size.outWidth + "x" + size.outHeight, size.outHeight > size.outWidth);

		home.findViewById(R.id.btn_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera shot only shows a toast; the gallery keeps its single entry.
		shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals("No image selected", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Util.fetchGalleryImageList(home).size());

		// The camera's answer carries only a 40 x 30 thumbnail in the data extra, which is still
		// saved as a new entry.
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertEquals(2, Util.fetchGalleryImageList(home).size());
	}

	@Test
	public void galleryShowsAMessageWhenEmptyAndPlaysARoundOnAnOwnPicture() throws Exception {
		HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
		home.findViewById(R.id.btn_gallery).performClick();
		assertEquals("Sorry, you have not uploaded any images to your Gallery.", latestAlertMessage());
		// With no uploads, the gallery button only shows the alert and opens nothing.
		assertNull(nextStarted(home));

		GameActivity game = playRound(tapGridItem(upload(home, 80, null), 0), 5);
		ScoreShareActivity score = Robolectric.buildActivity(ScoreShareActivity.class, nextStarted(game)).setup().get();
		assertEquals("5", text(score, R.id.tv_finalScore));
		// Own pictures have no level, so the score screen hides both the level and the save
		// button.
		assertEquals(View.INVISIBLE, score.findViewById(R.id.tv_level).getVisibility());
		assertEquals(View.INVISIBLE, score.findViewById(R.id.btn_save).getVisibility());
		ArrayList<MotorboatImage> gallery = Util.fetchGalleryImageList(home);
		assertEquals("5", gallery.get(0).getImageHighScore());
		// A round on an own picture writes only the gallery list; the level list is never saved.
		assertNull(Util.fetchMotorboatImageList(home));
	}
}
