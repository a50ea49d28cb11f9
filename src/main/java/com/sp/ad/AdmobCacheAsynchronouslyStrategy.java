package com.sp.ad;

/**
 * Every uncached item loads at once; an item that fails to load or is displayed loads again by
 * itself.
 */
class AdmobCacheAsynchronouslyStrategy extends AdmobCacheStrategy {

    AdmobCacheAsynchronouslyStrategy(AdMobInterstitialViewManager manager) {
        super(manager);
    }

    @Override
    public void cache() {
        m_manager.visitUncachedData(m_loader);
    }

    @Override
    public void onAdDisplayed(String admobUnitId, boolean bAllItemsCached, boolean bAllItemsCallbackCalled) {
        m_manager.visitDataItem(admobUnitId, m_loader);
    }

    @Override
    public void onCacheFailed(String admobUnitId) {
        m_manager.visitDataItem(admobUnitId, m_loader);
    }
}
