/*
 * Drives whole rounds of the game screen through the intent a level tap produces, and checks
 * scoring, saved high scores, level unlocking, pausing and leaving. Rounds run on the main
 * looper's clock: the countdown is gone after 4600 ms, and 10100 ms more end the round.
 */
package com.cyvolia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.valtenix.dto.MotorboatImage;
import com.valtenix.utility.Util;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameActivityTest extends GameTestBase {

	@Test
	public void roundCountsAlternatingEdgeHitsKeepsTheHighScoreAndUnlocksTheNextLevel() {
		// 26 alternating hits give a score of 26, which on a fresh install is both the current and
		// the best score, and is enough to unlock level two.
		GameActivity game = playRound(openLevel(0), 26);

		assertEquals("26", text(game, R.id.tv_currentScore));
		assertEquals("26", text(game, R.id.tv_bestScore));
		ArrayList<MotorboatImage> levels = Util.fetchMotorboatImageList(game);
		assertEquals("26", levels.get(0).getImageHighScore());
		assertTrue(levels.get(1).getIsUnlocked());
		Intent score = nextStarted(game);
		assertEquals(ScoreShareActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(0, score.getIntExtra("selectedPosition", -1));
	}

	@Test
	public void onlyDragsAfterTheCountdownScoreAndOnlyOnAlternatingEdges() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class, openLevel(0)).setup().windowFocusChanged(true).get();
		View image = game.findViewById(R.id.iv_image);
		int right = game.getResources().getDisplayMetrics().widthPixels - image.getWidth();
		assertNotNull(game.findViewById(R.id.iv_countdown));
		// Ignored: the countdown is still showing, so the score stays 0.
		drag(image, 0);
		idleFor(4600);
		assertNull(game.findViewById(R.id.iv_countdown));
		// Trace: the first left-edge drag after the countdown scores 1, the repeated left edge
		// adds nothing, and the right edge makes 2.
		drag(image, 0);
		drag(image, 0);
		drag(image, right);
		assertEquals("2", text(game, R.id.tv_currentScore));
	}

	@Test
	public void lowerScoreKeepsTheHighScoreAndUnder25TheNextLevelStaysLocked() {
		// 24 is the first high score; a later 3 keeps 24 as the high score but replaces the
		// present score, and 24 leaves level two locked.
		playRound(openLevel(0), 24);
		ArrayList<MotorboatImage> levels = Util.fetchMotorboatImageList(playRound(openLevel(0), 3));
		assertEquals("24", levels.get(0).getImageHighScore());
		assertEquals("3", levels.get(0).getImagePresentScore());
		assertFalse(levels.get(1).getIsUnlocked());
	}

	@Test
	public void pauseDropsTheRoundAndResumeStartsItAgainWithOneCountdown() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, openLevel(0)).setup();
		idleFor(2000);
		controller.pause().resume();
		idleFor(6000);
		// A round paused 6 seconds after resuming never ends on its own: 15 seconds later, no
		// score screen has opened.
		controller.pause();
		idleFor(15000);
		assertNull(nextStarted(controller.get()));

		controller.resume();
		assertNotNull(controller.get().findViewById(R.id.iv_countdown));
		// From the resume, the round takes the same 14700 ms that playRound allows: 4600 for the
		// countdown and 10100 for play.
		idleFor(14700);
		assertEquals(ScoreShareActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
	}

	@Test
	public void backButtonStopsTheRoundAndFinishesWhileTheBackKeyIsSwallowed() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class, openLevel(0)).setup().get();
		// The back key is consumed, returning true, yet it doesn't finish the screen; only the
		// on-screen back button does.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(game.isFinishing());

		game.findViewById(R.id.btn_back).performClick();
		Thread.sleep(300);
		// 15 seconds is longer than a full round, so an unopened score screen shows that the round
		// was stopped.
		idleFor(15000);
		assertTrue(game.isFinishing());
		assertNull(nextStarted(game));
	}
}
