/*
 * Detects the launcher package, starts it, or opens a URL in a new task. The Result from
 * isGoLauncherExist feeds startGoLauncher. When it carries no component, the package's launch
 * intent is used instead.
 */
package cz.go.fenrarex;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class GoLauncherUtils {
	public static final String GOLAUNCHER_PKG_NAME = "com.gau.go.launcherex";

	/**
	 * Asks the package manager for the launcher package and the component of its launcher
	 * activity.
	 */
	public static Result isGoLauncherExist(Context context) {
		Result result = new Result();
		PackageManager pm = context.getPackageManager();
		try {
			// Only used for its NameNotFoundException, which means the package is not installed
			// and yields a Result with isExist false.
			pm.getPackageInfo(GOLAUNCHER_PKG_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return result;
		}
		result.isExist = true;
		result.packageName = GOLAUNCHER_PKG_NAME;
		// Asks only for MAIN/LAUNCHER activities in the package, so other MAIN activities such as
		// an info screen are never picked.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(GOLAUNCHER_PKG_NAME);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		// With no matching activity, componentName stays null and startGoLauncher falls back to
		// the package's launch intent.
		if (list != null && !list.isEmpty()) {
			result.componentName = new ComponentName(GOLAUNCHER_PKG_NAME, list.get(0).activityInfo.name);
		}
		return result;
	}

	/**
	 * Starts the launcher in a new task through the component, or through the package's launch
	 * intent when the component is null. Throws when there is nothing to start.
	 */
	public static void startGoLauncher(Context context, String packageName, ComponentName cn) {
		Intent intent;
		if (cn != null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn);
		} else {
			// May return null when the package has no launchable activity, which leads to the
			// throw below.
			intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		}
		if (intent == null) {
			throw new ActivityNotFoundException("No launch activity in " + packageName);
		}
		// Needed because the context passed in need not be an Activity, and starting from a
		// non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void downloadGoLauncher(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// setFlags replaces any flags on the VIEW intent rather than adding to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
