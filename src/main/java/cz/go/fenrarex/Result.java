/*
 * Plain holder filled by isGoLauncherExist; its defaults describe a launcher that is not
 * installed.
 */
package cz.go.fenrarex;

import android.content.ComponentName;

/**
 * What GoLauncherUtils.isGoLauncherExist found: whether the launcher is installed, its package and
 * the component of its launcher activity.
 */
public class Result {
	public boolean isExist = false;
	public String packageName = null;
	/**
	 * Stays null when the package has no MAIN/LAUNCHER activity.
	 */
	public ComponentName componentName = null;
}
