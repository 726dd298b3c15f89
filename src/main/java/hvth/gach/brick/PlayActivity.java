/*
 * Builds the play screen and owns the per-mode high scores. The intent's level extra picks the
 * mode: 0 starts Arcade at level 1, and any other value starts Classic at that level. The game
 * view takes its delay from its speed table, and the game view plus a banner ad centred at the
 * bottom are stacked in one layout. Scores live in the "top" preferences under keys that begin
 * with the mode name. saveRecord, restart, playagain and ketthuc are public so other code can call
 * them when a game ends.
 */
package hvth.gach.brick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PlayActivity extends Activity {

	/**
	 * Extra carrying the level; Record sends 0 for Arcade or position+1 for Classic.
	 */
	protected static final String KEY_GAME = "tetris.keylevel";

	public int lv;
	private SharedPreferences scores;
	private SharedPreferences.Editor scoresEditor;

	private GameView gameView;
	/**
	 * Either "Arcade" or "Classic"; used as the prefix of every preference key saveRecord reads or
	 * writes.
	 */
	private String gameMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Chuan bi cho hien thi

		scores = this.getSharedPreferences("top", MODE_PRIVATE);

		scoresEditor = scores.edit();

		// A missing extra defaults to 0, which selects Arcade.
		lv = getIntent().getIntExtra(KEY_GAME, 0);

		gameView = new GameView(this);

		// Level 0 means arcade mode, otherwise classic at the chosen level
		if (lv == 0) {
			gameMode = "Arcade";
			gameView.arcademode = true;
			gameView.level = 1;

		} else {
			gameMode = "Classic";
			gameView.arcademode = false;
			gameView.level = lv;
		}

		// The speed table is indexed from 0, so Arcade reads index 0, and Classic level 3 reads
		// index 2.
		gameView.delay = gameView.arraySpeed[gameView.level - 1];
		GameLoopThread.FPS = 100;

		AdView adView = new AdView(this);

		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));

		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		layout.addView(gameView);
		layout.addView(adView, adParams);

		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(PlayActivity.this,
				R.style.MyTheme)
				.setTitle(
						getResources().getString(R.string.quit_game)
								+ "?")
				.setMessage("Are you sure?")
				.setPositiveButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							// Cancel has no action and only closes the dialog, so play goes on.
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}

						})
				.setNegativeButton(R.string.quit_game, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The game view is told to end before the activity closes.
						gameView.endGame();
						finish();

					}

				}).setIcon(android.R.drawable.ic_dialog_alert);
		AlertDialog alert = dlg.create();
		// A transparent window background lets the dialog theme draw its own frame.
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alert.show();

	}

	public boolean saveRecord(int diem, int line, int level) {
		boolean success = false;
		// With the default of 0, the first positive score in a mode is always saved.
		int oldScore = scores.getInt(gameMode + "record", 0);
		// Strictly greater, so a score equal to the stored record is not saved and this returns
		// false.
		if (diem > oldScore) {
			success = true;

			// Lines and level are written only with a new record, so the three values always
			// describe the same game.
			scoresEditor.putInt(gameMode + "record", diem);
			scoresEditor.putInt(gameMode + "lines", line);
			scoresEditor.putInt(gameMode + "level", level);
			scoresEditor.commit();

		}
		return success;
	}

	public void ketthuc() {
		gameView.endGame();
		finish();
	}

	/**
	 * Record.PICK_MODE opens the Arcade/Classic picker.
	 */
	public void playagain() {
		Intent intent = new Intent(PlayActivity.this, Record.class);
		intent.putExtra(Record.KEY_TYPE, Record.PICK_MODE);
		startActivity(intent);
	}

	public void restart() {
		Intent intent = new Intent(PlayActivity.this, PlayActivity.class);
		// Passes lv rather than the game view's level, so Arcade (0) restarts as Arcade.
		intent.putExtra(KEY_GAME, lv);
		startActivity(intent);
	}
}
