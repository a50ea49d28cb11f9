package com.sp.spsdk;

public class SPMarketUrl {
	public interface MarketUrlGen {
		public String getUrl(String packgeAndroid);
	}
	
	public static String CreateMarketUrl(MarketUrlGen _gen, String idInPackgeAndroid)
	{
		return _gen.getUrl(idInPackgeAndroid);
	}
	
	
	public static class MarketUrlGenGooglePlay implements MarketUrlGen {
		public String getUrl(String packgeAndroid) {
			return "market://details?id=" + packgeAndroid;
		};
	};
	
	
	public static class MarketUrlGenAmazon implements MarketUrlGen {
		public String getUrl(String packgeAndroid) {
			return "http://www.amazon.com/gp/mas/dl/android?p=" + packgeAndroid;
		};
	}
}
