/*
 * Holds the parsed contents of the attach info asset, which MergeUtil.getAttachInfo fills field by
 * field and callers read through the Is getters.
 */
package cz.go.fenrarex;

/**
 * What the asset attach.properties says: whether the launcher APK is attached, in which asset
 * parts, and where to download or which store to open instead.
 */
public class AttachInfo {
	boolean mAttachApk = false;
	/**
	 * Empty rather than null by default, so the merge loop over parts runs zero times when no
	 * parts are listed.
	 */
	String[] mApkParts = new String[0];
	/**
	 * Stays null when the asset has no apkurl key.
	 */
	public String mApkUrl = null;
	boolean mGotoKTOllehMarket = false;
	boolean mGotoKOOZ = false;
	boolean mGotoKOTS = false;

	public boolean IsAttachApk() {
		return mAttachApk;
	}

	public boolean IsGotoKTOllehMarket() {
		return mGotoKTOllehMarket;
	}

	public boolean IsGotoKOOZ() {
		return mGotoKOOZ;
	}

	public boolean IsGotoKOTS() {
		return mGotoKOTS;
	}
}
