package com.sp.ad;

/**
 * One load at a time in priority order, stopping once every item has answered in this round. A
 * display, or a failed display, that finds the round answered starts a new one.
 */
class AdmobCacheSyncUntilAllDoneStrategy extends AdmobCacheStrategy {
    private boolean m_loading = false;

    private final AdMobInterstitialViewManager.DataItemVisitor m_firstUnansweredLoader = new AdMobInterstitialViewManager.DataItemVisitor() {
        @Override
        public void visitDataItem(AdmobInterstitialViewItem item) {
            if (!m_loading && !item.getCallbackCalled()) {
                m_loading = true;
                m_loader.visitDataItem(item);
            }
        }
    };

    AdmobCacheSyncUntilAllDoneStrategy(AdMobInterstitialViewManager manager) {
        super(manager);
    }

    @Override
    public void cache() {
        m_manager.visitData(m_firstUnansweredLoader);
    }

    @Override
    public void onAdFailedToDisplay(boolean bAllItemsCallbackCalled) {
        if (bAllItemsCallbackCalled) {
            cache();
        }
    }

    @Override
    public void onAdDisplayed(String admobUnitId, boolean bAllItemsCached, boolean bAllItemsCallbackCalled) {
        if (bAllItemsCallbackCalled) {
            cache();
        }
    }

    @Override
    public void onCacheSucceeded(String admobUnitId, boolean bAllItemsCached) {
        m_loading = false;
        cache();
    }

    @Override
    public void onCacheFailed(String admobUnitId) {
        m_loading = false;
        cache();
    }
}
