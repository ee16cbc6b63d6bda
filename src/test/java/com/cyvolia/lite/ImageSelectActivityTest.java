/*
 * Checks the image grid opened from Home > Play: its thirteen tiles, which of them are locked,
 * hidden or linked to the store, where a tap leads, and what the back button saves.
 */
package com.cyvolia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.valtenix.dto.MotorboatImage;
import com.valtenix.utility.Util;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ImageSelectActivityTest extends GameTestBase {

	private static ImageSelectActivity levelGrid() {
		return Robolectric.buildActivity(ImageSelectActivity.class, levelGridIntent()).setup().get();
	}

	@Test
	public void gridHoldsTheLevelsAndThreeDummiesWithOnlyTheFirstLevelAndTheStoreTileOpen() {
		ImageSelectActivity grid = levelGrid();
		GridView gridView = grid.findViewById(R.id.gv_images);
		// Runs pending layout, so the grid has a height and child views.
		idleFor(0);
		assertTrue(gridView.getHeight() > 0 && gridView.getChildCount() > 0);
		ListAdapter adapter = gridView.getAdapter();
		// Ten levels and three placeholder tiles make 13.
		assertEquals(13, adapter.getCount());
		assertEquals(grid.getString(R.string.image_select_header), text(grid, R.id.tv_header));

		View first = adapter.getView(0, null, gridView);
		// An open level shows the point icon behind its score; a locked one shows the lock icon.
		assertEquals(R.drawable.point_icon, shadowOf(first.findViewById(R.id.tv_score).getBackground()).getCreatedFromResId());
		View locked = adapter.getView(1, null, gridView);
		assertEquals(R.drawable.lock_icon, shadowOf(locked.findViewById(R.id.tv_score).getBackground()).getCreatedFromResId());
		// Position 10 is the first placeholder and is drawn invisible.
		assertEquals(View.INVISIBLE, adapter.getView(10, null, gridView).getVisibility());

		gridView.performItemClick(null, 1, 1);
		// Tapping a locked level starts nothing.
		assertNull(nextStarted(grid));

		gridView.performItemClick(null, 11, 11);
		// Position 11, a placeholder, opens the store page of a package other than the app's own.
		assertEquals("https://play.google.com/store/apps/details?id=com.cyvolia.activities", nextStarted(grid).getDataString());

		gridView.performItemClick(null, 0, 0);
		Intent game = nextStarted(grid);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("HomePageActivity", game.getStringExtra("comingFrom"));
	}

	@Test
	public void backSavesTheLevelListBuiltOnceAndAnEmptyGalleryFinishesToo() {
		ActivityController<ImageSelectActivity> controller = Robolectric.buildActivity(ImageSelectActivity.class, levelGridIntent()).setup();
		// A pause and resume before back checks that the list is built once: the saved list still
		// has 13 entries, not 26.
		ImageSelectActivity grid = controller.pause().resume().get();
		grid.findViewById(R.id.btn_back).performClick();
		ArrayList<MotorboatImage> levels = Util.fetchMotorboatImageList(grid);
		assertEquals(13, levels.size());
		assertTrue(levels.get(0).getIsUnlocked());
		assertFalse(levels.get(1).getIsUnlocked());
		assertTrue(grid.isFinishing());

		ImageSelectActivity gallery = Robolectric.buildActivity(ImageSelectActivity.class,
				new Intent().putExtra("comingFrom", "onGalleryClicked")).setup().get();
		gallery.findViewById(R.id.btn_back).performClick();
		assertTrue(gallery.isFinishing());
		// An empty gallery saves nothing on back, so the gallery list stays null.
		assertNull(Util.fetchGalleryImageList(gallery));
	}
}
