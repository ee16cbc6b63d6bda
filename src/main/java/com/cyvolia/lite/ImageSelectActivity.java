/*
 * Shows a grid of images: either the built-in game pictures or the user's uploaded gallery, chosen
 * by the "comingFrom" extra. Each onResume reloads the list from storage, or builds the built-in
 * list from assets when none is stored, then rebuilds the header and the grid adapter. Tapping an
 * unlocked entry saves the whole list and the tapped position, then opens GameActivity with the
 * same "comingFrom" value; a placeholder entry opens a store page instead. selectedPosition is
 * kept across resumes and decides both the scroll position and which stored list a save goes to.
 */
package com.cyvolia.lite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.valtenix.adapter.ImageGridAdapter;
import com.valtenix.dto.MotorboatImage;
import com.valtenix.utility.ToastAdListener;
import com.valtenix.utility.Util;

import java.io.IOException;
import java.util.ArrayList;

public class ImageSelectActivity extends Activity
{

	private Typeface custom_font;
	private TextView tv_header;
	private GridView gv_images;
	private Button btn_back;
	/**
	 * Starts empty. onResume either replaces it with a saved list or empties it and lets
	 * generateList append to it.
	 */
	private ArrayList<MotorboatImage> motorboatImageList = new ArrayList<MotorboatImage>();
	private ImageGridAdapter imageGridAdapter;
	private String comingFrom;
	/**
	 * Index of the last entry opened in the game. It starts at 0 and changes only when a
	 * non-placeholder entry is tapped.
	 */
	private int selectedPosition = 0;
	private AdView adView;
	private RelativeLayout rl_adBar;
	private RelativeLayout rl_bottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_select_layout);

		// Create an ad.
		rl_adBar = (RelativeLayout) findViewById(R.id.rl_adBar);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.ad_mob_id));
		rl_adBar.addView(adView);
		adView.setAdListener(new ToastAdListener(this));
		// Start loading the ad.
		adView.loadAd(new AdRequest.Builder().build());

		// A required extra; HomePageActivity sets it to either "HomePageActivity" or
		// "onGalleryClicked".
		comingFrom = getIntent().getExtras().get("comingFrom").toString();

		Log.v("comingFrom", comingFrom);
	}// end onCreate

	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume runs on the main thread, so this runnable executes at once, before
		// adView.resume().
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (comingFrom.equalsIgnoreCase("HomePageActivity"))
				{

					if (null == Util.fetchMotorboatImageList(ImageSelectActivity.this))
					{
						// emptied first, or a return before any tap would list every image twice
						motorboatImageList.clear();
						generateList();
					}
					else
					{
						// The stored list replaces the field, so lock states saved earlier carry
						// over.
						motorboatImageList = Util.fetchMotorboatImageList(ImageSelectActivity.this);
					}
				}// end if
				else
				{
					// With no stored gallery list, the field keeps its previous contents, which
					// are empty on the first open.
					if (null != Util.fetchGalleryImageList(ImageSelectActivity.this)) // get own uploaded image list
					{
						motorboatImageList = Util.fetchGalleryImageList(ImageSelectActivity.this);
					}
				} // end else

				// The header and adapter are rebuilt on every resume, so the grid shows the list
				// as just reloaded.
				initview();
				populateGridImage();

			}
		});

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

	// build the image list from the bundled assets plus three placeholder entries
	private void generateList()
	{
		AssetManager assetManager = getAssets();
		String[] thumbImageFiles = null;
		String[] fullImageFiles = null;

		try
		{
			thumbImageFiles = assetManager.list("grid_thumb");
			fullImageFiles = assetManager.list("grid_full");

			// Thumbnail i is paired with full image i, so both asset folders need matching files
			// in matching order, and grid_full needs at least as many entries. Ids run "1", "2",
			// and so on, and only the first image starts unlocked.
			for (int i = 0; i < thumbImageFiles.length; i++)
			{
				MotorboatImage motorboatImage = new MotorboatImage();
				motorboatImage.setImageId((i + 1) + "");
				motorboatImage.setImageThumbPath(thumbImageFiles[i]);
				motorboatImage.setImageFullPath(fullImageFiles[i]);
				motorboatImage.setImageType("game");
				if (i == 0)
				{
					motorboatImage.setIsUnlocked(true);
				}
				else
				{
					motorboatImage.setIsUnlocked(false);
				}
				motorboatImageList.add(motorboatImage);
			}// end for

			// With 10 bundled pictures, the list ends with 13 entries: ids "1" to "10", then three
			// "dummy" entries of which only the middle one is unlocked. The dummy entries get no
			// paths and no type.
			for (int j = 0; j < 3; j++)
			{
				MotorboatImage motorboatImage = new MotorboatImage();
				motorboatImage.setImageId("dummy");
				if (j == 1)
				{
					motorboatImage.setIsUnlocked(true);
				}
				else
				{
					motorboatImage.setIsUnlocked(false);
				}
				motorboatImageList.add(motorboatImage);
			}// end for

		}
		catch (IOException e)
		{
			// If listing fails, the list keeps whatever entries were added before the failure.
			Log.e("Error", "Entering");
			e.printStackTrace();
		}

	}// end generateList

	private void initview()
	{
		custom_font = Typeface.createFromAsset(getAssets(), "fonts/Animated.ttf");
		tv_header = (TextView) findViewById(R.id.tv_header);
		gv_images = (GridView) findViewById(R.id.gv_images);
		btn_back = (Button) findViewById(R.id.btn_back);
		rl_bottomBar = (RelativeLayout) findViewById(R.id.rl_bottomBar);

		btn_back.setTypeface(custom_font);
		tv_header.setTypeface(custom_font);

		if (comingFrom.equalsIgnoreCase("HomePageActivity"))
		{
			rl_bottomBar.setBackgroundResource(R.drawable.bottom_panel_play);
			tv_header.setText(getText(R.string.image_select_header));
		}
		else
		{
			rl_bottomBar.setBackgroundResource(R.drawable.bottom_panel_gallery);
			tv_header.setText(getText(R.string.own_image_header));
		}

	}// end initview

	private void populateGridImage()
	{
		Log.v("motorboatImageList Size:", motorboatImageList.size() + "");

		imageGridAdapter = new ImageGridAdapter(ImageSelectActivity.this, R.layout.image_griditem, motorboatImageList);
		gv_images.setAdapter(imageGridAdapter);
		gv_images.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Taps on locked entries do nothing.
				if (motorboatImageList.get(position).getIsUnlocked()) // check locked or unlocked
				{
					// The save target follows the type of the previously selected entry, not the
					// tapped one. At position 0 that is "game" in the built-in list and "gallery"
					// in the uploaded list. The save also happens when the tap lands on a
					// placeholder.
					if (motorboatImageList.get(selectedPosition).getImageType().equalsIgnoreCase("game"))// store list of images
					{
						Util.saveMotorboatImageList(ImageSelectActivity.this, motorboatImageList);
					}
					else
					{
						Util.saveGalleryImageList(ImageSelectActivity.this, motorboatImageList);
					}
					if (!motorboatImageList.get(position).getImageId().equalsIgnoreCase("dummy")) // if not dummy go to game
					{
						Util.playAudio(ImageSelectActivity.this, "sounds/btnSound.mp3", false);
						selectedPosition = position;
						Util.saveSelectedPosition(ImageSelectActivity.this, selectedPosition);
						Intent intent = new Intent(ImageSelectActivity.this, GameActivity.class);
						intent.putExtra("comingFrom", comingFrom);
						startActivity(intent);

					}// end if
					else
					// if dummy open the full game's store page
					{
						String url = "https://play.google.com/store/apps/details?id=com.cyvolia.activities";
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}

				}// end if
			}
		});

		// Brings the last opened entry back into view after each resume.
		gv_images.smoothScrollToPosition(selectedPosition);
		gv_images.setSelection(selectedPosition);
	}// end populateGridImage

	public void onBackClicked(View mView)
	{
		Util.playAudio(ImageSelectActivity.this, "sounds/btnSound.mp3", false);
		// Uses the same save rule as a grid tap. An empty list, a gallery with nothing saved, has
		// nothing to save.
		if (!motorboatImageList.isEmpty())
		{
			if (motorboatImageList.get(selectedPosition).getImageType().equalsIgnoreCase("game"))// store list of images
			{
				Util.saveMotorboatImageList(ImageSelectActivity.this, motorboatImageList);
			}
			else
			{
				Util.saveGalleryImageList(ImageSelectActivity.this, motorboatImageList);
			}
		}
		finish();
	}// end onBackClicked
}// end ImageSelectActivity
