/*
 * Types a search phrase into the car-friends search screen, triggers the keyboard's search action
 * and checks that only the note whose title contains the phrase is listed.
 */
package com.quavafen.carfriends.search;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quavafen.chaweizhang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class CarfriendsSearchActivityTest {

	@Test
	public void findsTheNoteByAWordOfItsTitle() {
		// Stand.server() is called before the activity is built, so the search has a server to
		// query.
		Stand.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarfriendsSearchActivity.class);
		CarfriendsSearchActivity search = Robolectric.buildActivity(CarfriendsSearchActivity.class, intent).setup().get();
		EditText edit = search.findViewById(R.id.search_edit);
		edit.setText("四轮定位");
		// onEditorAction with IME_ACTION_SEARCH behaves like pressing the keyboard's search key,
		// which is what sends the query.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View results = search.findViewById(R.id.search_result_layout);
		Stand.until("the found note", () -> Stand.texts(results).contains("SUV多久做一次四轮定位？"));
		// Both seeded titles contain "SUV", but only one contains the typed phrase, so this shows
		// the match uses the phrase and not just shared words.
		assertFalse(Stand.texts(results).contains("分享一次SUV保养经历"));
	}
}
