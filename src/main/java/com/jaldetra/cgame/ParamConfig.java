/*
 * Holds the supported and preferred in-app purchase platforms and a MarketUrlGen that turns a
 * package name into a store link, with Google Play and Amazon variants.
 */
package com.jaldetra.cgame;

public class ParamConfig {
	
	public interface MarketUrlGen{
		public String getUrl(String packageName);
	}
	
	public String [] SUPPORT_IAPS;
    public String PREFER_IAP;
    
    public MarketUrlGen marketUrl;
	
	public static class MarketUrlGenGooglePlay implements MarketUrlGen{
		public String getUrl(String packageName) {
			return "market://details?id=" + packageName;
		}
	}
	
	public static class MarketUrlGenAmazon implements MarketUrlGen {
		public String getUrl(String packageName) {
			return  "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
		}
	}

}
