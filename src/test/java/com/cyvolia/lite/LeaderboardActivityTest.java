/*
 * Fills the game server with members and scores, then checks the leaderboard list built from its
 * answers, and the message shown when the server can't be reached.
 */
package com.cyvolia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LeaderboardActivityTest extends GameTestBase {

	private void member(String nickname, String scores) throws Exception {
		// Registers the member, reads the new member_id, and saves the score list under it as
		// URL-encoded JSON.
		String id = call("_xcommand=memberLogin&nickname=" + nickname + "&username=" + nickname + "%40example.com").getString("member_id");
		call("_xcommand=saveScore&id=" + id + "&user_score_details=" + URLEncoder.encode(scores, "UTF-8"));
	}

	@Test
	public void homeLeaderboardShowsTheMembersWithTotalsAndTiersThenBackFinishes() throws Exception {
		member("amy", "[{\"game_level\":\"1\",\"user_score\":\"40\"}]");
		member("ben", "[{\"game_level\":\"1\",\"user_score\":\"300\"},{\"game_level\":\"2\",\"user_score\":\"1\"}]");
		member("cat", "[{\"game_level\":\"3\",\"user_score\":\"1501\"}]");
		member("dan", "[{\"game_level\":\"1\",\"user_score\":\"0\"}]");
		HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
		home.findViewById(R.id.btn_leaderBoard).performClick();
		LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class, nextStarted(home)).setup().get();
		idleFor(0);

		ListView list = board.findViewById(R.id.lv_leaderboard);
		ListAdapter adapter = list.getAdapter();
		// Four members plus three hidden placeholder rows give 7.
		assertEquals(7, adapter.getCount());
		// Rows come in order of total score: cat 1501, ben 300 + 1 = 301, amy 40, dan 0. Ben, with
		// levels 1 and 2, shows level 2, and dan's zero total gets an empty tier.
		String[][] rows = { { "cat", "3", "1501", "Professional\nmotorboater" }, { "ben", "2", "301", "Semi pro\nmotorboater" },
				{ "amy", "1", "40", "Amateur\nmotorboater" }, { "dan", "1", "0", "" } };
		View row = null;
		for (int i = 0; i < rows.length; i++) {
			// each row recycles the one before, as the list does when it scrolls
			row = adapter.getView(i, row, list);
			int[] ids = { R.id.tv_nickname, R.id.tv_level, R.id.tv_score, R.id.tv_achievement };
			for (int j = 0; j < ids.length; j++) {
				assertEquals(rows[i][j], ((TextView) row.findViewById(ids[j])).getText().toString());
			}
		}
		// Row 4 is the first placeholder and is drawn invisible.
		assertEquals(View.INVISIBLE, adapter.getView(4, null, list).getVisibility());

		board.findViewById(R.id.btn_back).performClick();
		assertTrue(board.isFinishing());
	}

	@Test
	public void unreachableServerShowsTheNoConnectionMessage() {
		// With the server stopped, no connection can be made, and the screen shows the
		// no-connection text.
		server.stop();
		LeaderboardActivity board = Robolectric.setupActivity(LeaderboardActivity.class);
		idleFor(0);
		assertEquals(board.getString(R.string.noConnection), latestAlertMessage());
	}
}
