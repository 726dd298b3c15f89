/*
 * One list screen in three modes chosen by key: -2 shows the two stored high scores, PICK_MODE
 * shows an Arcade/Classic picker, and any other value shows ten level rows. Each change of mode
 * calls loadListRecord to refill the shared list and then loadListView to build a new adapter over
 * it, in that order. Choosing Arcade in the picker opens PlayActivity with 0. Choosing Classic
 * switches this screen to the level list, and a level row at position p opens PlayActivity with
 * level p+1. Back from the level list returns to the picker, and back from the picker or the high
 * scores closes the screen.
 */
package hvth.gach.brick;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Record extends Activity {
	/**
	 * Shared by both adapters and cleared and refilled in place on each mode change.
	 */
	private List<level> myLevel = new ArrayList<level>();
	ListView list;
	final static int PICK_MODE = -1;
	public static String KEY_TYPE = "tetris.record";
	private int key;
	private SharedPreferences scores;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record);
		// With no extra, key is 0 and the level list is shown.
		key = getIntent().getIntExtra(KEY_TYPE, 0);
		scores = this.getSharedPreferences("top", MODE_PRIVATE);
		loadListRecord(key);
		loadListView();

	}

	private void loadListView() {
		ArrayAdapter<level> adapter;

		// -2 shows the high scores, anything else a selectable list
		if (key == -2)
			adapter = new MyListAdapterRecord();
		else
			adapter = new MyListAdapter();

		// Configure the list view.
		list = findViewById(R.id.listView1);
		list.setAdapter(adapter);
		// High-score rows get no click listener, so tapping them does nothing.
		if (key != -2)
			registerClick();

	}

	private void registerClick() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View viewClicked,
					int position, long id) {
				if (key == PICK_MODE) {
					if (position == 0) {
						Intent intent = new Intent(Record.this, PlayActivity.class);
						intent.putExtra(PlayActivity.KEY_GAME, 0);
						startActivity(intent);
						finish();
					} else if (position == 1) {
						// key becomes 1, which is non-negative, so the level list is shown and
						// back then returns to the picker.
						key = position;
						loadListRecord(key);
						loadListView();
					}
				} else {
					Intent intent = new Intent(Record.this, PlayActivity.class);
					// Position 0 maps to level 1, so this path never sends 0, which would mean
					// Arcade.
					intent.putExtra(PlayActivity.KEY_GAME, position + 1);
					startActivity(intent);
					finish();
				}

			}
		});
	}

	private void loadListRecord(int numLevel) {

		if (numLevel == -2) {
			myLevel.clear();

			String gameMode = "Arcade";
			int record = scores.getInt(gameMode + "record", 0);
			int lines = scores.getInt(gameMode + "lines", 0);
			int level = scores.getInt(gameMode + "level", 0);
			// Arguments go in the order name, record, lines, level; the last one holds the whole
			// label text.
			myLevel.add(new level(gameMode, "" + record, "" + lines,
					"Reached Level: " + level));

			gameMode = "Classic";
			record = scores.getInt(gameMode + "record", 0);
			lines = scores.getInt(gameMode + "lines", 0);
			level = scores.getInt(gameMode + "level", 0);
			myLevel.add(new level(gameMode, "" + record, "" + lines,
					"Played Level: " + level));

		} else if (numLevel == PICK_MODE) {
			myLevel.clear();
			// Only the name is shown in the picker, so the other fields stay empty.
			myLevel.add(new level("Arcade", "", "", " "));
			myLevel.add( new level("Classic", "", "", " "));
			

		} else {
			myLevel.clear();
			// Fills rows "Level 1" through "Level 10"; their positions 0 to 9 become levels 1 to
			// 10 on click.
			for (int j = 1; j <= 10; j++)
				myLevel.add(new level("Level " + j, "", "", " "));

		}
	}

	/**
	 * Row data; MyListAdapterRecord reads the fields directly, and MyListAdapter uses only Name().
	 */
	private class level {
		String name;
		String lines;
		String level;
		String record;

		public level(String name, String record, String lines, String level) {

			this.name = name;
			this.lines = lines;
			this.level = level;
			this.record = record;

		}

		public String Name() {
			return name;
		}

	}

	@Override
	public void onBackPressed() {
		// Non-negative key means the level list; -1 (picker) and -2 (high scores) close the
		// screen.
		if (key >= 0) {

			key = PICK_MODE;
			loadListRecord(key);
			loadListView();
		} else
			finish();

	}

	private class MyListAdapter extends ArrayAdapter<level> {
		public MyListAdapter() {
			super(Record.this, R.layout.item_view, myLevel);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one and inflates a new row only when none
			// is given.
			View itemView = convertView;
			if (itemView == null) {
				itemView = getLayoutInflater().inflate(R.layout.item_view,
						parent, false);
			}
			level currentLevel = myLevel.get(position);
			TextView nameText = itemView.findViewById(R.id.item_name);
			nameText.setText(currentLevel.Name());
			return itemView;
		}
	}

	private class MyListAdapterRecord extends ArrayAdapter<level> {
		public MyListAdapterRecord() {
			super(Record.this, R.layout.highscore, myLevel);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			if (itemView == null) {
				itemView = getLayoutInflater().inflate(R.layout.highscore,
						parent, false);
			}
			level currentLevel = myLevel.get(position);
			// Name:
			TextView nameText = itemView.findViewById(R.id.item_name);
			nameText.setText(currentLevel.Name());

			// Record:
			TextView recordText = itemView.findViewById(R.id.record);
			recordText.setText("Record: " + currentLevel.record);

			// Lines:
			TextView linesText = itemView.findViewById(R.id.lines);
			linesText.setText("Lines: " + currentLevel.lines);

			// Level:
			TextView levelText = itemView.findViewById(R.id.level);
			// The level field already holds the full label, such as "Reached Level: 4", so no
			// prefix is added here as it is for the record and lines.
			levelText.setText(currentLevel.level);

			return itemView;
		}
	}

}
