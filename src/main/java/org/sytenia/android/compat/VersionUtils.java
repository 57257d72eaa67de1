/*
 * Static helpers that compare dotted version strings field by field as numbers, read the app's
 * version code and version name, and test the running SDK level against named Android releases.
 * The compat classes use the is* checks to pick which platform call to make. startUpdateCheck
 * starts the background update check, whose results appear in the shared preferences only later.
 */
package org.sytenia.android.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

@SuppressWarnings("deprecation")
public final class VersionUtils {
	
	// 버전 비교 해서 Major, Minor, Patch 순서대로 숫자가 높으면 1 낮으면 -1, 같으면 0 리턴
	public static int compareVersions(String newVer, String oldVer) {
		
		// Stays 0 when either argument is null, has fewer than three parts or has a non-numeric
		// part, because the exception is swallowed; so 0 also means the versions could not be
		// compared.
		int result = 0;
		
		if ((newVer != null) && (oldVer != null)) {
			
			Log.v("SYTENIA", "version: " + oldVer + " --> " + newVer);
			
			try {
				
				String[] newSplit = newVer.split("\\.");
				String[] oldSplit = oldVer.split("\\.");
				
				if (newSplit != null && newSplit.length >= 3) {
					if (oldSplit != null && oldSplit.length >= 3) {
						
						// The comparison is numeric, so "1.10.0" against "1.9.5" gives 1, because
						// 10 > 9. A part such as "3-beta" throws, and the result stays 0.
						int newMajor = Integer.parseInt(newSplit[0]);
						int newMinor = Integer.parseInt(newSplit[1]);
						int newPatch = Integer.parseInt(newSplit[2]);
						
						int oldMajor = Integer.parseInt(oldSplit[0]);
						int oldMinor = Integer.parseInt(oldSplit[1]);
						int oldPatch = Integer.parseInt(oldSplit[2]);
						
						if (newMajor > oldMajor) {
							result =  1;
						} else if (newMajor < oldMajor) {
							result = -1;
						} else {
							if (newMinor > oldMinor) {
								result =  1;
							} else if (newMinor < oldMinor) {
								result = -1;
							} else {
								if (newPatch > oldPatch) {
									result =  1;
								} else if (newPatch < oldPatch) {
									result = -1;
								} else {
									result =  0;
								}
							}
						}
					}
				}
			} catch (Exception e) {}
		}
		
		return result;
	}
	
	// 버전 비교 해서 Major, Minor 순서대로 숫자가 높으면 1 낮으면 -1, 같으면 0 리턴
	public static int compareMajorMinor(String newVer, String oldVer) {
		
		// Uses the same fallback to 0 but needs only two parts, so "2.1" against "2.1.7" gives 0.
		int result = 0;
		
		if ((newVer != null) && (oldVer != null)) {
			try {
				
				String[] newSplit = newVer.split("\\.");
				String[] oldSplit = oldVer.split("\\.");
				
				if (newSplit != null && newSplit.length >= 2) {
					if (oldSplit != null && oldSplit.length >= 2) {
						
						int newMajor = Integer.parseInt(newSplit[0]);
						int newMinor = Integer.parseInt(newSplit[1]);
						
						int oldMajor = Integer.parseInt(oldSplit[0]);
						int oldMinor = Integer.parseInt(oldSplit[1]);
						
						if (newMajor > oldMajor) {
							result =  1;
						} else if (newMajor < oldMajor) {
							result = -1;
						} else {
							if (newMinor > oldMinor) {
								result =  1;
							} else if (newMinor < oldMinor) {
								result = -1;
							} else {
								result =  0;
							}
						}
					}
				}
			} catch (Exception e) {}
		}
		
		return result;
	}
	
	@SuppressLint("NewApi") 
	public static long getVersionCode(PackageInfo info) {
		
		// -1 is returned for a null PackageInfo.
		long code = -1;
		
		if (info != null) {
			// On API 28 and above the long version code is read, which also carries the major
			// version code in its upper 32 bits.
			if (isPie()) {
				code = info.getLongVersionCode();
			} else {
				code = info.versionCode;
			}
		}
		
		return code;
	}
	
	public static String getVersionName(Context context) {
		
		// Returned as an empty string when the context is null or the package is not found.
		String name = "";
		
		try {
			if (context != null) {
				
				PackageManager pm = context.getPackageManager();
				String pn = context.getPackageName();
				PackageInfo info = pm.getPackageInfo(pn, 0);
				
				name = info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {}
		
		return name;
	}
	
	// Jelly Bean(4.1) (API 16, Android OS Version 4.1)
	public static boolean isJellyBean() {
		// Each is* check is a minimum-level test: it is true on the named release and on every
		// later one.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
	// Jelly Bean MR2(4.3) (API 18, Android OS Version 4.3)
	public static boolean isJellyBeanMr2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
	
	// Lollipop(5.0) (API 21, Android OS Version 5.0)
	public static boolean isLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	// Marshmallow(6.0) (API 23, Android OS Version 6.0)
	public static boolean isMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	// Nougat(7.0) (API 24, Android OS Version 7.0)
	public static boolean isNougat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}
	
	// Oreo(8.0) (API 26, Android OS Version 8.0)
	public static boolean isOreo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}
	
	// Pie(9.0) (API 28, Android OS Version 9)
	public static boolean isPie() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
	}
	
	/**
	 * Each call starts a new thread and returns at once; repeated calls run checks in parallel.
	 */
	public static void startUpdateCheck(Context context) {
		new UpdateChecker(context).start();
	}

}
