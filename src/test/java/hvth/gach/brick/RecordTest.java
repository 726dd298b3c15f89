/*
 * Opens Record with each KEY_TYPE it takes and checks where its list rows lead. With no type the
 * list starts a classic game at the clicked level; -1 is the mode picker; -2 shows the high
 * scores. A row that starts a game closes Record.
 */
package hvth.gach.brick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private Record open(Integer type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Record.class);
		if (type != null)
			intent.putExtra(Record.KEY_TYPE, type);
		return Robolectric.buildActivity(Record.class, intent).setup().get();
	}

	/**
	 * getView with no recycled view inflates a fresh row, so its text is exactly what the adapter
	 * binds.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static void click(ListView list, int row) {
		// No row view is passed, so the listener gets only the position and the id.
		list.performItemClick(null, row, row);
	}

	private static Intent playStarted(Record record, int lv) {
		Intent started = shadowOf(record).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(lv, started.getIntExtra(PlayActivity.KEY_GAME, -1));
		assertTrue(record.isFinishing());
		return started;
	}

	@Test
	public void levelRowStartsClassicAtThatLevel() {
		Record record = open(null);
		click(record.list, 2);
		// Row index 2 is level 3: rows count from 0 and levels from 1.
		playStarted(record, 3);
	}

	@Test
	public void pickerStartsArcadeOrOpensTheLevelListAndBackReturns() {
		Record arcade = open(-1);
		assertEquals("Arcade", text(arcade.list, 0, R.id.item_name));
		click(arcade.list, 0);
		playStarted(arcade, 0);

		Record record = open(-1);
		click(record.list, 1);
		// The Classic row swaps the picker's two rows for the ten levels, and back swaps them back
		// before it closes the screen.
		assertEquals(10, record.list.getCount());
		assertEquals("Level 10", text(record.list, 9, R.id.item_name));
		record.onBackPressed();
		assertEquals(2, record.list.getCount());
		assertEquals("Classic", text(record.list, 1, R.id.item_name));
		record.onBackPressed();
		assertTrue(record.isFinishing());
	}

	@Test
	public void highScoresShowWhatSaveRecordWroteAndZerosForAnUnsavedMode() {
		Intent classic = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
				.putExtra(PlayActivity.KEY_GAME, 4);
		// Only the classic record is saved, so arcade's row shows zeros.
		assertTrue(Robolectric.buildActivity(PlayActivity.class, classic).setup().get().saveRecord(300, 7, 4));

		ListView list = open(-2).list;
		assertEquals("Arcade", text(list, 0, R.id.item_name));
		assertEquals("Record: 0", text(list, 0, R.id.record));
		assertEquals("Lines: 0", text(list, 0, R.id.lines));
		assertEquals("Reached Level: 0", text(list, 0, R.id.level));
		assertEquals("Classic", text(list, 1, R.id.item_name));
		assertEquals("Record: 300", text(list, 1, R.id.record));
		assertEquals("Lines: 7", text(list, 1, R.id.lines));
		assertEquals("Played Level: 4", text(list, 1, R.id.level));
		// The score list has no click listener, so its rows start nothing.
		assertNull(list.getOnItemClickListener());
	}
}
