package org.sytenia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.activity.MainActivity;
import org.sytenia.android.activity.SplashActivity;
import org.sytenia.android.dialog.UpgradeDialog;
import org.sytenia.android.hardware.HardwareFragment;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.requirement.RequirementRegistry;
import org.sytenia.android.robot.RobotRegistry;

/**
 * The app's start (README: mvn test -Dtest=AppStart): Robolectric reads the manifest, creates SyteniaApplication and
 * the launcher activity and runs the main looper; the launcher goes through SplashActivity (permissions granted as
 * the user grants them) back to the main screen. Prints the resulting activity (and dialog) and its visible texts and
 * writes a picture of its window to target/start.png. With -Dsytenia.server pointing at a server with a newer
 * version, the start may end on the splash's upgrade offer instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// start(false) grants nothing, so the permissions are granted here first.
		shadowOf((Application) AppHost.app()).grantPermissions(AppHost.PERMISSIONS);
		ActivityController<MainActivity> main = AppHost.start(false);
		ActivityController<SplashActivity> splash = AppHost.splash(main);
		// The splash stays only to offer an upgrade (a server, -Dsytenia.server, with a newer version).
		boolean home = AppHost.finishSplash(main, splash);
		// If the splash did not finish, its screen is the one shown and described.
		Activity activity = home ? main.get() : splash.get();
		// The latest dialog may already be dismissed; only a showing one is described and drawn.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && !dialog.isShowing()) {
			dialog = null;
		}

		ArrayList<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("Activity: " + activity.getClass().getName());
		if (dialog != null) {
			collectTexts(dialog.getWindow().getDecorView(), texts);
			System.out.println("Dialog: " + dialog.getClass().getName());
		}
		System.out.println("Texts: " + texts);
		// The dialog's window is drawn over the activity's window in the same picture.
		writePng(activity.getWindow().getDecorView(), dialog == null ? null : dialog.getWindow().getDecorView(),
				new File("target/start.png"));

		if (!home) {
			assertTrue(dialog instanceof UpgradeDialog);
		} else {
			// The main screen (no saved robots: state 16) with its three tabs; the robots tab's page is in the pager.
			assertEquals(16, AppHost.app().getStateManager().get());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.button_hardwares).getVisibility());
			boolean robotsTab = false;
			for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
				// |= makes one added HardwareFragment among all the fragments enough.
				robotsTab |= f instanceof HardwareFragment && f.isAdded();
			}
			assertTrue(robotsTab);
		}
		// startServices registered every module: its product info and its robot sessions.
		int[] modules = {516, 526, 521, 527, 517, 519, 522, 529, 528};
		ArrayList<Integer> registered = new ArrayList<Integer>();
		for (Object info : RequirementRegistry.getAll()) {
			registered.add(((RequirementItem) info).getVersion());
		}
		// registered is a list, so a duplicate or an extra module also fails the size check.
		assertEquals(modules.length, registered.size());
		for (int code : modules) {
			assertTrue("module " + code, registered.contains(code) && RobotRegistry.create(activity, code, 0) != null);
		}
	}

	private static void collectTexts(View view, ArrayList<String> texts) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	private static void writePng(View view, View over, File file) throws Exception {
		// An unmeasured view has width or height 0; 480 x 800 is used instead so createBitmap gets
		// a positive size.
		int w = view.getWidth() > 0 ? view.getWidth() : 480;
		int h = view.getHeight() > 0 ? view.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		if (over != null) {
			over.draw(canvas);
		}
		// Creates target/ if it is missing, so the stream can be opened.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
