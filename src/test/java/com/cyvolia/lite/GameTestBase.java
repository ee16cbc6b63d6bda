package com.cyvolia.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Stands in for the device (every sound plays) and runs a fresh game server stand-in for each
 * test, always on the port that JsonTaskManager's baseUrl was first pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	private static int port;
	protected GameServer server;

	@Before
	public void startDeviceAndServer() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		// background work runs at once, its result on the next idle of the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = new GameServer(port);
		if (port == 0) {
			port = URI.create(server.getUrl()).getPort();
			System.setProperty("web_service_url", server.getUrl());
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Asks the stand-in directly, e.g. "_xcommand=getScore&id=1". */
	protected JSONObject call(String query) throws Exception {
		try (InputStream in = new URL(server.getUrl() + "?" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static Intent nextStarted(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String latestAlertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Home > Play: the intent that opens the level grid. */
	protected static Intent levelGridIntent() {
		HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
		home.findViewById(R.id.btn_play).performClick();
		return nextStarted(home);
	}

	/** The level grid, then a tap on its item at position: the intent that opens the game. */
	protected static Intent openLevel(int position) {
		return tapGridItem(levelGridIntent(), position);
	}

	protected static Intent tapGridItem(Intent gridIntent, int position) {
		ImageSelectActivity grid = Robolectric.buildActivity(ImageSelectActivity.class, gridIntent).setup().get();
		((GridView) grid.findViewById(R.id.gv_images)).performItemClick(null, position, position);
		return nextStarted(grid);
	}

	/** Plays a round that drags the picture to the left and right edges in turn, edgeHits times. */
	protected static GameActivity playRound(Intent gameIntent, int edgeHits) {
		GameActivity game = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().windowFocusChanged(true).get();
		idleFor(4600);
		View image = game.findViewById(R.id.iv_image);
		for (int i = 0; i < edgeHits; i++) {
			drag(image, i % 2 == 0 ? 0 : game.getResources().getDisplayMetrics().widthPixels - image.getWidth());
		}
		idleFor(10100);
		return game;
	}

	/** A round of edgeHits on level 1, then the score screen that it opens. */
	protected static ScoreShareActivity scoreScreen(int edgeHits) {
		return Robolectric.buildActivity(ScoreShareActivity.class, nextStarted(playRound(openLevel(0), edgeHits))).setup().get();
	}

	/** Drags the picture so that its left edge stands at left on the screen. */
	protected static void drag(View image, int left) {
		long now = SystemClock.uptimeMillis();
		MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, left + image.getWidth() / 2, 100, 0);
		image.dispatchTouchEvent(move);
		move.recycle();
	}
}
