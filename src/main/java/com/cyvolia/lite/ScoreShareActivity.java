/*
 * Shows the end-of-level score dialog. It reads the level list and the played position from the
 * intent, picks a rating background from that level's present score, and decides whether Next is
 * enabled. In level mode a saved user's unlocked high scores are uploaded as JSON, while a guest
 * gets a Save button whose dialog runs LoginRegistrationTask; that task fills the shared user
 * field and reruns initview. Scores can be shared to Facebook through the native share dialog or a
 * web sharer page, and to Twitter through a SocialAuth bar that opens a compose dialog after
 * authentication. Menu, Replay and Next start a new activity with CLEAR_TOP and finish this one,
 * and the back key is swallowed.
 */
package com.cyvolia.lite;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.valtenix.dto.MotorboatImage;
import com.valtenix.dto.User;
import com.valtenix.services.JsonTaskManager;
import com.valtenix.utility.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Score page shown after level has been played
 */
public class ScoreShareActivity extends Activity {
	/**
	 * Loaded in initview from assets and applied to the text views and buttons on this screen and
	 * in every dialog it builds.
	 */
	private Typeface custom_font;
	private RelativeLayout rl_scoreHolder;
	private TextView tv_level, tv_youVeTag, tv_finalScore;
	private Button btn_save;
	private ImageButton imBtn_next;
	/**
	 * Store link added to the prefilled tweet and used as the Facebook share link, for both the
	 * native dialog and the web sharer.
	 */
	private String marketUrl = "https://play.google.com/store/apps/details?id=com.cyvolia.lite";
	private Bundle savedInstanceState;
	private UiLifecycleHelper uiHelper;

	/**
	 * Consumer key and secret handed to the SocialAuth adapter's Twitter config in initview.
	 */
	private String keys = "YOUR_TWITTER_CONSUMER_KEY";
	private String Secrets = "YOUR_TWITTER_CONSUMER_SECRET";
	private SocialAuthAdapter twitterAdapter;
	/**
	 * Caller name from the intent: "HomePageActivity", in any case, selects level mode and
	 * anything else selects gallery mode. It is passed on to every activity this screen starts.
	 */
	private String comingFrom;
	/**
	 * Per-level data, indexed by the "selectedPosition" extra; scores are held as strings and
	 * parsed where they are compared.
	 */
	private ArrayList<MotorboatImage> motorboatImageList;
	/**
	 * Saved user, or null for a guest. LoginRegistrationTask writes it on its worker thread, and
	 * the UI thread reads it after the task finishes.
	 */
	private User user;
	private int totalScore = 0;
	private boolean isNextLevelUnlocked = false;
	/**
	 * Guards the Twitter bar setup so that the second initview call, made after login, does not
	 * add the bar again.
	 */
	private boolean isTwitterNotAdded = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.score_dialog);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		this.setFinishOnTouchOutside(false);
		// The launching intent must carry extras with a "comingFrom" key; without them this line
		// throws NullPointerException.
		comingFrom = getIntent().getExtras().get("comingFrom").toString();
		Log.v("comingFrom", comingFrom);
		Util.playAudio(this, "sounds/popup.mp3", false);
		// Kept in a field because initview takes no parameters, passes this bundle to the Facebook
		// UI helper, and may run again after login.
		this.savedInstanceState = savedInstanceState;
		initview();
	}

	private void initview() {
		// Level mode reads the level list. Gallery mode reads the gallery list and replaces the
		// field only when that fetch returns non-null.
		if (comingFrom.equalsIgnoreCase("HomePageActivity")) {
			motorboatImageList = Util.fetchMotorboatImageList(this);
		} else {

			if (Util.fetchGalleryImageList(this) != null) {
				motorboatImageList = Util.fetchGalleryImageList(this);
			}

		}
		// Takes a SHA digest of each signing certificate of a fixed package name and logs it in
		// Base64. A missing package or algorithm is only logged, and the screen keeps building.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.cyvolia", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.v("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("NameNotFoundException", e);

		} catch (NoSuchAlgorithmException e) {
			Log.w("NoSuchAlgorithmException", e);
		}

		// Must be an Integer extra; it indexes motorboatImageList and gives the level number shown
		// as position + 1.
		int selectedPosition = ((Integer) getIntent().getExtras().get("selectedPosition"))
				.intValue();

		custom_font = Typeface.createFromAsset(getAssets(),
				"fonts/Animated.ttf");

		rl_scoreHolder = (RelativeLayout) findViewById(R.id.rl_scoreHolder);
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_youVeTag = (TextView) findViewById(R.id.tv_youVeTag);
		tv_finalScore = (TextView) findViewById(R.id.tv_finalScore);
		btn_save = (Button) findViewById(R.id.btn_save);
		imBtn_next = (ImageButton) findViewById(R.id.imBtn_next);

		tv_level.setTypeface(custom_font);
		tv_youVeTag.setTypeface(custom_font);
		tv_finalScore.setTypeface(custom_font);
		btn_save.setTypeface(custom_font);

		// The present score is stored as a string, so a non-numeric value throws
		// NumberFormatException here.
		totalScore = Integer.parseInt(motorboatImageList.get(selectedPosition)
				.getImagePresentScore());

		// Rating bands: below 25 shows rating_0, 25–39 rating_1, 40–59 rating_2, and 60 and up
		// rating_3. A score of 45 fails the first test and passes the second, giving rating_2.
		if (totalScore >= 25 && totalScore < 40) {
			rl_scoreHolder.setBackgroundResource(R.drawable.rating_1);
		} else if (totalScore >= 40 && totalScore < 60) {
			rl_scoreHolder.setBackgroundResource(R.drawable.rating_2);
		} else if (totalScore >= 60) {
			rl_scoreHolder.setBackgroundResource(R.drawable.rating_3);
		} else {
			rl_scoreHolder.setBackgroundResource(R.drawable.rating_0);
		}
		user = Util.fetchUserDetails(this);
		if (comingFrom.equalsIgnoreCase("HomePageActivity")) {
			tv_level.setVisibility(View.VISIBLE);
			tv_level.setText("Level " + (selectedPosition + 1));
			// The high score needed to unlock rises by band: positions 0–14 need 25, 15–29 need 40
			// and 30–49 need 60, while position 50 or higher sets nothing here. Example: position
			// 20 with high score "42" falls in the middle band and unlocks.
			if (selectedPosition <= 14) {
				if (Integer.parseInt(motorboatImageList.get(selectedPosition)
						.getImageHighScore()) >= 25) {
					isNextLevelUnlocked = true;
				}
			} else if (selectedPosition > 14 && selectedPosition <= 29) {
				if (Integer.parseInt(motorboatImageList.get(selectedPosition)
						.getImageHighScore()) >= 40) {
					isNextLevelUnlocked = true;
				}
			} else if (selectedPosition > 29 && selectedPosition <= 49) {
				if (Integer.parseInt(motorboatImageList.get(selectedPosition)
						.getImageHighScore()) >= 60) {
					isNextLevelUnlocked = true;
				}
			}

			// A saved user sees no Save button, and their scores are uploaded only when the device
			// is online. A guest gets the Save button instead.
			if (user != null) {
				btn_save.setVisibility(View.INVISIBLE);
				if (Util.checkConnectivity(this)) {
					ArrayList_to_Json();
				}
			} else {
				btn_save.setVisibility(View.VISIBLE);
			}

		} else {
			isNextLevelUnlocked = true;
			btn_save.setVisibility(View.INVISIBLE);
			tv_level.setVisibility(View.INVISIBLE);
		}
		// This check on the stored selected position replaces whatever value the branches above
		// set. With 20 levels the bound is 16, so positions 0 through 15 enable Next and 16 and
		// above disable it. onNextClicked repeats the same test.
		if (Util.fetchSelectedPosition(this) < (motorboatImageList.size() - 4)) {
			isNextLevelUnlocked = true;
		} else {
			isNextLevelUnlocked = false;
		}
		tv_finalScore.setText(totalScore + "");

		// A disabled Next button is also set pressed, so it keeps a held-down look.
		if (!isNextLevelUnlocked) {
			imBtn_next.setPressed(true);
			imBtn_next.setEnabled(false);
			imBtn_next.setClickable(false);
		} else {
			imBtn_next.setEnabled(true);
			imBtn_next.setClickable(true);
		}

		// Tracks the native Facebook share dialog started in onFbClicked. It is created with no
		// session callback.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		if (isTwitterNotAdded) {
			isTwitterNotAdded = false;
			LinearLayout ll_twitterHolder = (LinearLayout) findViewById(R.id.ll_twitterHolder);
			ll_twitterHolder.setGravity(Gravity.CENTER);
			// ResponseListener receives the authentication result and opens the tweet composer.
			twitterAdapter = new SocialAuthAdapter(new ResponseListener());
			// add providers
			twitterAdapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter);

			twitterAdapter
					.addCallBack(SocialAuthAdapter.Provider.TWITTER,
							"http://socialauth.in/socialauthdemo/socialAuthSuccessAction.do");
			try {
				// A config failure is only printed, and the bar is still enabled below.
				twitterAdapter.addConfig(SocialAuthAdapter.Provider.TWITTER, keys, Secrets, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// enable bar pass parent layout reference as parameter
			twitterAdapter.enable(ll_twitterHolder);
		}
		// Runs on every initview call, so a successful login shows this dialog a second time.
		showFullVersionBuyDialog();
	}

	/**
	 * Shows a cancelable dialog offering another app's store page. Not Now only dismisses it,
	 * while Get It opens the page through ACTION_VIEW and leaves the dialog open.
	 */
	private void showFullVersionBuyDialog() {
		final Dialog customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.buy_full_version_dialog, null);

		TextView tv_revealTag = (TextView) view.findViewById(R.id.tv_revealTag);
		TextView tv_uploadTag = (TextView) view.findViewById(R.id.tv_uploadTag);
		TextView tv_fullVersionTag = (TextView) view
				.findViewById(R.id.tv_fullVersionTag);
		Button btn_getIt = (Button) view.findViewById(R.id.btn_getIt);
		Button btn_notNow = (Button) view.findViewById(R.id.btn_notNow);

		tv_revealTag.setTypeface(custom_font);
		tv_uploadTag.setTypeface(custom_font);
		tv_fullVersionTag.setTypeface(custom_font);
		btn_getIt.setTypeface(custom_font);
		btn_notNow.setTypeface(custom_font);

		btn_notNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		btn_getIt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "https://play.google.com/store/apps/details?id=com.cyvolia.activities";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});

		customDialog.setCancelable(true);
		customDialog.setContentView(view);
		customDialog.show();
	}

	/**
	 * On menu clicked to go back to Image Select
	 * 
	 * @param mView
	 */
	public void onMenuClicked(View mView) {
		// Returns to the image picker with the same comingFrom. CLEAR_TOP removes activities above
		// an existing picker instance, and finish closes this screen.
		Util.playAudio(this, "sounds/btnSound.mp3", false);
		Intent intent = new Intent(this, ImageSelectActivity.class);
		intent.putExtra("comingFrom", comingFrom);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Click to replay the level
	 * 
	 * @param mView
	 */
	public void onReplayClicked(View mView) {
		Util.playAudio(this, "sounds/btnSound.mp3", false);
		// Only comingFrom is passed; no level position travels in this intent.
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("comingFrom", comingFrom);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * On Facebook clicked share the score to facebook timeline
	 * 
	 * @param mView
	 */
	public void onFbClicked(View mView) {
		System.out.println("call btn_fb");
		// If the native Facebook share dialog can be shown, its pending call goes to the UI helper
		// so the result can be matched later. Otherwise the web sharer page opens in FbWebViewer.
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
					this)
					.setDescription(
							"Yay, I played CyvoLia and scored "
									+ totalScore + "! Can you beat me?")
					.setLink(marketUrl).build();
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			publishFeedDialog();
		}
	}

	/**
	 * The dialog which is shown to trigger a save method
	 * 
	 * @param mView
	 */
	public void onSaveClicked(View mView) {
		// Opens the email and nickname dialog that turns a guest into a saved user.
		Util.playAudio(this, "sounds/btnSound.mp3", false);

		final Dialog customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.login_registration_dialog, null);

		TextView tv_header = (TextView) view.findViewById(R.id.tv_header);
		TextView tv_forgotTag = (TextView) view.findViewById(R.id.tv_forgotTag);
		final EditText et_email = (EditText) view.findViewById(R.id.et_email);
		final EditText et_nickName = (EditText) view
				.findViewById(R.id.et_nickName);
		Button btn_show = (Button) view.findViewById(R.id.btn_show);
		Button btn_close = (Button) view.findViewById(R.id.btn_close);

		tv_header.setTypeface(custom_font);
		tv_forgotTag.setTypeface(custom_font);
		et_email.setTypeface(custom_font);
		et_nickName.setTypeface(custom_font);
		btn_show.setTypeface(custom_font);
		btn_close.setTypeface(custom_font);

		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		// The forgot link opens a second dialog on top of this one, and this one stays open.
		tv_forgotTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showForgotNicknameDialog();
			}
		});

		btn_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The email must be non-empty and pass Util.isEmailValid, then the nickname needs
				// at least three characters. Only then does the dialog close and the task start,
				// with email first and nickname second to match params[0] and params[1] in
				// LoginRegistrationTask.
				if (et_email.getText().toString().length() > 0
						&& Util.isEmailValid(et_email.getText().toString())) {
					if (et_nickName.getText().toString().length() >= 3) {
						customDialog.dismiss();
						new LoginRegistrationTask().execute(et_email.getText()
								.toString(), et_nickName.getText().toString());
					} else {
						Util.showMessageWithOk(ScoreShareActivity.this,
								"Nickname length should be between 3 to 6 characters!");
					}

				} else {
					Util.showMessageWithOk(ScoreShareActivity.this,
							"Please enter a valid email id!");
				}
			}
		});

		customDialog.setCancelable(true);
		customDialog.setContentView(view);
		customDialog.show();
	}

	/**
	 * Converts the unlocked levels' high scores to a json array and saves them
	 * on the server
	 */
	private void ArrayList_to_Json() {
		JSONObject scoreLevelJson = null;
		JSONArray jsonArray = new JSONArray();
		try {
			// Sends only unlocked levels with a positive high score, each as user_score (the
			// stored high-score string) and game_level (the image id). Example: levels with high
			// scores "30" and "0" yield one entry. A non-numeric high score throws
			// NumberFormatException, which the JSONException catch does not handle.
			for (int i = 0; i < motorboatImageList.size(); i++) {
				if (motorboatImageList.get(i).getIsUnlocked()
						&& Integer.parseInt(motorboatImageList.get(i)
								.getImageHighScore()) > 0) {
					scoreLevelJson = new JSONObject();
					scoreLevelJson.put("user_score", motorboatImageList.get(i)
							.getImageHighScore());
					scoreLevelJson.put("game_level", motorboatImageList.get(i)
							.getImageId());
					jsonArray.put(scoreLevelJson);

				}
			}
			System.out.println("json object : " + jsonArray);
		} catch (JSONException e) {
			// If a put fails, the entries added so far are still sent below.
			e.printStackTrace();
		}

		Log.v("JSON", jsonArray.toString());
		JsonTaskManager jsonTaskManager = new JsonTaskManager(this);
		JsonTaskManager.SaveScoreTask mSaveScoreTask = jsonTaskManager.new SaveScoreTask();
		// Needs a non-null user; initview calls this only inside its user != null branch.
		mSaveScoreTask.execute(user.getUserId(), jsonArray);
	}

	/**
	 * Forgot Nickname Dialog
	 */
	private void showForgotNicknameDialog() {
		// Shows a dialog that collects an email for ForgotNicknameTask.
		Util.playAudio(this, "sounds/popup.mp3", false);

		final Dialog customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.forgot_nickname_dialog, null);

		final EditText et_email = (EditText) view.findViewById(R.id.et_email);
		Button btn_send = (Button) view.findViewById(R.id.btn_send);
		Button btn_close = (Button) view.findViewById(R.id.btn_close);
		TextView tv_header = (TextView) view.findViewById(R.id.tv_header);

		tv_header.setTypeface(custom_font);
		et_email.setTypeface(custom_font);
		btn_send.setTypeface(custom_font);
		btn_close.setTypeface(custom_font);

		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The task starts and the dialog closes only for a non-empty, valid email;
				// otherwise a message appears and the dialog stays open.
				if (et_email.getText().toString().length() > 0
						&& Util.isEmailValid(et_email.getText().toString())) {

					customDialog.dismiss();
					new ForgotNicknameTask().execute(et_email.getText()
							.toString());
				} else {
					Util.showMessageWithOk(ScoreShareActivity.this,
							"Please enter a valid email id!");
				}
			}
		});

		customDialog.setCancelable(true);
		customDialog.setContentView(view);
		customDialog.show();
	}

	/**
	 * SocialAuth callbacks for Twitter authentication. Only success opens the compose dialog,
	 * while error, cancel and back are only logged.
	 */
	private final class ResponseListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			System.out.println("Authentication Successful");

			// Get name of provider after authentication
			final String providerName = values
					.getString("provider");
			Log.d("Share-Bar", "Provider Name = " + providerName);
			Toast.makeText(ScoreShareActivity.this,
					providerName + " connected", Toast.LENGTH_SHORT).show();
			final Dialog customDialog = new Dialog(ScoreShareActivity.this);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));

			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.twitter_layout, null);

			final EditText et_twitterPost = (EditText) view
					.findViewById(R.id.et_twitterPost);
			final TextView tv_limit = (TextView) view.findViewById(R.id.tv_limit);

			// The prefilled tweet holds the score and the store link.
			et_twitterPost.setText("I played CyvoLia and scored " + totalScore
					+ "! Can you beat me? " + marketUrl);

			et_twitterPost.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Shows the over-limit notice when the raw text passes 140 characters. The
					// Post button counts trimmed text instead, so trailing spaces can make the two
					// disagree.
					if (s.toString().length() <= 140) {
						tv_limit.setVisibility(View.INVISIBLE);
					} else {
						tv_limit.setVisibility(View.VISIBLE);
					}
				}
			});

			Button btn_post = (Button) view
					.findViewById(R.id.btn_post);

			btn_post.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Posts only when the trimmed text has 1 to 140 characters. Otherwise the tap
					// does nothing and the dialog stays open.
					if (et_twitterPost.getText().toString().trim().length() > 0	&& et_twitterPost.getText().toString().trim().length() < 141) {
						System.out.println("Post Called "
								+ et_twitterPost.getText().toString().length());
						customDialog.dismiss();
						// MessageListener reports the status code of the post.
						twitterAdapter.updateStatus(et_twitterPost.getText()
								.toString(), new MessageListener(), true);
					}
				}
			});

			customDialog.setCancelable(true);
			customDialog.setContentView(view);
			customDialog.show();
		}

		@Override
		public void onError(SocialAuthError error) {
			error.printStackTrace();
			Log.d("Share-Bar", error.getMessage());

		}

		@Override
		public void onCancel() {
			Log.d("Share-Bar", "Authentication Cancelled");

		}

		@Override
		public void onBack() {
			Log.d("Share-Bar", "Dialog Closed by pressing Back Key");
		}
	}

	// To get status of message after authentication
	private final class MessageListener implements
			SocialAuthListener<Integer> {
		@Override
		public void onExecute(String providerName, Integer status) {
			// Statuses 200, 201 and 204 count as posted; any other code shows a short "Tweet"
			// toast.
			if (status.intValue() == 200 || status.intValue() == 201
					|| status.intValue() == 204)
				Toast.makeText(ScoreShareActivity.this,
						"Message posted on " + providerName, Toast.LENGTH_LONG)
						.show();
			else
				Toast.makeText(ScoreShareActivity.this, "Tweet",
						Toast.LENGTH_LONG).show();
		}

		/**
		 * Posting errors are ignored, so nothing is shown.
		 */
		@Override
		public void onError(SocialAuthError e) {

		}
	}

	/**
	 * Post facebook dialog, when the user is not facebook user or not installed
	 * the app in phone
	 */
	private void publishFeedDialog() {
		// Shares through a web page when the native Facebook share dialog is unavailable.
		Intent intent = new Intent(this, FbWebViewer.class);
		String tempUrl = "";
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// reached in practice.
			tempUrl = URLEncoder.encode(marketUrl,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The encoded store link goes into the sharer page's u query parameter, and FbWebViewer
		// receives the full address under the "URL" extra.
		intent.putExtra("URL", "https://www.facebook.com/sharer/sharer.php?u=" + tempUrl);
		startActivity(intent);
	}

	/**
	 * On Next level clicked
	 * 
	 * @param mView
	 */
	public void onNextClicked(View mView) {
		Util.playAudio(this, "sounds/btnSound.mp3", false);
		// Uses the same bound as the Next check in initview. The stored position is advanced by
		// one before GameActivity starts. Example: with 20 levels, stored position 15 becomes 16
		// and the game starts, while 16 only logs.
		if (Util.fetchSelectedPosition(this) < (motorboatImageList.size() - 4)) {
			Util.saveSelectedPosition(this,
					Util.fetchSelectedPosition(this) + 1);

			Intent intent = new Intent(this, GameActivity.class);
			intent.putExtra("comingFrom", comingFrom);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			Log.wtf("NO NEXT IMAGE AVAILABLE", "List finished");
		}
	}

	/**
	 * Disabling back key button click
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consuming the back key keeps the player here until Menu, Replay or Next is pressed;
		// other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * ASynchronous class for getting score value from the server
	 * 
	 */
	private class GetScoreTask extends AsyncTask<String, Void, Void> {
		private String postGetScoreReturnMsg;
		/**
		 * Each task creates its own dialog, so onPreExecute always builds a new, non-cancelable
		 * one.
		 */
		protected ProgressDialog mProgressDialog = null;

		@Override
		protected Void doInBackground(String... params) {
			String userId = params[0];
			JsonTaskManager jsonTaskManager = new JsonTaskManager(
					ScoreShareActivity.this);
			// Runs on the worker thread; the reply is kept only to detect "time_out".
			postGetScoreReturnMsg = jsonTaskManager.GetScore(userId);

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(ScoreShareActivity.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setTitle(R.string.app_name);
				mProgressDialog.setMessage(getString(R.string.progress));
			}

			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			// Only a "time_out" reply shows the no-connection message; null or any other reply
			// shows nothing.
			if (postGetScoreReturnMsg != null
					&& postGetScoreReturnMsg.equals("time_out")) {
				Util.showMessageWithOk(ScoreShareActivity.this,
						getString(R.string.noConnection));
			}
		}

	}

	/**
	 * ASynchronous class for forget nickname method call from the server
	 * 
	 */
	private class ForgotNicknameTask extends AsyncTask<String, Void, Void> {
		protected ProgressDialog mProgressDialog = null;
		private String returnForgotNicknameString;

		@Override
		protected Void doInBackground(String... params) {
			String email = params[0];
			JsonTaskManager jsonTaskManager = new JsonTaskManager(
					ScoreShareActivity.this);
			returnForgotNicknameString = jsonTaskManager
					.ForgotNicknameCalling(email);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute already runs on the UI thread, so runOnUiThread runs this block at once
			// and the dialog exists before onPostExecute dismisses it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(
								ScoreShareActivity.this);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setTitle(R.string.app_name);
						mProgressDialog.setMessage(getString(R.string.progress));
					}

					mProgressDialog.show();
				}
			});

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			// Unlike GetScoreTask, a null reply also counts as no connection; any other reply
			// shows nothing here.
			if (returnForgotNicknameString == null
					|| returnForgotNicknameString.equals("time_out")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Util.showMessageWithOk(ScoreShareActivity.this,
								getString(R.string.noConnection));
					}
				});
			}
		}

	}

	/**
	 * ASynchronous class for login and registration method from the server
	 * 
	 */
	private class LoginRegistrationTask extends AsyncTask<String, Void, Void> {
		protected ProgressDialog mProgressDialog = null;

		@Override
		protected Void doInBackground(String... params) {
			String email = params[0];
			String nickName = params[1];
			JsonTaskManager jsonTaskManager = new JsonTaskManager(
					ScoreShareActivity.this);
			// Writes the activity's shared user field from the worker thread; onPostExecute reads
			// it once the task finishes.
			user = jsonTaskManager.LoginRegistrationUser(email, nickName);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(
								ScoreShareActivity.this);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setTitle(R.string.app_name);
						mProgressDialog.setMessage(getString(R.string.progress));
					}

					mProgressDialog.show();
				}
			});

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			// On success initview() rebuilds the screen, which hides the save button and uploads
			// scores for the new user; GetScoreTask then merges the server's scores. A null user shows
			// no message, and a "time_out" id shows the no-connection message.
			if (user != null && !user.getUserId().equals("time_out")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initview();
						new GetScoreTask().execute(user.getUserId());
					}
				});
			} else {
				if (user != null && user.getUserId().equals("time_out")) {
					Util.showMessageWithOk(ScoreShareActivity.this,
							getString(R.string.noConnection));
				}
			}
		}

	}
}
