/*
 * Runs one timed swipe round over a chosen picture. onResume loads the stored selected index and a
 * picture list (bundled game pictures or gallery pictures, picked by the "comingFrom" extra),
 * builds the screen under a start overlay, then starts a 4.5-second countdown. When that countdown
 * ends, a 10-second game timer starts and dragging is allowed; reaching the left and right screen
 * edges alternately raises the score by one each time. When the game timer ends, the scores are
 * saved through Util, the next game picture may be unlocked, and ScoreShareActivity opens. The
 * single countDownTimer field holds whichever timer is live.
 */
package com.cyvolia.lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtenix.dto.MotorboatImage;
import com.valtenix.utility.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GameActivity extends Activity{





	/**
	 * Picture list for the current source; selectedPosition indexes into it, and the whole list is
	 * written back after a round.
	 */
	private ArrayList<MotorboatImage> motorboatImageList; 

	private TextView  tv_currentScore,tv_bestScore,tv_timer,tv_header;
	private Button btn_back;
	private int selectedPosition;
	private String comingFrom;
	private ImageView iv_image,iv_countdown,iv_overlay;
	private ProgressBar pb_timeLeft;
	private Typeface  custom_font;
	private RelativeLayout rl_bottomBar;

	/**
	 * leftCount plus rightCount is the score; the screen and picture sizes are filled by
	 * onWindowFocusChanged and read by drag.
	 */
	private int leftCount=0,rightCount=0,screenWidth,initialMargin,imageWidth,imageHeight;
	/**
	 * isLeftTouch and isRightTouch alternate so an edge counts once until the opposite edge is
	 * reached; isAnim flips between countdown steps; isGameTimerRunning blocks dragging during the
	 * opening countdown.
	 */
	private boolean isLeftTouch=true,isRightTouch=true,isAnim=false,isGameTimerRunning=true;

	private LayoutInflater inflater=null;
	private View game_start_overlay;
	
	/**
	 * Holds the start countdown and is then replaced by the game timer, so onPause and
	 * onBackClicked cancel whichever phase is running.
	 */
	private CountDownTimer countDownTimer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_layout);
		motorboatImageList= new ArrayList<MotorboatImage>();
		// The extra must be present; its text picks the picture source in onResume.
		comingFrom=getIntent().getExtras().get("comingFrom").toString();
		Log.v("comingFrom", comingFrom);
	}

	protected void onResume() {
		super.onResume();
		selectedPosition=Util.fetchSelectedPosition(this);
		// Callers other than HomePageActivity use the gallery list, and keep the list they already
		// hold when Util returns null.
		if(comingFrom.equalsIgnoreCase("HomePageActivity")){
			motorboatImageList=Util.fetchMotorboatImageList(this);
		}else{
			if(Util.fetchGalleryImageList(this)!=null)
				motorboatImageList=Util.fetchGalleryImageList(this);
		}
		// initview must run first: the countdown's onFinish removes the overlay and touches views
		// that initview creates.
		initview();
		startHintTimer();
	}

	protected void onPause() {
		super.onPause();
		// The round stops here; onResume starts a new one with its own overlay and timer.
		countDownTimer.cancel();
		// The overlay may already be gone if the countdown finished, so it is detached only while
		// it still has a parent.
		if (game_start_overlay.getParent() != null)
			((FrameLayout) game_start_overlay.getParent()).removeView(game_start_overlay);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	private void initview() {
		inflater=LayoutInflater.from(getBaseContext());
		// Inflated without a parent and then laid over the whole content; the countdown's onFinish
		// and onPause detach it again.
		game_start_overlay=inflater.inflate(R.layout.game_start_overlay, null);

		LinearLayout.LayoutParams layoutParamsControl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		addContentView(game_start_overlay, layoutParamsControl);

		custom_font = Typeface.createFromAsset(getAssets(), "fonts/Animated.ttf");

		tv_currentScore=(TextView)findViewById(R.id.tv_currentScore);
		tv_bestScore=(TextView)findViewById(R.id.tv_bestScore);
		tv_timer=(TextView)findViewById(R.id.tv_timer);
		tv_header=(TextView)findViewById(R.id.tv_header);
		btn_back=(Button)findViewById(R.id.btn_back);
		pb_timeLeft=(ProgressBar)findViewById(R.id.pb_timeLeft);
		pb_timeLeft.setVisibility(View.INVISIBLE);
		rl_bottomBar=(RelativeLayout)findViewById(R.id.rl_bottomBar);
		iv_image=(ImageView)findViewById(R.id.iv_image);
		iv_countdown=(ImageView)findViewById(R.id.iv_countdown);
		iv_overlay=(ImageView)findViewById(R.id.iv_overlay);

		//set fonts for controls
		btn_back.setTypeface(custom_font);
		tv_header.setTypeface(custom_font);
		tv_timer.setTypeface(custom_font);

		tv_currentScore.setTypeface(custom_font);
		tv_bestScore.setTypeface(custom_font);

		//setting images
		try {
			// Pictures of type "game" are read from the app's assets under grid_full/, any other
			// type from a file path on storage.
			if(motorboatImageList.get(selectedPosition).getImageType().equalsIgnoreCase("game")){
				Bitmap bitmap;
				InputStream imageStream = getAssets().open("grid_full/" + motorboatImageList.get(selectedPosition).getImageFullPath());
				bitmap = BitmapFactory.decodeStream(imageStream);
				imageStream.close();
				iv_image.setImageBitmap(bitmap);
			}else{
				File file = new File(motorboatImageList.get(selectedPosition).getImageFullPath());
				Bitmap bitmap=BitmapFactory.decodeFile(file.getAbsolutePath());
				iv_image.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		tv_bestScore.setText(motorboatImageList.get(selectedPosition).getImageHighScore());

		// Moves drag the picture only after the countdown. Lifting the finger snaps the picture
		// back to zero margins and re-arms both edges, so the next drag can count either side
		// first.
		iv_image.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (v == iv_image) {

					switch (action) {
					case MotionEvent.ACTION_MOVE:
						if(!isGameTimerRunning)
							drag(v, event);
						break;
					case MotionEvent.ACTION_UP:
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_image
						.getLayoutParams();
						layoutParams.leftMargin = 0;
						layoutParams.topMargin = 0;
						iv_image.setLayoutParams(layoutParams);
						isLeftTouch=true;
						isRightTouch=true;
						break;
					default:
						;
					}
				}
				// Returning true keeps the rest of the gesture's move and up events coming to this
				// listener.
				return true;
			}
		});

		// Each call to initview starts the round from zero.
		leftCount=0;rightCount=0;
		tv_currentScore.setText(String.valueOf(leftCount+rightCount));
	}

	/**
	 * Sizes are read here because views report their width, height and left position only after
	 * layout.
	 */
	public void onWindowFocusChanged (boolean hasFocus){
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth=metrics.widthPixels;
		initialMargin=iv_image.getLeft();
		imageWidth=iv_image.getWidth();
		imageHeight=iv_image.getHeight();
	}

	/**
	 * Centres the picture under the finger's raw X and counts edge hits. With screenWidth 1080 and
	 * imageWidth 400, the picture's left is eventX-200; moves are accepted only while that lies
	 * between -40 and 720. A left at or below 0 counts a left hit, and a left at or above 680
	 * counts a right hit, each only if the other side was hit last or the finger was lifted.
	 */
	private void drag(View mView,MotionEvent event){
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_image
		.getLayoutParams();
		int eventX=(int) event.getRawX(),
		eventY=(int) event.getRawY();
		if(((eventX-imageWidth/2))>=(-imageWidth/10) &&
				((eventX-imageWidth/2))<=(screenWidth-imageWidth+(imageWidth/10)) ){
			if((eventX-imageWidth/2)<=0 && isLeftTouch){
				leftCount++;
				isLeftTouch=false;
				isRightTouch=true;
			}
			if(((eventX-imageWidth/2))>=(screenWidth-imageWidth) && isRightTouch){
				rightCount++;
				isLeftTouch=true;
				isRightTouch=false;
			}

			// Subtracting the laid-out left offset makes the margin place the picture relative to
			// where layout first put it.
			layoutParams.leftMargin = eventX-imageWidth/2-initialMargin;
			layoutParams.topMargin = 0;
			layoutParams.width=imageWidth;
			layoutParams.height=imageHeight;
			iv_image.setLayoutParams(layoutParams);

			Log.v("Score:","Left count: "+leftCount+", Right count: "+rightCount+", Total = "+(leftCount+rightCount));

			tv_currentScore.setText(String.valueOf(leftCount+rightCount));
		}

	}

	private void startHintTimer(){
		// a round started again after a pause counts down and waits for it like a first one
		isAnim=false;
		isGameTimerRunning=true;
		// 4500 ms in 100 ms ticks.
		countDownTimer = new CountDownTimer(4500,100) {
			public void onTick(long millisUntilFinished) {
				Log.v("Initial Timer","tick");
				Drawable[] layers=new Drawable[2];
				// Each window of remaining time starts one 1-second fade between countdown images.
				// isAnim alternates true, false, true, so each fade starts once even though about
				// ten ticks land in each window. From 4500 to 4000 ms nothing changes on screen.
				if (millisUntilFinished<=4000 && millisUntilFinished> 3000 && !isAnim) {
					isAnim=true;
					layers[0]= new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.countdown_3));
					layers[1]= new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.countdown_2));


					TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
					iv_countdown.setImageDrawable(transitionDrawable);
					transitionDrawable.startTransition(1000);

				}else if (millisUntilFinished<=3000 && millisUntilFinished> 2000 && isAnim) {
					isAnim=false;
					layers[0]= new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.countdown_2));
					layers[1]= new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.countdown_1));


					TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
					iv_countdown.setImageDrawable(transitionDrawable);
					transitionDrawable.startTransition(1000);

				}else if (millisUntilFinished<=2000 && millisUntilFinished> 1000 && !isAnim) {
					isAnim=true;
					layers[0]= new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.countdown_1));
					layers[1]= new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.countdown_0));


					TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
					iv_countdown.setImageDrawable(transitionDrawable);
					transitionDrawable.startTransition(1000);
					
					
				}else if (millisUntilFinished<=500 && millisUntilFinished> 0 && !isAnim) {					
					countDownTimer.cancel();
				}

			}

			// The cast assumes the overlay is still attached to a FrameLayout, since onPause
			// cancels this timer before detaching it. Clearing isGameTimerRunning is what lets
			// touch moves call drag.
			public void onFinish() {
				((FrameLayout) game_start_overlay.getParent()).removeView(game_start_overlay);
				pb_timeLeft.setProgress(100);
				isGameTimerRunning=false;
				startGameTimer();
				iv_overlay.setVisibility(View.GONE);
				pb_timeLeft.setVisibility(View.VISIBLE);
				rl_bottomBar.setVisibility(View.INVISIBLE);
				tv_header.setVisibility(View.INVISIBLE);
				Util.playAudio(GameActivity.this,"sounds/motorboating.mp3",false);							
			}
		};
		countDownTimer.start();
	}
	

	protected void startGameTimer() {

		countDownTimer = new CountDownTimer(10000,100) {

			public void onTick(long millisUntilFinished) {
				// Shows whole seconds rounded up: with 9350 ms left, 9350/1000 is 9, plus 1 gives
				// 10 and the bar shows 100-10*10 = 0; with 350 ms left it shows 1 and the bar 90.
				tv_timer.setText(String.valueOf((millisUntilFinished/1000)+1));
				pb_timeLeft.setProgress((int)(100-((millisUntilFinished/1000)+1)*10));
			}

			// Resets the picture, disables further touches, restores the header and bottom bar,
			// then saves the result, which also opens the score screen.
			public void onFinish() {
				rl_bottomBar.setVisibility(View.VISIBLE);
				tv_header.setVisibility(View.VISIBLE);
				pb_timeLeft.setProgress(100);
				tv_timer.setText("0");
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_image
				.getLayoutParams();
				layoutParams.leftMargin = 0;
				layoutParams.topMargin = 0;
				iv_image.setLayoutParams(layoutParams);
				iv_image.setEnabled(false);
				iv_overlay.setVisibility(View.VISIBLE);
				saveAndUpdateGameData();
			}
		};
		countDownTimer.start();
	}

	/**
	 * Records the round's total on the selected picture and raises the stored best when it is
	 * beaten; the best is parsed from its String form, so it must hold an integer.
	 */
	protected void saveAndUpdateGameData() {
		int totalScore=leftCount+rightCount;
		motorboatImageList.get(selectedPosition).setImagePresentScore(String.valueOf(totalScore));
		if(totalScore>Integer.parseInt(motorboatImageList.get(selectedPosition).getImageHighScore())){
			motorboatImageList.get(selectedPosition).setImageHighScore(String.valueOf(totalScore));
			tv_bestScore.setText(String.valueOf(totalScore));
		}

		if(motorboatImageList.get(selectedPosition).getImageType().equalsIgnoreCase("game")){
			// Unlocking needs a best of at least 25 and an index below size-4, so the last four
			// game pictures never unlock a successor. For example, with 20 pictures, index 15 can
			// unlock 16 but index 16 cannot.
			if(selectedPosition<motorboatImageList.size()-4 && 
					Integer.parseInt(motorboatImageList.get(selectedPosition).getImageHighScore())>=25 && selectedPosition<motorboatImageList.size())
				motorboatImageList.get(selectedPosition+1).setIsUnlocked(true);		//unlocking next photo
			// Game and gallery lists are written back through separate Util calls, matching the
			// two loads in onResume.
			Util.saveMotorboatImageList(GameActivity.this, motorboatImageList);		
		}else{
			Util.saveGalleryImageList(GameActivity.this, motorboatImageList);
		}			
		// The score screen gets the same source and index so it can look up this picture.
		Intent intent= new Intent(GameActivity.this,ScoreShareActivity.class);
		intent.putExtra("comingFrom", comingFrom);
		intent.putExtra("selectedPosition", selectedPosition);
		startActivity(intent);

	}


	/**
	 * Cancels the live timer, plays the click sound, then a helper thread waits 30 ms on its own
	 * monitor before calling finish().
	 */
	public void onBackClicked(View mView){
		countDownTimer.cancel();
		Util.playAudio(this,"sounds/btnSound.mp3",false);
		final Thread finishThread= new Thread(){
			private long _finishDelay=30;	

			public void run(){
				try {
					synchronized(this){
						wait(_finishDelay);						
						finish();
					}
				} catch (InterruptedException e) {
				} 				
			}};		
			finishThread.start();		
	}

	// the hardware back key is swallowed; leaving goes through the back button
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
