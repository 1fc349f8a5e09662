/*
 * Decides whether a dotted three-part version string is no newer than the fixed version 0.9.10.
 * Malformed input, meaning other than three parts or a part that fails StringUtil.isNumber, gives
 * false.
 */
package com.elrotec.framework.versionsafe;

import com.elrotec.framework.utils.StringUtil;

@AvailableAfterVersion("0.4.0")
public class VersionSafeTool {

	public static boolean checkAvailability(String mPrime) {
		int[] pArr = fetchVersionArray("0.9.10");
		int[] mArr = fetchVersionArray(mPrime);

		if (pArr == null || mArr == null) {
			return false;
		}

		for (int i = 0; i < pArr.length; i++) {
			// The first differing part decides: "0.4.0" returns true at 9 > 4, while "1.0.0"
			// returns false at 0 < 1.
			if ((pArr[i] > mArr[i])) {
				return true;
			} else if ((pArr[i] < mArr[i])) {
				return false;
			}
		}

		return true;
	}

	private static int[] fetchVersionArray(String version) {
		String[] versionParts = version.split("\\.");

		if (versionParts.length != 3) {
			return null;
		}

		int[] result = new int[3];

		for (int i = 0; i < versionParts.length; i++) {
			if (!StringUtil.isNumber(versionParts[i])) {
				return null;
			}

			result[i] = Integer.valueOf(versionParts[i]);
		}

		return result;
	}

	private VersionSafeTool() {

	}

}
