/*
 * Keeps interstitial ad controllers in a list ordered by priority, each with a cached flag and a
 * callback-called flag, and picks the first loaded controller for display. Cache, display and
 * failure events update these flags. They are then handed to the selected caching strategy object
 * along with aggregate results such as "all cached" or "all callbacks reported". The strategies
 * get this manager in their constructors and can walk its items through the visitor methods,
 * including wrap-around "next item" lookups. The async-once-as-whole strategy is selected until
 * setStrategy changes it.
 */
package com.sp.ad;

import android.util.Log;

import com.jaldetra.ad.AdmobInterstitialViewController;

import java.util.ArrayList;

public class AdMobInterstitialViewManager {
    private static final String TAG = "adchannel_admob";

    /**
     * Sorted by descending priority. Items with equal priority stay in insertion order, because a
     * new item goes after every existing item whose priority is greater than or equal to its own.
     */
    private ArrayList<AdmobInterstitialViewItem> m_data = new ArrayList<AdmobInterstitialViewItem>();
    private boolean m_hasAdShownWhenReady = false;
    private String m_adFlag;
    private AdmobCacheSynchronouslyStrategy m_syncStrategy; 
    private AdmobCacheAsynchronouslyStrategy m_asyncStrategy;
    private AdmobCacheSyncUntilAllDoneStrategy m_syncUntilAllDoneStrategy;
    private AdmobCacheAsyncOnceAsWholeStrategy m_asyncOnceAsWholeStrategy;
    private AdmobCacheStrategy m_strategy;

    public AdMobInterstitialViewManager(){
        m_syncStrategy = new AdmobCacheSynchronouslyStrategy(this);
        m_asyncStrategy = new AdmobCacheAsynchronouslyStrategy(this);
        m_syncUntilAllDoneStrategy = new AdmobCacheSyncUntilAllDoneStrategy(this);
        m_asyncOnceAsWholeStrategy = new AdmobCacheAsyncOnceAsWholeStrategy(this);
        m_strategy = m_asyncOnceAsWholeStrategy;
    }

    /**
     * Finds the slot with a linear scan. For example, with priorities [5, 3, 3], a new item of
     * priority 3 passes all three and lands at index 3, while one of priority 4 stops at index 1.
     */
    void insertItem(
        AdmobInterstitialViewController controller,
        int priority) {
        AdmobInterstitialViewItem item = new AdmobInterstitialViewItem(controller, priority);
        int index = 0;
        while (index < m_data.size() &&
            m_data.get(index).getPriority() >= item.getPriority()) {
            ++index;
        }
        m_data.add(index, item);
    }

    /**
     * Only a loaded controller is returned, the highest-priority one. When none is loaded,
     * including on an empty list, it also calls onAdFailedToDisplay, so every caller that gets
     * null has already triggered the strategy's failure handling.
     */
    public AdmobInterstitialViewController getController() {
        AdmobInterstitialViewController ret = null;
        for (int i = 0; i < m_data.size(); ++i) {
            if (m_data.get(i).getController().isLoaded()) {
                Log.d(TAG, "the controller with the priority (" + m_data.get(i).getPriority() + ") is chosen.");
                ret = m_data.get(i).getController();
                break;
            }
        }
        if (ret == null) {
            Log.d(TAG, "no appropriate controller is chosen.");
            onAdFailedToDisplay();
        }
        return ret;
    }

    /**
     * Marks a pending show-when-ready request; the channel sets it when no loaded controller was
     * available.
     */
    public void setHasAdShownWhenReady() {
        m_hasAdShownWhenReady = true;
    }

    public void unsetHasAdShownWhenReady() {
        m_hasAdShownWhenReady = false;
    }

    public boolean getHasAdShownWhenReady() {
        return m_hasAdShownWhenReady;
    }

    /**
     * One entry per item in priority order, 1 for loaded and 0 otherwise. An empty list gives an
     * empty array.
     */
    public int[] getUnitIdsLoaded() {
        int[] ret = new int[m_data.size()];
        for (int i = 0; i < m_data.size(); ++i) {
            ret[i] = (m_data.get(i).getController().isLoaded() ? 1 : 0);
        }
        return ret;
    }

    public void setAdFlag(String adFlag) {
        m_adFlag = adFlag;
    }

    public String getAdFlag() {
        return m_adFlag;
    }

    public enum ADMOB_CACHE_STRATEGY
    {
        ADMOB_CACHE_STRATEGY_SYNC,
        ADMOB_CACHE_STRATEGY_ASYNC,
        ADMOB_CACHE_STRATEGY_SYNC_UNTIL_ALL_DONE,
        ADMOB_CACHE_STRATEGY_ASYNC_ONCE_AS_WHOLE,
    }
    /**
     * An unknown value only logs and keeps the current strategy. A null argument throws
     * NullPointerException from the enum switch.
     */
    public void setStrategy(ADMOB_CACHE_STRATEGY strategy){
        switch (strategy) {
        case ADMOB_CACHE_STRATEGY_SYNC:
            m_strategy = m_syncStrategy;
            break;
        case ADMOB_CACHE_STRATEGY_ASYNC:
            m_strategy = m_asyncStrategy;
            break;
        case ADMOB_CACHE_STRATEGY_SYNC_UNTIL_ALL_DONE:
            m_strategy = m_syncUntilAllDoneStrategy;
            break;
        case ADMOB_CACHE_STRATEGY_ASYNC_ONCE_AS_WHOLE:
            m_strategy = m_asyncOnceAsWholeStrategy;
            break;
            default: Log.e(TAG, "incorrect strategy"); break;
        }
    }
    public void cache() {
        m_strategy.cache();
    }
    /**
     * Once every item has reported a cache result, the callback flags of uncached items are
     * cleared before the strategy is told (true), so the next round of reports starts fresh. An
     * empty list counts as all reported.
     */
    public void onAdFailedToDisplay() {
        if (allItemsCallbackCalled())
        {
            unsetAllItemsCallbackCalled();
            m_strategy.onAdFailedToDisplay(true);
        }
        else
        {
            m_strategy.onAdFailedToDisplay(false);
        }
    }
    /**
     * The all-cached snapshot must be taken before the displayed item's cached flag is cleared, so
     * the strategy sees the state as it was before display. Swapping these lines would report
     * false whenever the unit id matches an item.
     */
    public void onAdDisplayed(String admobUnitId) {
        boolean bAllItemsCached = allItemsCached();
        unsetItemCached(admobUnitId);
        boolean bAllItemsCallbackCalled = allItemsCallbackCalled();
        if (bAllItemsCallbackCalled)
        {
            unsetAllItemsCallbackCalled();
        }
        m_strategy.onAdDisplayed(admobUnitId, bAllItemsCached, bAllItemsCallbackCalled);
    }
    /**
     * Both flags are set before allItemsCached runs, so this item counts toward the result. An
     * unknown unit id changes no item.
     */
    public void onCacheSucceeded(String admobUnitId) {
        setItemCached(admobUnitId);
        setItemCallbackCalled(admobUnitId);
        boolean bAllItemsCached = allItemsCached();
        m_strategy.onCacheSucceeded(admobUnitId, bAllItemsCached);
    }
    /**
     * Only the callback flag is set; the item's cached flag keeps whatever value it had.
     */
    public void onCacheFailed(String admobUnitId) {
        setItemCallbackCalled(admobUnitId);
        m_strategy.onCacheFailed(admobUnitId);
    }

    public interface DataItemVisitor
    {
        void visitDataItem(AdmobInterstitialViewItem item);
    }
    /**
     * A null visitor does nothing; otherwise each item is visited in priority order.
     */
    public void visitData(DataItemVisitor dataItemVisitor) {
        if (dataItemVisitor != null) {
            for (AdmobInterstitialViewItem item : m_data) {
                dataItemVisitor.visitDataItem(item);
            }
        }
    }
    public void visitUncachedData(DataItemVisitor dataItemVisitor) {
        if (dataItemVisitor != null) {
            for (AdmobInterstitialViewItem item : m_data) {
                if (!item.getCached()) {
                    dataItemVisitor.visitDataItem(item);
                }
            }
        }
    }
    /**
     * Visits only the first item with a matching unit id. A null admobUnitId throws
     * NullPointerException on the first comparison when the list is not empty.
     */
    public void visitDataItem(String admobUnitId, DataItemVisitor dataItemVisitor) {
        if (dataItemVisitor != null) {
            for (AdmobInterstitialViewItem item : m_data) {
                if (admobUnitId.equals(item.getController().getAdmobUnitId())) {
                    dataItemVisitor.visitDataItem(item);
                    break;
                }
            }
        }
    }
    public void visitDataItem(int index, DataItemVisitor dataItemVisitor) {
        if (dataItemVisitor != null) {
            if (index >= 0 && index < m_data.size()) {
                dataItemVisitor.visitDataItem(m_data.get(index));
            } else {
                Log.e(TAG, "the index is incorrect, check it out.");
            }
        }
    }
    /**
     * Wraps to the start. With three items and a match at index 2, index 0 is visited; a single
     * item visits itself. An unmatched id visits nothing.
     */
    public void visitNextDataItem(String admobUnitId, DataItemVisitor dataItemVisitor) {
        if (dataItemVisitor != null) {
            for (int index = 0; index < m_data.size(); ++index) {
                AdmobInterstitialViewItem item = m_data.get(index);
                if (admobUnitId.equals(item.getController().getAdmobUnitId())) {
                    index = index + 1;
                    if (index == m_data.size()) {
                        index = 0;
                    }
                    AdmobInterstitialViewItem nextItem = m_data.get(index);
                    dataItemVisitor.visitDataItem(nextItem);
                    break;
                }
            }
        }
    }
    /**
     * With items A (cached), B (cached), C (uncached) and a call for C, the next item A is cached,
     * so the call recurses from A, then from B, and finally visits C. The walk can therefore end
     * on the starting item. Recursion depth is bounded by the list size, because the
     * allItemsCached check guarantees an uncached item exists.
     */
    public void visitNextUncachedDataItem(String admobUnitId, DataItemVisitor dataItemVisitor) {
        if (dataItemVisitor != null) {
            for (int index = 0; index < m_data.size(); ++index) {
                AdmobInterstitialViewItem item = m_data.get(index);
                if (admobUnitId.equals(item.getController().getAdmobUnitId())) {
                    index = index + 1;
                    if (index == m_data.size()) {
                        index = 0;
                    }
                    AdmobInterstitialViewItem nextItem = m_data.get(index);
                    if (!nextItem.getCached()) {
                        dataItemVisitor.visitDataItem(nextItem);
                    } else if (!allItemsCached()) {
                        String nextAdmobUnitId = nextItem.getController().getAdmobUnitId();
                        // Continues the walk from the cached neighbour, around the ring, until it
                        // reaches an uncached item. When every item is cached, nothing is visited.
                        visitNextUncachedDataItem(nextAdmobUnitId, dataItemVisitor);
                    }
                    break;
                }
            }
        }
    }

    private interface OperateItemBoolAttributeMethod
    {
        void method(AdmobInterstitialViewItem item);
    }
    private void setItemCached(String admobUnitId) {
        operateItemBoolAttribute(admobUnitId, new OperateItemBoolAttributeMethod(){
            @Override 
            public void method(AdmobInterstitialViewItem item){
                item.setCached();
            }
        });
    }
    private void unsetItemCached(String admobUnitId) {
        operateItemBoolAttribute(admobUnitId, new OperateItemBoolAttributeMethod(){
            @Override 
            public void method(AdmobInterstitialViewItem item){
                item.unsetCached();
            }
        });
    }
    /**
     * Returns true for an empty list.
     */
    private boolean allItemsCached() {
        return allItemsBoolAttributeSet(new GetItemBoolAttributeMethod(){
            @Override
            public boolean method(AdmobInterstitialViewItem item){
                return item.getCached();
            }
        });
    }

    private void setItemCallbackCalled(String admobUnitId) {
        operateItemBoolAttribute(admobUnitId, new OperateItemBoolAttributeMethod(){
            @Override 
            public void method(AdmobInterstitialViewItem item){
                item.setCallbackCalled();
            }
        });
    }
    /**
     * Cached items keep their callback flag set, so later allItemsCallbackCalled checks treat them
     * as already reported.
     */
    private void unsetAllItemsCallbackCalled() {
        for (AdmobInterstitialViewItem item : m_data) {
            if (!item.getCached()){
                item.unsetCallbackCalled();
            }
        }
    }

    private boolean allItemsCallbackCalled() {
        return allItemsBoolAttributeSet(new GetItemBoolAttributeMethod(){
            @Override
            public boolean method(AdmobInterstitialViewItem item){
                return item.getCallbackCalled();
            }
        });
    }
    private interface GetItemBoolAttributeMethod
    {
        boolean method(AdmobInterstitialViewItem item);
    }
    /**
     * Starts from true and stops at the first item that fails the test, so an empty list yields
     * true.
     */
    private boolean allItemsBoolAttributeSet(GetItemBoolAttributeMethod getItemBoolAttributeMethod) {
        if (getItemBoolAttributeMethod == null) {
            throw new NullPointerException();
        }
        boolean ret = true;
        for (AdmobInterstitialViewItem item : m_data) {
            if (!getItemBoolAttributeMethod.method(item)) {
                ret = false;
                break;
            }
        }
        return ret;
    }
    /**
     * Applies the operation only to the first matching item; a duplicate unit id later in the list
     * is never touched.
     */
    private void operateItemBoolAttribute(String admobUnitId, OperateItemBoolAttributeMethod operateItemBoolAttributeMethod) {
        if (operateItemBoolAttributeMethod != null) {
            for (AdmobInterstitialViewItem item : m_data) {
                if (admobUnitId.equals(item.getController().getAdmobUnitId())) {
                    operateItemBoolAttributeMethod.method(item);
                    break;
                }
            }
        }
    }
};
