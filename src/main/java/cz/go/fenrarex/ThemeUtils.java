/*
 * Builds the broadcasts that tell the launcher about this theme and opens the store pages through
 * GoLauncherUtils.downloadGoLauncher. Every broadcast carries this app's package name under
 * pkgname, so the receiver can tell which theme sent it. The flag broadcast carries a boolean
 * active extra; the apply broadcast carries no extra beyond the package name.
 */
package cz.go.fenrarex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The broadcasts that tell the launcher about this theme, and the Korean store pages that offer
 * the launcher.
 */
public class ThemeUtils {
	public static final String ACTION_APPLY_THEME = "com.gau.go.launcherex.action.APPLY_THEME";
	/**
	 * Separate action from ACTION_APPLY_THEME; it only switches a flag on or off and does not
	 * apply the theme.
	 */
	public static final String ACTION_APPLY_THEME_FLAG = "com.gau.go.launcherex.action.APPLY_THEME_FLAG";
	public static final String EXTRA_PACKAGE_NAME = "pkgname";
	/**
	 * Boolean extra: false from sendInactiveApplyThemeFlagBroadcast, true from
	 * activeApplyThemeFlag.
	 */
	public static final String EXTRA_FLAG_ACTIVE = "active";
	public static final String KT_OLLEH_MARKET_URL = "https://ktolleh.example/detail?pid=com.gau.go.launcherex";
	public static final String OZ_STORE_URL = "https://ozstore.example/detail?pid=com.gau.go.launcherex";
	public static final String KO_TSTORE_URL = "https://tstore.example/detail?pid=com.gau.go.launcherex";

	public static void sendInactiveApplyThemeFlagBroadcast(Context context) {
		sendApplyThemeFlagBroadcast(context, false);
	}

	public static void activeApplyThemeFlag(Context context) {
		sendApplyThemeFlagBroadcast(context, true);
	}

	/**
	 * Both public flag methods route through here, so the two broadcasts differ only in the active
	 * value.
	 */
	private static void sendApplyThemeFlagBroadcast(Context context, boolean active) {
		Intent intent = new Intent(ACTION_APPLY_THEME_FLAG);
		intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
		intent.putExtra(EXTRA_FLAG_ACTIVE, active);
		// The broadcast is implicit and carries no permission, so any receiver for the action gets
		// it.
		context.sendBroadcast(intent);
	}

	public static void sendApplyThemeBroadcast(Context context) {
		Intent intent = new Intent(ACTION_APPLY_THEME);
		intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Each store method opens a fixed page URL in a new task as a VIEW intent.
	 */
	public static void gotoKTOlleh_Market(Context context) {
		GoLauncherUtils.downloadGoLauncher(context, KT_OLLEH_MARKET_URL);
	}

	public static void gotoOZPID(Context context) {
		GoLauncherUtils.downloadGoLauncher(context, OZ_STORE_URL);
	}

	public static void gotoKO_TS(Context context) {
		GoLauncherUtils.downloadGoLauncher(context, KO_TSTORE_URL);
	}
}
