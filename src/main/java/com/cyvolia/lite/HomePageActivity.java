/*
 * Home screen that opens the image grid, the leaderboard, a store page and an info dialog, and
 * imports a user picture into a stored gallery list. A picture comes from either the camera or the
 * media picker. Both return through onActivityResult, which resolves a file path.
 * decodeRotatedPicture then shrinks the picture and turns it upright, and addPictureToGallery
 * writes it as a PNG and opens the grid in gallery mode. mProgressDialog is shared by the actions
 * that start another activity: each shows it, and onResume dismisses it when this screen comes
 * back.
 */
package com.cyvolia.lite;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.valtenix.dto.MotorboatImage;
import com.valtenix.utility.ToastAdListener;
import com.valtenix.utility.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class HomePageActivity extends Activity
{
	private Button btn_leaderBoard, btn_play, btn_rateMe, btn_info;
	private Typeface custom_font;
	private AdView adView;
	/**
	 * Holds only the most recently shown wait dialog; each show replaces the reference, and
	 * onResume dismisses whichever one it points to if it is still showing.
	 */
	private ProgressDialog mProgressDialog;
	private RelativeLayout rl_adBar;
	private int screenWidth;

	/**
	 * Request codes passed to startActivityForResult. onActivityResult never compares requestCode,
	 * so a camera result and a picker result are handled by the same code.
	 */
	private final static int CAMERA_PIC_REQUEST = 1337;
	private static final int PICTURE_GALLERY_REQUEST = 2572;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_layout);

		// Create an ad.
		rl_adBar = (RelativeLayout)findViewById(R.id.rl_adBar);
		// The banner is built in code and added to rl_adBar, so the layout only supplies the
		// container; adView must exist here because onResume, onPause and onDestroy all call it.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.ad_mob_id));
		rl_adBar.addView(adView);
		adView.setAdListener(new ToastAdListener(this));
		// Start loading the ad.
		adView.loadAd(new AdRequest.Builder().build());

		// initview stores the screen width used later when decoding picked pictures, so it runs
		// here before any picture result can arrive.
		initview();
	}// end onCreate

	@Override
	protected void onResume()
	{
		super.onResume();
		// dismiss any loading dialog left from the previous action
		if (null != mProgressDialog && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		adView.resume();
	}// end onResume

	@Override
	protected void onPause()
	{
		adView.pause();
		super.onPause();
	}// end onPause

	@Override
	protected void onDestroy()
	{
		adView.destroy();
		super.onDestroy();
	}// end onDestroy

	private void initview()
	{
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		// This is read once here. decodeRotatedPicture uses it to pick the decode sample size.
		screenWidth = metrics.widthPixels;

		// Loaded once and reused by onInfoClicked for the dialog texts, so initview must have run
		// before that dialog opens.
		custom_font = Typeface.createFromAsset(getAssets(), "fonts/Animated.ttf");
		btn_leaderBoard = (Button) findViewById(R.id.btn_leaderBoard);
		btn_play = (Button) findViewById(R.id.btn_play);
		btn_rateMe = (Button) findViewById(R.id.btn_rateMe);
		btn_info = (Button) findViewById(R.id.btn_info);

		btn_leaderBoard.setTypeface(custom_font);
		btn_play.setTypeface(custom_font);
		btn_rateMe.setTypeface(custom_font);
		btn_info.setTypeface(custom_font);
	}// end initview

	public void onPlayClicked(View mView)
	{
		Util.playAudio(HomePageActivity.this, "sounds/btnSound.mp3", false);
		// Not cancelable; it stays up until onResume dismisses it after the grid screen is left
		// and this screen returns.
		mProgressDialog = ProgressDialog.show(HomePageActivity.this, "","Please Wait...");
		mProgressDialog.setCancelable(false);
		Intent intent = new Intent(HomePageActivity.this, ImageSelectActivity.class);
		// The value "HomePageActivity" makes ImageSelectActivity show the built-in image list
		// rather than the uploaded gallery list.
		intent.putExtra("comingFrom", "HomePageActivity");
		startActivity(intent);
	}// end onPlayClicked

	public void onUploadImageClicked(View mView)
	{
		Util.playAudio(HomePageActivity.this, "sounds/popup.mp3", false);
		final Dialog customDialog = new Dialog(HomePageActivity.this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		//Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.upload_picture_dialog, null);
		// Anchors the chooser dialog at the top centre of the screen.
		customDialog.getWindow().getAttributes().gravity=Gravity.CENTER_HORIZONTAL | Gravity.TOP;					
		Button btn_album = (Button) view.findViewById(R.id.btn_album);
		btn_album.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//dismiss dialog 
				customDialog.dismiss();
				//show please wait dialog
				mProgressDialog = ProgressDialog.show(HomePageActivity.this, "","Please Wait...");
				mProgressDialog.setCancelable(false);
				//start album
				populatingSelectedPic();							
			}			
		});
		Button btn_camera = (Button) view.findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//dismiss dialog  
				customDialog.dismiss();
				//show please wait dialog
				mProgressDialog = ProgressDialog.show(HomePageActivity.this, "","Please Wait...");
				mProgressDialog.setCancelable(false);
				//open camera
				cameraSelectedPic();										
			}			
		});
		//set view to dialog and show
		customDialog.setCancelable(true);
		customDialog.setContentView(view);
		customDialog.show();	
	}// end onUploadImageClicked

	protected void cameraSelectedPic()
	{
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);        
		// The camera result comes back through onActivityResult.
		startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
	}// end cameraSelectedPic

	protected void populatingSelectedPic()
	{
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		// The picked image comes back through onActivityResult as a content URI, which is resolved
		// to a file path there.
		startActivityForResult(photoPickerIntent, PICTURE_GALLERY_REQUEST);
	}// end populatingSelectedPic

	// get the result, resolve the picked image to a file path and load it
	@Override
	public synchronized void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		// Any other result, including a cancelled camera or picker, takes the toast branch; the
		// wait dialog is still dismissed by onResume, which runs after this callback.
		if ((resultCode == RESULT_OK)) // if result ok
		{
			Log.v("DialogChoosePicture", " " + data.getData());
			Uri selectedImage = data.getData();
			// A camera given no output URI hands back no URI, only a small bitmap in "data".
			if (null == selectedImage)
			{
				addPictureToGallery((Bitmap) data.getExtras().get("data"));
				return;
			}
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Asks the MediaStore for the DATA column, the image's file path, because decoding and
			// EXIF reading below both work on a file path rather than a URI.
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// An empty answer or one without the column gives no path, which is skipped.
			String picturePath = (cursor.getCount() > 0 && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
			Log.v("IMAGE PATH:", " " + picturePath);
			cursor.close();
			loadPickedPicture(picturePath); // rotate the bitmap according to its exif orientation
		}
		else // any other result
		{
			Log.w("DialogChoosePicture", "Warning: activity result not ok");
			Toast.makeText(HomePageActivity.this, "No image selected", Toast.LENGTH_LONG).show();
		}
	}// end onActivityResult

	private void loadPickedPicture(String picturePath)
	{
		// Only forwards to decodeRotatedPicture, which does nothing for a null path.
		decodeRotatedPicture(picturePath);
	}// loadPickedPicture

	// decode the image downsampled by screen width and rotate it according to its exif orientation
	private void decodeRotatedPicture(String selectedImagePath)
	{
		// A null path, from a query that returned no row or no column, ends here with no message
		// to the user.
		if (null != selectedImagePath)
		{
			Bitmap myBitmap = null;
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled = true;
			// The sample size grows with screen width. A width of 720 gives 4, so a 4000x3000
			// photo decodes to 1000x750; a width of 1080 gives 6, and any width above 1280 gives
			// 8.
			if (screenWidth <= 900)
			{
				opt.inSampleSize = 4;
			}
			else if ((screenWidth > 900) && (screenWidth <= 1280))
			{
				opt.inSampleSize = 6;
			}
			else
			{
				opt.inSampleSize = 8;
			}
			// decodeFile returns null when the file cannot be decoded, which leads to the toast
			// branch below.
			myBitmap = BitmapFactory.decodeFile(selectedImagePath, opt);

			if (null != myBitmap)
			{
				try
				{
					ExifInterface exif = new ExifInterface(selectedImagePath);
					// A missing tag reads as ORIENTATION_NORMAL. Only 90, 180 and 270 are handled,
					// so every other value leaves the identity matrix.
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					Log.e("orientation", orientation + "<<<");
					Matrix matrix = new Matrix();
					switch (orientation)
					{
						case ExifInterface.ORIENTATION_ROTATE_90:
							matrix.postRotate(90);
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							matrix.postRotate(180);
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							// A -90 rotation is the same turn as 270 degrees clockwise.
							matrix.postRotate(-90);
							break;
					}
					// Runs for every orientation; with the identity matrix the pixels stay as
					// decoded.
					myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
				}
				catch (IOException e)
				{
					// If the EXIF data cannot be read, the bitmap is still saved unrotated.
					e.printStackTrace();
				}
				
				addPictureToGallery(myBitmap);
			}// end if
			else// path to bitmap conversion error
			{
				// Shown when a path was found but decodeFile could not produce a bitmap from it.
				Toast.makeText(HomePageActivity.this, selectedImagePath + "not found", Toast.LENGTH_LONG).show();
			}
		}// end if
	}// end decodeRotatedPicture
	
	// keep the picture in the app's storage, add it to the gallery list and open the gallery
	protected void addPictureToGallery(Bitmap picBitmap) 
	{
		// A null list means nothing has been stored yet, so the first uploaded picture starts a
		// new list.
		ArrayList<MotorboatImage> galleryImageList = Util.fetchGalleryImageList(HomePageActivity.this);
		if (null == galleryImageList)
		{
			galleryImageList = new ArrayList<MotorboatImage>();
		}
		// The id is one more than the current count. With two stored entries, the new picture gets
		// "3" and is written to gallery_3.png in the app's private files directory, replacing any
		// file already there under that name.
		String imageId = (galleryImageList.size() + 1) + "";
		File imageFile = new File(getFilesDir(), "gallery_" + imageId + ".png");
		try
		{
			FileOutputStream out = new FileOutputStream(imageFile);
			picBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A write failure returns before the list is changed, so no entry is added for that
			// picture.
			return;
		}
		MotorboatImage motorboatImage = new MotorboatImage();
		motorboatImage.setImageId(imageId);
		// Uploaded pictures are unlocked at once so the grid lets them be tapped.
		motorboatImage.setIsUnlocked(true);
		// Any type but "game" makes the grid and the game read the paths as files.
		motorboatImage.setImageType("gallery");
		motorboatImage.setImageThumbPath(imageFile.getAbsolutePath());
		// The thumbnail and the full image are the same file.
		motorboatImage.setImageFullPath(imageFile.getAbsolutePath());
		galleryImageList.add(motorboatImage);
		// Saved before the grid opens, since ImageSelectActivity reads the gallery list back from
		// storage rather than from the intent.
		Util.saveGalleryImageList(HomePageActivity.this, galleryImageList);

		Intent intent = new Intent(HomePageActivity.this, ImageSelectActivity.class);
		// Any value other than "HomePageActivity" puts ImageSelectActivity into gallery mode.
		intent.putExtra("comingFrom", "onGalleryClicked");
		startActivity(intent);
	}// end addPictureToGallery

	public void onGalleryClicked(View mView)
	{
		Util.playAudio(HomePageActivity.this, "sounds/btnSound.mp3", false);
		// Only a null list blocks opening the grid; an empty stored list still opens it.
		ArrayList<MotorboatImage> galleryImageList = Util.fetchGalleryImageList(HomePageActivity.this);
		if (null == galleryImageList)
		{
			Util.showMessageWithOk(HomePageActivity.this, "Sorry, you have not uploaded any images to your Gallery.");
		}
		else
		{
			mProgressDialog = ProgressDialog.show(HomePageActivity.this, "","Please Wait...");
			mProgressDialog.setCancelable(false);
			Intent intent = new Intent(HomePageActivity.this, ImageSelectActivity.class);
			intent.putExtra("comingFrom", "onGalleryClicked");
			startActivity(intent);
		}
	}// end onGalleryClicked

	public void onLeaderBoardClicked(View mView)
	{
		Util.playAudio(HomePageActivity.this, "sounds/btnSound.mp3", false);
		Intent intent = new Intent(HomePageActivity.this, LeaderboardActivity.class);
		startActivity(intent);
	}// end onLeaderBoardClicked

	public void onRateMeClicked(View mView)
	{
		Util.playAudio(HomePageActivity.this, "sounds/btnSound.mp3", false);
		String url = "https://play.google.com/store/apps/details?id=com.cyvolia.lite";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}// end onRateMeClicked

	public void onInfoClicked(View mView)
	{
		Util.playAudio(HomePageActivity.this, "sounds/popup.mp3", false);
		final Dialog customDialog = new Dialog(HomePageActivity.this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.info_dialog, null);
		// Placed at the bottom centre, while the upload chooser sits at the top.
		customDialog.getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		final TextView tv_skills = (TextView) view.findViewById(R.id.tv_skills);
		final TextView tv_starsTag = (TextView) view.findViewById(R.id.tv_starsTag);
		final TextView tv_stars = (TextView) view.findViewById(R.id.tv_stars);
		final TextView tv_levelTag = (TextView) view.findViewById(R.id.tv_levelTag);
		final TextView tv_level = (TextView) view.findViewById(R.id.tv_level);
		final TextView tv_achievementsTag = (TextView) view.findViewById(R.id.tv_achievementsTag);
		final TextView tv_achievements = (TextView) view.findViewById(R.id.tv_achievements);
		final TextView tv_careTag = (TextView) view.findViewById(R.id.tv_careTag);

		// Uses custom_font, which initview loads.
		tv_skills.setTypeface(custom_font);
		tv_starsTag.setTypeface(custom_font);
		tv_stars.setTypeface(custom_font);
		tv_levelTag.setTypeface(custom_font);
		tv_level.setTypeface(custom_font);
		tv_achievementsTag.setTypeface(custom_font);
		tv_achievements.setTypeface(custom_font);
		tv_careTag.setTypeface(custom_font);
		customDialog.setCancelable(true);
		customDialog.setContentView(view);
		customDialog.show();
	}// end onInfoClicked
}// end HomePageActivity
