/*
 * Drives the classic activity through its start-up dialog. The cases are: launcher installed,
 * launch activity found or missing, cancel and key presses, and no launcher at all. Each test
 * prepares the package manager with Start's helpers before building the activity, because the
 * activity checks for the launcher during setup.
 */
package cz.go.fenrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassicTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs the full lifecycle, then requires the dialog the activity opened to be showing.
	 */
	private AlertDialog openDialog(ActivityController<classic> controller) {
		controller.setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Clicks OK and waits until the launch task has ended. */
	private void clickOk(AlertDialog dialog) throws InterruptedException {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The OK click must first show a ProgressDialog; the loop then waits up to 100 times 50
		// ms, about 5 s, for it to close.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void launcherInstalled_sendsInactiveFlagAndAsksToStartIt() throws Exception {
		Start.installLauncher(true);
		AlertDialog dialog = openDialog(Robolectric.buildActivity(classic.class));
		assertEquals("Info", shadowOf(dialog).getTitle().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(1, broadcasts.size());
		assertEquals(ThemeUtils.ACTION_APPLY_THEME_FLAG, broadcasts.get(0).getAction());
		assertEquals("cz.go.fenrarex", broadcasts.get(0).getStringExtra(ThemeUtils.EXTRA_PACKAGE_NAME));
		// The default true makes this assert prove that the extra was really sent as false.
		assertFalse(broadcasts.get(0).getBooleanExtra(ThemeUtils.EXTRA_FLAG_ACTIVE, true));
	}

	@Test
	public void ok_startsDetectedLauncherActivityThenAppliesThemeOnStop() throws Exception {
		Start.installLauncher(true);
		// The package's launch intent would pick this info activity, not the detected launcher one.
		IntentFilter info = new IntentFilter(Intent.ACTION_MAIN);
		info.addCategory(Intent.CATEGORY_INFO);
		String pkg = GoLauncherUtils.GOLAUNCHER_PKG_NAME;
		Start.addActivity(new ComponentName(pkg, pkg + ".Info"), info);
		ActivityController<classic> controller = Robolectric.buildActivity(classic.class);
		clickOk(openDialog(controller));
		Intent launch = shadowOf(app).getNextStartedActivity();
		// Must be the Launcher activity found by the MAIN/LAUNCHER query, even though the Info
		// activity also handles MAIN.
		assertEquals(new ComponentName(pkg, pkg + ".Launcher"), launch.getComponent());
		assertTrue(controller.get().isFinishing());
		// The apply broadcast is sent only once the activity stops, so it comes second after the
		// inactive flag broadcast.
		controller.pause().stop();
		Intent apply = shadowOf(app).getBroadcastIntents().get(1);
		assertEquals(ThemeUtils.ACTION_APPLY_THEME, apply.getAction());
		assertEquals("cz.go.fenrarex", apply.getStringExtra(ThemeUtils.EXTRA_PACKAGE_NAME));
	}

	@Test
	public void ok_withoutLaunchActivity_showsFailureToast() throws Exception {
		// The package exists but has no launcher activity, so the component is null and the launch
		// intent is null too.
		Start.installLauncher(false);
		clickOk(openDialog(Robolectric.buildActivity(classic.class)));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The toast is the only sign of failure; no activity is started.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("failed"));
	}

	@Test
	public void cancelBackOrAnyKey_closesClassic() {
		Start.installLauncher(true);
		ActivityController<classic> cancelled = Robolectric.buildActivity(classic.class);
		openDialog(cancelled).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.get().isFinishing());
		// Back and an unrelated key such as volume up each close the activity just like cancel
		// does.
		for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_VOLUME_UP}) {
			ActivityController<classic> pressed = Robolectric.buildActivity(classic.class);
			openDialog(pressed).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			assertTrue(pressed.get().isFinishing());
		}
	}

	@Test
	public void noLauncherNoAttachedApk_opensPreviewAndFinishes() {
		// Uses the default runner, so the attach info assets are absent and no dialog or merge
		// happens.
		classic activity = Robolectric.buildActivity(classic.class).setup().get();
		assertEquals(ViewPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
