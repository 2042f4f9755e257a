/*
 * Opens the app the way a device's app list does and prints what it shows. It resolves the
 * manifest's MAIN/LAUNCHER activity, runs it, and reports either the dialog it opened or the
 * preview it moved to. It then lists every remaining started intent and broadcast. Its static
 * helpers install launcher packages and read the preview dots for the other tests.
 */
package cz.go.fenrarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start, not a test: opens the app under Robolectric as a device's app list does, through the
 * manifest's MAIN/LAUNCHER intent, and prints the screen it settles on and the intents and
 * broadcasts it sent. With -Dlauncher=true a stand-in launcher package is installed first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Installs a stand-in launcher package, with a launcher activity when launchable. */
	static void installLauncher(boolean launchable) {
		String pkg = GoLauncherUtils.GOLAUNCHER_PKG_NAME;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Both packageName fields are set so the shadow package manager has a complete package to
		// register.
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		pm.installPackage(info);
		if (launchable) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			// Registers the launcher activity that isGoLauncherExist resolves; without it the
			// package has no MAIN/LAUNCHER entry.
			addActivity(new ComponentName(pkg, pkg + ".Launcher"), filter);
		}
	}

	/** Adds an activity of another app that takes the intents of the filter. */
	static void addActivity(ComponentName cn, IntentFilter filter) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The activity must exist before a filter can be attached to it.
		pm.addActivityIfNotPresent(cn);
		try {
			pm.addIntentFilterForActivity(cn, filter);
		} catch (Exception e) {
			// addIntentFilterForActivity declares a checked exception, rewrapped so helpers can be
			// called from tests without throws clauses.
			throw new RuntimeException(e);
		}
	}

	/** The preview's dots: 'o' enabled, '*' disabled (the image shown). */
	static String dots(Activity activity) {
		LinearLayout dots = activity.findViewById(R.id.llayout);
		StringBuilder states = new StringBuilder();
		for (int i = 0; i < dots.getChildCount(); i++) {
			states.append(dots.getChildAt(i).isEnabled() ? 'o' : '*');
		}
		return states.toString();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Boolean.getBoolean reads the system property launcher, true only when it equals "true"
		// in any case.
		if (Boolean.getBoolean("launcher")) {
			installLauncher(true);
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
		// The activity class is loaded by the resolved name, so the run follows whatever the
		// manifest declares as the entry point.
		Activity activity = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Popping this intent here means the loop below prints only the intents started after it.
		Intent next = shadowOf(app).getNextStartedActivity();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " / ["
					+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
					+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		} else if (next != null) {
			System.out.println(activity.getLocalClassName() + " opened " + next.getComponent().getClassName());
			// Builds the preview from the exact intent the first activity sent.
			activity = Robolectric.buildActivity(ViewPageActivity.class, next).setup().get();
			// Gives the preview time to settle before the main looper is drained and the pager
			// read.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			ViewPager pager = activity.findViewById(R.id.viewpager);
			System.out.println("Preview: " + pager.getAdapter().getCount() + " pages, on page " + pager.getCurrentItem()
					+ ", dots " + dots(activity) + " (* = shown), button \""
					+ ((Button) activity.findViewById(R.id.download)).getText() + "\"");
		}
		// getNextStartedActivity removes each intent it returns, so this loop ends once all
		// started intents are printed.
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			System.out.println("Started: " + i.toUri(0));
		}
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			System.out.println("Broadcast: " + i.toUri(0));
		}
	}
}
