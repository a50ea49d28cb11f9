/*
 * Builds app-store links for a package name: CreateMarketUrl hands the name to whichever
 * MarketUrlGen it is given, and each nested generator prefixes it with its own fixed store
 * address.
 */
package com.sp.spsdk;

public class SPMarketUrl {
	public interface MarketUrlGen {
		public String getUrl(String packageName);
	}
	
	public static String CreateMarketUrl(MarketUrlGen _gen, String packageName)
	{
		return _gen.getUrl(packageName);
	}
	
	
	public static class MarketUrlGenGooglePlay implements MarketUrlGen {
		public String getUrl(String packageName) {
			return "market://details?id=" + packageName;
		};
	};
	
	
	public static class MarketUrlGenAmazon implements MarketUrlGen {
		public String getUrl(String packageName) {
			return "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
		};
	}
}
