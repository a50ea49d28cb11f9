package com.sp.ad;

/**
 * One load at a time in priority order: after each answer the next uncached item loads, until
 * every item is cached. A display when all were cached starts the chain again.
 */
class AdmobCacheSynchronouslyStrategy extends AdmobCacheStrategy {
    private boolean m_loading = false;

    private final AdMobInterstitialViewManager.DataItemVisitor m_firstLoader = new AdMobInterstitialViewManager.DataItemVisitor() {
        @Override
        public void visitDataItem(AdmobInterstitialViewItem item) {
            if (!m_loading) {
                m_loading = true;
                m_loader.visitDataItem(item);
            }
        }
    };

    AdmobCacheSynchronouslyStrategy(AdMobInterstitialViewManager manager) {
        super(manager);
    }

    @Override
    public void cache() {
        m_manager.visitUncachedData(m_firstLoader);
    }

    @Override
    public void onAdDisplayed(String admobUnitId, boolean bAllItemsCached, boolean bAllItemsCallbackCalled) {
        // Otherwise the chain is still running and reaches the displayed item by itself.
        if (bAllItemsCached) {
            cache();
        }
    }

    @Override
    public void onCacheSucceeded(String admobUnitId, boolean bAllItemsCached) {
        m_loading = false;
        if (!bAllItemsCached) {
            m_manager.visitNextUncachedDataItem(admobUnitId, m_firstLoader);
        }
    }

    @Override
    public void onCacheFailed(String admobUnitId) {
        // The failed item is uncached, so the walk ends at the latest on the item itself.
        m_loading = false;
        m_manager.visitNextUncachedDataItem(admobUnitId, m_firstLoader);
    }
}
