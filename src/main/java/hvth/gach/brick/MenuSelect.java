package hvth.gach.brick;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The in-game menu: a list dialog on the game screen. Any row closes it; Resume does nothing
 * more, so the game goes on.
 */
public class MenuSelect extends AlertDialog.Builder {

	public MenuSelect(final PlayActivity context) {
		super(context, R.style.MyTheme);
		setItems(new String[] { "Resume", "Restart", "New game", "High scores",
				context.getResources().getString(R.string.quit_game) },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 1) {
							context.restart();
							context.ketthuc();
						} else if (which == 2) {
							context.playagain();
							context.ketthuc();
						} else if (which == 3) {
							Intent intent = new Intent(context, Record.class);
							intent.putExtra(Record.KEY_TYPE, -2);
							context.startActivity(intent);
						} else if (which == 4) {
							context.ketthuc();
						}
					}
				});
	}
}
