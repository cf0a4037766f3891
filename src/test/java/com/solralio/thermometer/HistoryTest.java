/*
 * Exercises notes, the history list, the day chart and the day's message screen. Notes are written
 * through the main screen, while chart and message data are put straight into the database with
 * RecordDaoImpl and RecordsTest.record. Robolectric only records started activities, so each test
 * builds the next activity from the recorded intent and then drives its views.
 */
package com.solralio.thermometer;

import static com.solralio.thermometer.Host.click;
import static com.solralio.thermometer.Host.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.babybear.thermometer.R;
import com.solralio.thermometer.db.Record;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.fragment.EditMessageFragment;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;
import com.solralio.thermometer.view.HorizontalListView;
import com.solralio.thermometer.view.XyView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Jobs 7 to 10: notes, history, the day chart and the day's messages. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private MainFragmentActivity main;
	/**
	 * One Back press event, reused for both presses in the message-screen test.
	 */
	private final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		main = Host.launch().get();
	}

	@Test
	public void noteWithTextAndPhotoIsListedByHistoryAndOpened() {
		// No device is connected, so the current reading is set directly; the note is expected to
		// carry this value.
		MainFragmentActivity.mCurTemperature = 37.5f;
		// On the Now screen the operation button opens the note editor; the second press at the
		// end saves the note and returns to Now.
		click(main, R.id.main_im_operation);
		((EditText) main.findViewById(R.id.edit_et_info)).setText("fever");
		click(main, R.id.edit_bt_photo);
		// Answers the photo request that the photo button started with a 300×200 bitmap, as a
		// camera would.
		Host.photo(main);
		click(main, R.id.main_im_operation);
		assertTrue(content(main) instanceof NowShowTemperatureFragment);
		click(main, R.id.main_im_history);
		ListView list = main.findViewById(R.id.record_lv);
		assertEquals(1, list.getCount());
		// A list row ends with the temperature, two spaces and the note text, for example "37.5℃
		// fever".
		assertTrue(((String) list.getItemAtPosition(0)).endsWith("37.5℃  fever"));
		// Clicking a row starts an activity whose intent carries the day and the note id; the test
		// builds HorizonMessageActivity from that same intent.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordsTest.today(), open.getStringExtra("day"));
		HorizonMessageActivity messages = Robolectric.buildActivity(HorizonMessageActivity.class,
				open).setup().get();
		Record note = (Record) ((HorizontalListView) messages.findViewById(
				R.id.hor_message_lv_content)).getItemAtPosition(0);
		assertEquals(open.getStringExtra("id"), note.getId());
		assertEquals("fever", note.getInfo());
		// The photo must exist as a file at the stored path, which needs the external storage that
		// Host.prepare mounts.
		assertTrue(new File(note.getImpath()).exists());
	}

	@Test
	public void emptyNoteIsRefused() {
		click(main, R.id.main_im_operation);
		// With neither text nor photo, the second press shows a toast and leaves the editor open.
		click(main, R.id.main_im_operation);
		assertEquals("Write a note or take a photo first", ShadowToast.getTextOfLatestToast());
		assertTrue(content(main) instanceof EditMessageFragment);
	}

	@Test
	public void chartShowsTheDaysReadingsAndZoomsWithinThreeLevels() {
		RecordDaoImpl dao = new RecordDaoImpl(main);
		for (int i = 1; i <= 3; i++) {
			// Three readings (the false flag marks them as not notes) with ids 1 to 3 and
			// temperatures 36.1 to 36.3, all for today at 08:00.
			dao.addRecord(RecordsTest.record("" + i, "36." + i, null), false);
		}
		click(main, R.id.main_im_history);
		// On the history screen the operation button starts the chart activity.
		click(main, R.id.main_im_operation);
		HorizonRecordActivity chart = Robolectric.buildActivity(HorizonRecordActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		XyView xy = chart.findViewById(R.id.hor_record_view_xy);
		// XyView's records and scaleLevel are private and read by name, so renaming them breaks
		// these checks.
		assertEquals(3, ((List<?>) ReflectionHelpers.getField(xy, "records")).size());
		// Three presses each way must land on 3 and then on 1, so the zoom level is expected to
		// stay between 1 and 3 and ignore extra presses.
		for (int i = 0; i < 3; i++) {
			click(chart, R.id.hor_record_im_smaller);
		}
		assertEquals(3, (int) ReflectionHelpers.getField(xy, "scaleLevel"));
		for (int i = 0; i < 3; i++) {
			click(chart, R.id.hor_record_im_bigger);
		}
		assertEquals(1, (int) ReflectionHelpers.getField(xy, "scaleLevel"));
	}

	@Test
	public void messagesDeleteOpenPhotosAndBackClosesTheStripFirst() {
		RecordDaoImpl dao = new RecordDaoImpl(main);
		// Photo paths per note: an empty string for none, one path, or two paths joined by an
		// underscore. The third note is expected to open a two-photo strip.
		String[] photos = { "", "/photos/a.png", "/photos/b.png_/photos/c.png" };
		for (int i = 0; i < 3; i++) {
			Record note = RecordsTest.record("" + i, "37.0", "note " + i);
			note.setImpath(photos[i]);
			dao.addRecord(note, true);
		}
		HorizonMessageActivity messages = Robolectric.buildActivity(HorizonMessageActivity.class,
				new Intent().putExtra("day", RecordsTest.today())).setup().get();
		HorizontalListView list = messages.findViewById(R.id.hor_message_lv_content);
		Adapter adapter = list.getAdapter();
		// getView builds a fresh row with its listeners. Deleting note 0 asks for confirmation
		// first, and only after the positive button and a drained looper do the list and the
		// database both lose it.
		adapter.getView(0, null, list).findViewById(R.id.hor_message_item_im_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		Host.idle(0);
		assertEquals(2, adapter.getCount());
		assertNull(dao.getRecordById("0"));
		// After the delete, row 0 is note 1 with one photo; tapping it is expected to open that
		// file directly in another activity.
		adapter.getView(0, null, list).findViewById(R.id.hor_message_item_images).performClick();
		assertEquals("/photos/a.png", shadowOf(messages).getNextStartedActivity().getData()
				.getPath());
		// Row 1 has two photos, so tapping it opens the in-screen photo strip instead of another
		// activity.
		adapter.getView(1, null, list).findViewById(R.id.hor_message_item_images).performClick();
		View strip = messages.findViewById(R.id.hor_message_rl_photos);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(2, ((HorizontalListView) messages.findViewById(R.id.hor_message_lv_photos))
				.getCount());
		// The first Back press only hides the strip; the second one finishes the activity.
		messages.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.GONE, strip.getVisibility());
		assertFalse(messages.isFinishing());
		messages.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(messages.isFinishing());
	}
}
