/*
 * A package's version code and version name, both held as strings.
 */
package com.sp.spsdk;

public class SPPackageInfo {
	public String VersionCode;
	public String VersionName;
}
