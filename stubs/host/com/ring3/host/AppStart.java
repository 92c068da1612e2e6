/*
 * Host part: the start command (run-app). Launches an app's launcher activity, or the activity
 * named by -Dactivity as `am start -n` would, on Robolectric with the host stand-ins in place; lets
 * the app's own timing run, follows each activity the app starts, and prints what each screen
 * shows and writes a PNG of it under target/screens/. Its SD card is the folder sdcard/, kept from
 * one start to the next as a phone's card is.
 */
package com.ring3.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private int screens;

	@Test
	public void start() throws Exception {
		String app = System.getProperty("app");
		String activity = System.getProperty("activity", "");
		Application application = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("sdcard").toAbsolutePath());
		Phone.setUp();
		Intent intent;
		if (activity.isEmpty()) {
			intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		} else {
			String name = activity.contains(".") ? activity : ".".concat(activity);
			intent = new Intent().setClassName(application, name.startsWith(".") ? "com." + app + name : name);
		}
		new File("target/screens").mkdirs();
		while (intent != null) {
			System.out.println("== start " + intent);
			Activity shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			// let the app's own timing run, as a phone would
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Phone.scanMedia();
			show(app, shown);
			intent = shadowOf(application).getNextStartedActivity();
			while (intent != null && intent.getComponent() == null) {
				System.out.println("== the app asks the phone for " + intent);
				intent = shadowOf(application).getNextStartedActivity();
			}
		}
	}

	private void show(String app, Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		System.out.println("== screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
		print(decor, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "  ");
			decor = dialog.getWindow().getDecorView();
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		String name = "target/screens/" + app + "-" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture " + name);
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println(indent + "row " + i + ":");
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
