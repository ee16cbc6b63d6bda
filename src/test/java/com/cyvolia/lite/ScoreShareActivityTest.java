/*
 * Checks the score screen reached after a level-one round: the shown score and rating, the buttons
 * that leave it, signing in through the save dialog, score upload and merging with the game
 * server, and the two share paths. login fills the save dialog and idles 100 ms, long enough for
 * the background request's result to reach the main looper.
 */
package com.cyvolia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.valtenix.dto.MotorboatImage;
import com.valtenix.dto.User;
import com.valtenix.utility.Util;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScoreShareActivityTest extends GameTestBase {

	private static Dialog openLogin(ScoreShareActivity score) {
		score.findViewById(R.id.btn_save).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void login(Dialog dialog, String email, String nickName) {
		((EditText) dialog.findViewById(R.id.et_email)).setText(email);
		((EditText) dialog.findViewById(R.id.et_nickName)).setText(nickName);
		dialog.findViewById(R.id.btn_show).performClick();
		// Background work runs at once here, and this idle delivers its result to the dialog.
		idleFor(100);
	}

	@Test
	public void scoreScreenShowsTheScoreRatingLevelAndTheBuyDialog() {
		ScoreShareActivity score = scoreScreen(26);

		assertEquals("26", text(score, R.id.tv_finalScore));
		assertEquals("Level 1", text(score, R.id.tv_level));
		// A score of 26 gets the rating_1 background.
		assertEquals(R.drawable.rating_1, shadowOf(score.findViewById(R.id.rl_scoreHolder).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, score.findViewById(R.id.btn_save).getVisibility());
		// The back key is consumed and opens the buy dialog instead of leaving.
		assertTrue(score.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		Dialog buy = ShadowDialog.getLatestDialog();
		buy.findViewById(R.id.btn_getIt).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.cyvolia.activities", nextStarted(score).getDataString());
		buy.findViewById(R.id.btn_notNow).performClick();
		assertFalse(buy.isShowing());
	}

	@Test
	public void nextReplayAndMenuLeaveTheScoreScreen() {
		ScoreShareActivity score = scoreScreen(26);
		score.findViewById(R.id.imBtn_next).performClick();
		assertEquals(GameActivity.class.getName(), nextStarted(score).getComponent().getClassName());
		// Next saves position 1, the level after the one just played, before it opens the game.
		assertEquals(1, Util.fetchSelectedPosition(score));
		assertTrue(score.isFinishing());

		score = scoreScreen(3);
		score.findViewById(R.id.btn_replay).performClick();
		assertEquals(GameActivity.class.getName(), nextStarted(score).getComponent().getClassName());

		score = scoreScreen(3);
		score.findViewById(R.id.btn_menu).performClick();
		Intent menu = nextStarted(score);
		assertEquals(ImageSelectActivity.class.getName(), menu.getComponent().getClassName());
		// Menu returns to the level grid with the same comingFrom extra that the home screen uses.
		assertEquals("HomePageActivity", menu.getStringExtra("comingFrom"));
	}

	@Test
	public void saveRegistersTheUserAndUploadsTheScores() throws Exception {
		ScoreShareActivity score = scoreScreen(26);
		// A new e-mail and nickname register the member, and the user is saved locally.
		login(openLogin(score), "ann@example.com", "ann");

		User user = Util.fetchUserDetails(score);
		assertEquals("ann", user.getUserNickName());
		// No request in the server's access log contains "ann", so neither the nickname nor the
		// e-mail appears there.
		for (String request : server.accessLog) {
			assertFalse(request, request.contains("ann"));
		}
		// Once the user is signed in, the save button is hidden.
		assertEquals(View.INVISIBLE, score.findViewById(R.id.btn_save).getVisibility());
		JSONObject scores = call("_xcommand=getScore&id=" + user.getUserId());
		// The score of the round played before sign-in is uploaded with it.
		assertEquals("26", scores.getJSONArray("user_scores").getJSONObject(0).getString("user_score"));

		// A later round uploads its score on its own under the saved user, replacing 26 with 40
		// for level one.
		scoreScreen(40);
		idleFor(100);
		scores = call("_xcommand=getScore&id=" + user.getUserId());
		assertEquals("40", scores.getJSONArray("user_scores").getJSONObject(0).getString("user_score"));
	}

	@Test
	public void loginDialogChecksItsFieldsAndShowsTheServerAnswers() throws Exception {
		call("_xcommand=memberLogin&username=bob%40example.com&nickname=bob");
		ScoreShareActivity score = scoreScreen(3);
		Dialog dialog = openLogin(score);
		login(dialog, "not-an-email", "carl");
		// The checks run in order: first a malformed e-mail, then a 2-character nickname, which is
		// outside the 3 to 6 range.
		assertEquals("Please enter a valid email id!", latestAlertMessage());
		login(dialog, "carl@example.com", "ca");
		assertEquals("Nickname length should be between 3 to 6 characters!", latestAlertMessage());
		assertEquals("0", call("_xcommand=forgotNickname&username=carl%40example.com").getString("status"));

		login(dialog, "bob@example.com", "robert");
		// bob is registered under the nickname bob, so another nickname for his e-mail is refused,
		// and nothing is saved.
		assertEquals("That is not the nickname of bob@example.com.", latestAlertMessage());
		assertNull(Util.fetchUserDetails(score));

		server.stop();
		// A fresh dialog after the server stops fails to connect, and still no user is saved.
		login(openLogin(score), "bob@example.com", "bob");
		assertEquals(score.getString(R.string.noConnection), latestAlertMessage());
		assertNull(Util.fetchUserDetails(score));
	}

	@Test
	public void uploadForAMemberTheServerDoesNotKnowShowsItsMessage() {
		User stranger = new User();
		stranger.setUserId("99");
		// An id the server has never issued, saved before the round so that the score screen
		// uploads under it.
		Util.saveUserDetails(RuntimeEnvironment.getApplication(), stranger);
		scoreScreen(3);
		assertEquals("Unknown member.", latestAlertMessage());
	}

	@Test
	public void loginMergesTheServerScoresAndUnlocksAtTheMergeThresholds() throws Exception {
		call("_xcommand=memberLogin&username=dee%40example.com&nickname=dee");
		// dee is the first member on this test's fresh server, so the scores saved under id 1 are
		// hers.
		call("_xcommand=saveScore&id=1&user_score_details=" + java.net.URLEncoder.encode(
				"[{\"game_level\":\"1\",\"user_score\":\"30\"},{\"game_level\":\"2\",\"user_score\":\"29\"},"
				+ "{\"game_level\":\"10\",\"user_score\":\"30\"}]", "UTF-8"));
		ScoreShareActivity score = scoreScreen(3);
		login(openLogin(score), "dee@example.com", "dee");

		ArrayList<MotorboatImage> levels = Util.fetchMotorboatImageList(score);
		// The server's 30 for level one beats the local 3.
		assertEquals("30", levels.get(0).getImageHighScore());
		assertEquals("29", levels.get(1).getImageHighScore());
		// Trace of the merge: level one's 30 unlocks level two, but level two's 29 doesn't unlock
		// level three. A merged score therefore unlocks at 30 but not at 29, while in a round 26
		// already does.
		assertTrue(levels.get(1).getIsUnlocked());
		assertFalse(levels.get(2).getIsUnlocked());
		// the last level unlocks nothing: the first of the three dummies stays locked
		assertTrue(levels.get(9).getIsUnlocked());
		assertFalse(levels.get(10).getIsUnlocked());
	}

	@Test
	public void forgotNicknameSendsTheEmailAndShowsTheServerMessage() throws Exception {
		call("_xcommand=memberLogin&username=eve%40example.com&nickname=eve");
		ScoreShareActivity score = scoreScreen(3);
		// The forgot link in the login dialog opens a second dialog that asks only for the e-mail.
		openLogin(score).findViewById(R.id.tv_forgotTag).performClick();
		Dialog forgot = ShadowDialog.getLatestDialog();
		((EditText) forgot.findViewById(R.id.et_email)).setText("eve@example.com");
		forgot.findViewById(R.id.btn_send).performClick();
		idleFor(100);
		assertEquals("Your nickname has been sent to eve@example.com.", latestAlertMessage());
	}

	@Test
	public void facebookOpensTheWebSharerWithTheStoreLink() {
		ScoreShareActivity score = scoreScreen(26);
		score.findViewById(R.id.btn_fb).performClick();
		Intent share = nextStarted(score);
		String url = "https://www.facebook.com/sharer/sharer.php?u="
				+ "https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.cyvolia.lite";
		assertEquals(url, share.getStringExtra("URL"));

		FbWebViewer viewer = Robolectric.buildActivity(FbWebViewer.class, share).setup().get();
		// The viewer loads the URL from its URL extra unchanged.
		assertEquals(url, shadowOf((WebView) viewer.findViewById(R.id.wv_scanresult)).getLastLoadedUrl());
		viewer.findViewById(R.id.btn_close).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void twitterSignsInAndPostsTheScoreWithTheStoreLink() {
		ScoreShareActivity score = scoreScreen(26);
		((ViewGroup) score.findViewById(R.id.ll_twitterHolder)).getChildAt(0).performClick();
		Dialog post = ShadowDialog.getLatestDialog();
		String tweet = ((EditText) post.findViewById(R.id.et_twitterPost)).getText().toString();
		// The prefilled text holds the score and ends with the app's store link.
		assertTrue(tweet, tweet.contains("scored 26") && tweet.endsWith("https://play.google.com/store/apps/details?id=com.cyvolia.lite"));

		post.findViewById(R.id.btn_post).performClick();
		assertEquals("Message posted on twitter", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterWarnsOver140CharactersAndPostsNoEmptyOrLongText() {
		ScoreShareActivity score = scoreScreen(26);
		((ViewGroup) score.findViewById(R.id.ll_twitterHolder)).getChildAt(0).performClick();
		Dialog post = ShadowDialog.getLatestDialog();
		EditText text = post.findViewById(R.id.et_twitterPost);
		int toasts = ShadowToast.shownToastCount();

		// 141 'a' characters, one over the 140 limit, show the limit warning.
		text.setText(new String(new char[141]).replace('\0', 'a'));
		assertEquals(View.VISIBLE, post.findViewById(R.id.tv_limit).getVisibility());
		post.findViewById(R.id.btn_post).performClick();
		text.setText("   ");
		// Whitespace-only text hides the warning but still isn't posted.
		assertEquals(View.INVISIBLE, post.findViewById(R.id.tv_limit).getVisibility());
		post.findViewById(R.id.btn_post).performClick();

		// Neither attempt showed a toast, and the dialog stays open.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(post.isShowing());
	}
}
