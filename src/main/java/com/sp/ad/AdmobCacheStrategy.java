package com.sp.ad;

/**
 * Decides which interstitials AdMobInterstitialViewManager loads, and when. The manager passes on
 * each event together with its aggregate state.
 */
abstract class AdmobCacheStrategy {
    protected final AdMobInterstitialViewManager m_manager;

    /**
     * Starts loading the visited item's interstitial.
     */
    protected final AdMobInterstitialViewManager.DataItemVisitor m_loader = new AdMobInterstitialViewManager.DataItemVisitor() {
        @Override
        public void visitDataItem(AdmobInterstitialViewItem item) {
            item.getController().loadAd();
        }
    };

    AdmobCacheStrategy(AdMobInterstitialViewManager manager) {
        m_manager = manager;
    }

    public abstract void cache();

    public void onAdFailedToDisplay(boolean bAllItemsCallbackCalled) {
    }

    public void onAdDisplayed(String admobUnitId, boolean bAllItemsCached, boolean bAllItemsCallbackCalled) {
    }

    public void onCacheSucceeded(String admobUnitId, boolean bAllItemsCached) {
    }

    public void onCacheFailed(String admobUnitId) {
    }
}
