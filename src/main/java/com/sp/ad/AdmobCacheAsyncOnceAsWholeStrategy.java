package com.sp.ad;

/**
 * All uncached items load at once, and a new round starts only when the whole round has
 * answered: on a load request, a display or a failed display.
 */
class AdmobCacheAsyncOnceAsWholeStrategy extends AdmobCacheStrategy {
    private int m_pendingLoads = 0;

    private final AdMobInterstitialViewManager.DataItemVisitor m_roundLoader = new AdMobInterstitialViewManager.DataItemVisitor() {
        @Override
        public void visitDataItem(AdmobInterstitialViewItem item) {
            ++m_pendingLoads;
            m_loader.visitDataItem(item);
        }
    };

    AdmobCacheAsyncOnceAsWholeStrategy(AdMobInterstitialViewManager manager) {
        super(manager);
    }

    @Override
    public void cache() {
        if (m_pendingLoads == 0) {
            m_manager.visitUncachedData(m_roundLoader);
        }
    }

    @Override
    public void onAdFailedToDisplay(boolean bAllItemsCallbackCalled) {
        cache();
    }

    @Override
    public void onAdDisplayed(String admobUnitId, boolean bAllItemsCached, boolean bAllItemsCallbackCalled) {
        cache();
    }

    @Override
    public void onCacheSucceeded(String admobUnitId, boolean bAllItemsCached) {
        --m_pendingLoads;
    }

    @Override
    public void onCacheFailed(String admobUnitId) {
        --m_pendingLoads;
    }
}
