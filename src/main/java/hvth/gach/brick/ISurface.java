package hvth.gach.brick;

import android.graphics.Canvas;

/**
 * A surface that the game loop drives: initialized once, then updated and drawn each tick.
 */
public interface ISurface {
	void onInitialize();

	void onUpdate(long gameTime);

	void onDraw(Canvas canvas);
}
