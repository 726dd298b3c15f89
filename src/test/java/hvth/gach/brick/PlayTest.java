/*
 * Drives the game screen under Robolectric: each test opens PlayActivity at a level, lets the real
 * GameLoopThread start the game, then stops the loop so the test thread alone ticks the view, taps
 * its touch areas and draws it. The helpers reach GameView's private state by field name, so a
 * renamed field fails only when a test runs. Touch areas only exist after a draw, so tests call
 * shot() before any tap(). Field cells are indexed [row][column], with rows 1–20 and columns 1–10
 * inside the walls.
 */
package hvth.gach.brick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h1000dp")
public class PlayTest {
	private PlayActivity activity;
	private GameView view;
	private ShadowSurfaceView.FakeSurfaceHolder holder;

	/**
	 * Opens the game screen at lv; the host creates and sizes its surface, and the loop places the
	 * first piece.
	 */
	private void play(int lv) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
				.putExtra(PlayActivity.KEY_GAME, lv);
		// setup() runs the activity through create, start and resume, so the view is laid out and
		// its size is known before the surface is faked.
		activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		view = (GameView) layout.getChildAt(0);
		holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		startLoop();
		// pre_type is set only once the loop has run onInitialize, which it does only after
		// surfaceChanged gives the board a width; the polling allows about five seconds.
		for (int i = 0; i < 5000 && figure().pre_type == null; i++)
			Thread.sleep(1);
		assertNotNull(figure().pre_type);
	}

	/** The host creates and sizes the surface, as when the screen shows. */
	private void startLoop() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// The size handed over is the view's laid-out size, so the board is measured as it would
		// be on screen.
		holder.emitSurfaceChanged(0, view.getWidth(), view.getHeight());
	}

	/**
	 * The host takes the surface away, which stops and joins the loop: the test then ticks alone.
	 */
	private void stopLoop() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String name) throws Exception {
		// getDeclaredField finds fields of GameView itself only, not inherited ones; a missing
		// name throws NoSuchFieldException.
		Field f = GameView.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(view);
	}

	private void set(String name, Object value) throws Exception {
		Field f = GameView.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(view, value);
	}

	private Figure figure() throws Exception {
		return get("figure");
	}

	private boolean[][] field() throws Exception {
		return get("field");
	}

	private void tap(String rect) throws Exception {
		RectF r = get(rect);
		// Only ACTION_DOWN at the area's centre is sent, so the view must act on the press alone.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
	}

	private void ticks(int n) {
		for (int i = 0; i < n; i++)
			view.onUpdate(0);
	}

	/** The screen as the loop draws it; drawing also places the touch areas. */
	private Bitmap shot() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(bitmap));
		return bitmap;
	}

	/** The centre pixel of field cell (row, column). */
	private static int cell(Bitmap bitmap, int row, int column) {
		int size = GameView.BRICK_SIZE + GameView.BRICK_GAP_SIZE;
		// Column 1 starts at ALIGN_WIDTH, as in Figure.DrawFigure, so the wall column 0 and wall
		// row 0 are never sampled. The centre offset keeps the sample off the gap between cells.
		return bitmap.getPixel((int) GameView.ALIGN_WIDTH + size * (column - 1) + size / 2,
				(int) GameView.ALIGN_HEIGHT + size * (row - 1) + size / 2);
	}

	private void place(Figure.FigureType type, int x, int y) throws Exception {
		Figure figure = figure();
		// refresh() moves pre_type into type with rotation 0 and copies pre_p's colour, so the
		// piece is upright and freshly coloured; a new random pre_type follows.
		figure.pre_type = type;
		figure.refresh();
		figure.pos.set(x, y);
	}

	@Test
	public void theLoopPlacesThePieceAtTheTopCentreAndDropsItEveryDelayPlusOneTicks() throws Exception {
		play(3);
		assertFalse(view.arcademode);
		assertEquals(3, view.level);
		assertEquals(14, view.delay);
		assertEquals(12, field()[0].length); // 10 columns and 20 rows inside the walls
		assertEquals(22, field().length);
		Thread loop = get("gameLoopThread");
		assertTrue(loop.isAlive());
		for (int i = 0; i < 5000 && figure().pos.y < 2; i++)
			Thread.sleep(1);
		stopLoop();
		assertFalse(loop.isAlive());
		assertTrue(figure().pos.y >= 2);
		assertEquals(6, figure().pos.x);

		// count is the view's tick counter; zeroing it makes the next drop land on a known tick:
		// 14 ticks (the delay) leave the piece at row 3, and the 15th moves it to row 4.
		place(Figure.FigureType.O, 5, 3);
		set("count", 0);
		ticks(14);
		assertEquals(3, figure().pos.y);
		ticks(1);
		assertEquals(4, figure().pos.y);
		// The app comes back to the front: the same game plays on.
		field()[20][3] = true;
		startLoop();
		for (int i = 0; i < 5000 && figure().pos.y < 6; i++)
			Thread.sleep(1);
		stopLoop();
		assertEquals(new Point(5, 6), figure().pos);
		assertTrue(field()[20][3]);

		play(0);
		assertTrue(view.arcademode);
		assertEquals(1, view.level);
		assertEquals(20, view.delay);
		stopLoop();
		assertEquals(6, figure().pos.x);
	}

	@Test
	public void theScreenShowsBoardPieceSidebarButtonsAndTheBanner() throws Exception {
		play(1);
		stopLoop();
		// The first piece is fresh, so its rotation is 0 and its colour is p's.
		figure().pos.set(3, 5); // the first piece, as the loop placed and coloured it
		field()[20][8] = true;
		Bitmap screen = shot();
		try (FileOutputStream out = new FileOutputStream("target/play.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int panel = activity.getResources().getColor(R.color.panel_color);
		boolean[][] piece = figure().getMatrix();
		// In every piece's unrotated first row, column 0 or column 1 is filled, so cell (5, 3 + j)
		// always lies under a drawn cell.
		int j = piece[0][0] ? 0 : 1;
		assertEquals(0xff, figure().p.getAlpha());
		assertEquals(figure().p.getColor(), cell(screen, 5, 3 + j));
		assertEquals(0xffb54444, cell(screen, 20, 8));
		// Row 10, column 9 holds no block and no piece cell, so it shows the board's panel colour.
		assertEquals(panel, cell(screen, 10, 9));
		// Two pixels left of the board, outside the field, the background is white.
		assertEquals(0xffffffff, screen.getPixel((int) GameView.ALIGN_WIDTH - 2, 300));
		RectF left = get("r_left");
		assertEquals(0xff1e6fd9, screen.getPixel((int) left.centerX(), (int) left.bottom - 8));
		// Every next piece covers this point of the sidebar's next box, off its cells' edges.
		assertEquals(figure().pre_p.getColor(), screen.getPixel((int) (1.9f * GameView.ALIGN_WIDTH + GameView.BRICK_SIZE * 12),
				(int) (GameView.ALIGN_HEIGHT * 2.2f + GameView.BRICK_SIZE * 2.25f)));

		ViewGroup layout = (ViewGroup) view.getParent();
		AdView ad = (AdView) layout.getChildAt(1);
		// The banner sits on the layout's bottom edge and is centred horizontally.
		assertEquals(layout.getHeight(), ad.getBottom());
		assertEquals(layout.getWidth() / 2, (ad.getLeft() + ad.getRight()) / 2);
	}

	@Test
	public void touchMovesRotatesAndDropsThePiece() throws Exception {
		play(1);
		stopLoop();
		shot();
		place(Figure.FigureType.T, 4, 5);
		tap("r_left");
		assertEquals(3, figure().pos.x);
		tap("r_right");
		assertEquals(4, figure().pos.x);
		tap("r_rot");
		// The T rotated once is three rows by two columns: [0,1], [1,1], [0,1].
		assertEquals(3, figure().getMatrix().length);
		// While the loop holds the holder to update, a tap waits for it.
		Figure piece = figure();
		int[] seen = new int[1];
		CountDownLatch held = new CountDownLatch(1);
		Thread update = new Thread(() -> {
			synchronized (holder) {
				held.countDown();
				LockSupport.parkNanos(300_000_000L);
				// The thread reads y only after holding the lock for 0.3 s; reading 5 shows that
				// the drop tap could not move the piece while the lock was held.
				seen[0] = piece.pos.y;
			}
		});
		update.start();
		held.await();
		tap("r_down");
		update.join();
		assertEquals(5, seen[0]);
		// At x 4 the rotated T fills column 5 in three rows and column 4 in the middle one;
		// dropped to the floor it settles in rows 18–20.
		assertTrue(field()[18][5] && field()[19][4] && field()[19][5] && field()[20][5]);
		// After settling, the next piece comes in at the top centre, (6, 0).
		assertEquals(new Point(6, 0), figure().pos);
	}

	@Test
	public void wallsAndBlocksRefuseMovesAndRotation() throws Exception {
		play(1);
		stopLoop();
		shot();
		place(Figure.FigureType.I, 1, 5);
		tap("r_left");
		assertEquals(1, figure().pos.x);
		field()[5][5] = true;
		// One step right would cover columns 2–5 of row 5, where the block now sits.
		tap("r_right");
		assertEquals(1, figure().pos.x);

		place(Figure.FigureType.I, 3, 2);
		figure().rotate(); // upright in column 3: lying down again along row 2 would cover the block
		field()[2][5] = true;
		tap("r_rot");
		assertEquals(4, figure().getMatrix().length);
		figure().pos.x = 10;
		tap("r_right");
		assertEquals(10, figure().pos.x);
		// Upright in column 10, turning flat would run into and past the right wall, so this
		// rotation is refused as well.
		tap("r_rot");
		assertEquals(4, figure().getMatrix().length);
	}

	@Test
	public void fullRowsClearTheRowsAboveComeDownAndTheScoreGrows() throws Exception {
		play(3);
		stopLoop();
		for (int row = 19; row <= 20; row++)
			for (int column = 3; column <= 10; column++)
				field()[row][column] = true;
		field()[18][5] = true;
		field()[17][6] = true;
		// The O at x 1 fills columns 1–2 of rows 19–20, which completes both rows. Both rows clear
		// and everything above comes down two rows: [18][5] moves to [20][5] and [17][6] to
		// [19][6].
		place(Figure.FigureType.O, 1, 19);
		view.moveDownFigure();
		assertTrue(field()[20][5] && field()[19][6]);
		assertFalse(field()[20][4] || field()[19][5] || field()[18][5] || field()[17][6]);
		assertEquals(2, (int) get("lines"));
		// 120 = 2 lines × 2 × 10 × level 3.
		assertEquals(2 * 2 * 10 * 3, (int) get("score"));
	}

	/** Fills the bottom n rows and lets the rules collect them. */
	private void clear(int n) throws Exception {
		for (int row = 21 - n; row <= 20; row++)
			for (int column = 1; column <= 10; column++)
				field()[row][column] = true;
		// The O lies over the filled rows; only the line count matters here, so
		// getherComplitedLines runs directly and moveDownFigure is not used.
		place(Figure.FigureType.O, 1, 19);
		view.getherComplitedLines();
	}

	@Test
	public void arcadeRaisesTheLevelAndSpeedEveryEightLinesUpToTen() throws Exception {
		play(0);
		stopLoop();
		// Four lines leave arcade at level 1; the second clear of four brings the total to 8,
		// which gives level 2 and delay 17.
		clear(4);
		assertEquals(1, view.level);
		clear(4);
		assertEquals(2, view.level);
		assertEquals(17, view.delay);
		// From level 10, eight more lines leave the level at 10.
		view.level = 10;
		clear(4);
		clear(4);
		assertEquals(10, view.level);

		play(5);
		stopLoop();
		// A classic game keeps its chosen level and delay after eight lines.
		clear(4);
		clear(4);
		assertEquals(5, view.level);
		assertEquals(9, view.delay);
	}

	@Test
	public void aPieceThatCannotEnterEndsTheGameAndSavesOnlyAHigherScore() throws Exception {
		play(2);
		stopLoop();
		// The stored record of 10 is lower than 50, so the save at game over has to replace it.
		activity.getSharedPreferences("top", 0).edit().putInt("Classicrecord", 10).commit();
		set("score", 50);
		set("lines", 5);
		// Columns 6–9 are full from row 1 down. The O settles in columns 1–2 without completing a
		// row, and the next piece, entering at x 6, meets these blocks.
		for (int row = 1; row <= 20; row++)
			for (int column = 6; column <= 9; column++)
				field()[row][column] = true;
		place(Figure.FigureType.O, 1, 19);
		view.moveDownFigure();
		assertTrue((Boolean) get("gameOver"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Game Over!", ShadowToast.getTextOfLatestToast());
		SharedPreferences top = activity.getSharedPreferences("top", 0);
		assertEquals(50, top.getInt("Classicrecord", 0));
		assertEquals(5, top.getInt("Classiclines", 0));
		assertEquals(2, top.getInt("Classiclevel", 0));
		// saveRecord returns false when the score does not beat the stored 50, whether equal or
		// lower, and the stored lines stay 5.
		assertFalse(activity.saveRecord(50, 9, 9));
		assertFalse(activity.saveRecord(40, 9, 9));
		assertEquals(5, top.getInt("Classiclines", 0));

		ticks(3);
		assertEquals(50, GameLoopThread.FPS);
		assertEquals(30, (int) get("alphaKT"));
		shot();
		tap("r_OK");
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=hvth.gach.brick", store.getDataString());
		// From here on, starting an activity that nothing can resolve throws, as on a device with
		// no store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap("r_OK"); // no store to open it: no crash
		assertFalse(activity.isFinishing());
		tap("r_playagain");
		// Play again goes to the mode picker (type -1) and closes this screen.
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Record.class.getName(), picker.getComponent().getClassName());
		assertEquals(-1, picker.getIntExtra(Record.KEY_TYPE, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseFreezesThePieceAndHidesTheBoardUntilPressedAgain() throws Exception {
		play(1);
		stopLoop();
		shot();
		// The O at (4, 5) covers rows 5–6 in columns 4–5, so cell (6, 5) is one of its cells.
		place(Figure.FigureType.O, 4, 5);
		tap("r_pause");
		ticks(50);
		tap("r_left");
		assertEquals(new Point(4, 5), figure().pos);
		// While the game is paused that cell shows the panel colour: the board is hidden.
		assertEquals(activity.getResources().getColor(R.color.panel_color), cell(shot(), 6, 5));
		tap("r_pause");
		// Once resumed, 21 ticks move the piece down one row, so the piece's cell now sits at row
		// 7.
		ticks(21);
		assertEquals(6, figure().pos.y);
		assertEquals(figure().p.getColor(), cell(shot(), 7, 5));
	}

	@Test
	public void backAsksToQuitCancelPlaysOnQuitEndsTheGame() throws Exception {
		play(1);
		Thread loop = get("gameLoopThread");
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Quit game?", shadowOf(dialog).getTitle().toString());
		// The positive button is the cancel choice: the dialog closes and the game and its loop go
		// on.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertTrue(loop.isAlive());

		activity.onBackPressed();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button quits: the activity finishes and the loop ends within five seconds.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		loop.join(5000);
		assertFalse(loop.isAlive());
	}

	@Test
	public void theMenuImageShowsTheMenuAndEachRowDoesWhatItSays() throws Exception {
		String[] rows = { "Resume", "Restart", "New game", "High scores", "Quit game" };
		for (int row = 0; row < rows.length; row++) {
			// Each row gets a fresh game, since three of the five rows finish the activity.
			play(4);
			stopLoop();
			shot();
			tap("r_menu");
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(menu.isShowing());
			assertEquals(rows[row], menu.getListView().getAdapter().getItem(row).toString());
			shadowOf(menu).clickOnItem(row);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(menu.isShowing());
			Intent started = shadowOf(activity).getNextStartedActivity();
			// Restart, New game and Quit finish the screen; Resume and High scores leave it open.
			assertEquals(row == 1 || row == 2 || row == 4, activity.isFinishing());
			if (row == 1) {
				// Restart opens PlayActivity again at the same level, 4.
				assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(4, started.getIntExtra(PlayActivity.KEY_GAME, 0));
			} else if (row == 2 || row == 3) {
				assertEquals(Record.class.getName(), started.getComponent().getClassName());
				// New game opens the mode picker (-1); High scores opens the score list (-2).
				assertEquals(row == 2 ? -1 : -2, started.getIntExtra(Record.KEY_TYPE, 0));
			} else {
				assertEquals(null, started);
			}
		}
	}
}
