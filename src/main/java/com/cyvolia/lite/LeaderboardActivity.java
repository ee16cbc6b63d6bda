/*
 * Loads the leaderboard off the main thread and shows it in a list. initview styles the headings
 * and starts a LeaderboardTask. The task shows a non-cancelable progress dialog and fetches the
 * users through JsonTaskManager into leaderboardList. Back on the main thread, it dismisses the
 * dialog and either fills the list or reports no connection; a first entry whose user id is
 * "time_out" marks a failed fetch.
 */
package com.cyvolia.lite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.valtenix.adapter.LeaderboardAdapter;
import com.valtenix.dto.User;
import com.valtenix.services.JsonTaskManager;
import com.valtenix.utility.ToastAdListener;
import com.valtenix.utility.Util;

import java.util.ArrayList;

public class LeaderboardActivity extends Activity
{

	private Button btn_back;
	private TextView tv_header, tv_nicknameTag, tv_levelTag, tv_scoreTag, tv_achievementTag;
	private ListView lv_leaderboard;
	private Typeface custom_font;
	/**
	 * Replaced by the background fetch and read only after it finishes, in onPostExecute.
	 */
	private ArrayList<User> leaderboardList = new ArrayList<User>();
	private LeaderboardAdapter leaderboardAdapter;
	private AdView adView;
	private RelativeLayout rl_adBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboard_layout);

		// Create an ad.
		rl_adBar = (RelativeLayout)findViewById(R.id.rl_adBar);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.ad_mob_id));
		rl_adBar.addView(adView);
		adView.setAdListener(new ToastAdListener(this));
		// Start loading the ad.
		adView.loadAd(new AdRequest.Builder().build());
		
		initview();
	}// end onCreate

	@Override
	protected void onResume()
	{
		super.onResume();	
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
		custom_font = Typeface.createFromAsset(getAssets(), "fonts/Animated.ttf");

		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_nicknameTag = (TextView) findViewById(R.id.tv_nicknameTag);
		tv_levelTag = (TextView) findViewById(R.id.tv_levelTag);
		tv_scoreTag = (TextView) findViewById(R.id.tv_scoreTag);
		tv_achievementTag = (TextView) findViewById(R.id.tv_achievementTag);
		lv_leaderboard = (ListView) findViewById(R.id.lv_leaderboard);
		btn_back = (Button) findViewById(R.id.btn_back);

		tv_header.setTypeface(custom_font);
		tv_nicknameTag.setTypeface(custom_font);
		tv_levelTag.setTypeface(custom_font);
		tv_scoreTag.setTypeface(custom_font);
		tv_achievementTag.setTypeface(custom_font);
		btn_back.setTypeface(custom_font);

		// One fetch runs per onCreate; coming back to this screen from another activity does not
		// refresh it.
		new LeaderboardTask().execute();
	}// end initview

	public void populateListView()
	{	
		// Built only after the fetch, over the list exactly as returned.
		leaderboardAdapter = new LeaderboardAdapter(LeaderboardActivity.this, R.layout.leaderboard_listitem, leaderboardList);
	    lv_leaderboard.setAdapter(leaderboardAdapter);
	}

	public void onBackClicked(View mView)
	{
		Util.playAudio(LeaderboardActivity.this, "sounds/btnSound.mp3", false);
		finish();
	}// end onBackClicked

	// AsyncTask to perform background tasks for display leaderboard
	private class LeaderboardTask extends AsyncTask<String, Void, Void>
	{
		// Progress Dialog for User Interaction
		protected ProgressDialog mProgressDialog = null;

		@Override
		protected Void doInBackground(String... params)
		{
			JsonTaskManager jsonTaskManager = new JsonTaskManager(LeaderboardActivity.this);
			// Assigns the field rather than filling the existing list, so the list created with
			// the field is dropped.
			leaderboardList = jsonTaskManager.GetLeaderboard();
			return null;
		}// end doInBackground

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// onPreExecute already runs on the main thread, so this runnable executes immediately,
			// before doInBackground starts.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (mProgressDialog == null)
					{
						mProgressDialog = new ProgressDialog(LeaderboardActivity.this);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setTitle(R.string.app_name);
						mProgressDialog.setMessage(getString(R.string.progress));
					}
					mProgressDialog.show();
				}
			});
		}// end onPreExecute

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// A null result leaves the screen empty once the dialog closes.
			if ((null != leaderboardList) && !leaderboardList.get(0).getUserId().equals("time_out"))
			{
				populateListView();
			}// end if
			else if ((null != leaderboardList) && leaderboardList.get(0).getUserId().equals("time_out"))
			{
				Util.showMessageWithOk(LeaderboardActivity.this, getString(R.string.noConnection));
			}
		}// end onPostExecute
	}// end LeaderboardTask
}// end LeaderboardActivity
