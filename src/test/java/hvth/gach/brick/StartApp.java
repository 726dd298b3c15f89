/*
 * Resolves the app's launcher activity from its manifest, builds it through setup and checks that
 * its list holds ten rows, "Level 1" to "Level 10". The rows are printed and the decor view is
 * drawn into a bitmap, so the first screen can be looked at without a device.
 */
package hvth.gach.brick;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone's launcher would, with Robolectric as the host: the launcher activity
 * comes from the manifest, its rows are printed and its screen is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void launcherOpensTheLevelList() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name comes from the launch intent, so a manifest that names another launcher
		// is followed; asSubclass fails unless that class is an Activity.
		Activity activity = Robolectric
				.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		ListView list = activity.findViewById(R.id.listView1);
		assertEquals(10, list.getCount());
		for (int i = 0; i < list.getCount(); i++) {
			TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.item_name);
			System.out.println(row.getText());
			assertEquals("Level " + (i + 1), row.getText().toString());
		}

		View screen = activity.getWindow().getDecorView();
		// After setup the decor view has been laid out, so its width and height are nonzero and
		// fit the bitmap.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start.png");
	}
}
