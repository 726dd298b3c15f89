package hvth.gach.brick;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * The falling piece and the next one. Cell [i][j] of getMatrix() covers field[pos.y+i][pos.x+j]
 * in GameView's field, walls included.
 */
public class Figure {

	public enum FigureMotion {
		Left, Right, Down, Rotate
	}

	/**
	 * The seven four-cell pieces, each row of cells written as a string of 1s and 0s.
	 */
	public enum FigureType {
		I("1111"), O("11", "11"), T("111", "010"), S("011", "110"), Z("110", "011"), J("111", "001"), L("111", "100");

		private final boolean[][] matrix;

		FigureType(String... rows) {
			matrix = new boolean[rows.length][rows[0].length()];
			for (int i = 0; i < rows.length; i++)
				for (int j = 0; j < rows[i].length(); j++)
					matrix[i][j] = rows[i].charAt(j) == '1';
		}

		public static FigureType randomFigure() {
			FigureType[] types = values();
			return types[(int) (Math.random() * types.length)];
		}
	}

	public Point pos;
	public FigureType type, pre_type;
	public Paint p = new Paint(), pre_p = new Paint();
	private int rotation = 0; // quarter turns since the piece came in

	public boolean[][] getMatrix() {
		return getMatrix(false);
	}

	/**
	 * With rotated, the cells as they would stand after one more rotate().
	 */
	public boolean[][] getMatrix(boolean rotated) {
		boolean[][] m = type.matrix;
		for (int r = rotated ? rotation + 1 : rotation; r > 0; r--) {
			// One quarter turn clockwise: row i becomes column length-1-i.
			boolean[][] t = new boolean[m[0].length][m.length];
			for (int i = 0; i < m.length; i++)
				for (int j = 0; j < m[i].length; j++)
					t[j][m.length - 1 - i] = m[i][j];
			m = t;
		}
		return m;
	}

	public void rotate() {
		rotation = (rotation + 1) % 4;
	}

	/**
	 * The next piece and its colour come in; a new next piece is drawn at random.
	 */
	public void refresh() {
		type = pre_type;
		p.setColor(pre_p.getColor());
		rotation = 0;
		pre_type = FigureType.randomFigure();
		pre_p.setColor(Color.rgb((int) (Math.random() * 170 + 50), (int) (Math.random() * 170 + 50),
				(int) (Math.random() * 170 + 50)));
	}

	/**
	 * The piece on the board, placed as GameView places field cells (the wall rows are not drawn),
	 * and the next piece centred in the sidebar's next box.
	 */
	public void DrawFigure(Canvas canvas) {
		int cell = GameView.BRICK_GAP_SIZE + GameView.BRICK_SIZE;
		boolean[][] f = getMatrix();
		for (int i = 0; i < f.length; i++)
			for (int j = 0; j < f[i].length; j++)
				if (f[i][j] && pos.y + i > 0)
					drawCell(canvas, GameView.ALIGN_WIDTH + cell * (pos.x + j - 1),
							GameView.ALIGN_HEIGHT + cell * (pos.y + i - 1), p);

		boolean[][] n = pre_type.matrix;
		float left = 1.9f * GameView.ALIGN_WIDTH + GameView.BRICK_SIZE * 10 + (GameView.BRICK_SIZE * 4.5f - cell * n[0].length) / 2;
		float top = GameView.ALIGN_HEIGHT * 2.2f + (GameView.BRICK_SIZE * 4.5f + 4 - cell * n.length) / 2;
		for (int i = 0; i < n.length; i++)
			for (int j = 0; j < n[i].length; j++)
				if (n[i][j])
					drawCell(canvas, left + cell * j, top + cell * i, pre_p);
	}

	private static void drawCell(Canvas canvas, float x, float y, Paint paint) {
		canvas.drawRect(x, y, x + GameView.BRICK_SIZE, y + GameView.BRICK_SIZE, paint);
	}
}
