/*
 * Pairs a controller and its fixed priority with two mutable flags, cached and callback-called,
 * both false at construction. The manager reads and changes these flags through the delegating
 * methods.
 */
package com.sp.ad;

import com.jaldetra.ad.AdmobInterstitialViewController;

class AdmobInterstitialViewItem {
    /**
     * Controller and priority have no setters, so an item's position in the manager's sorted list
     * stays valid after insertion.
     */
    private final AdmobInterstitialViewItemData m_data;
    /**
     * Replaced by a fresh state object in the constructor; only the set and unset methods change
     * it afterwards.
     */
    private AdmobInterstitialViewItemState m_state = null;

    public AdmobInterstitialViewItem(
        AdmobInterstitialViewController controller,
        int priority) {
        m_data = new AdmobInterstitialViewItemData(controller, priority);
        m_state = new AdmobInterstitialViewItemState();
    }

    public AdmobInterstitialViewController getController() {
        return m_data.getController();
    }

    public int getPriority() {
        return m_data.getPriority();
    }

    public void setCached() {
        m_state.setCached();
    }
    public void unsetCached() {
        m_state.unsetCached();
    }

    public boolean getCached() {
        return m_state.getCached();
    }

    public void setCallbackCalled() {
        m_state.setCallbackCalled();
    }
    public void unsetCallbackCalled() {
        m_state.unsetCallbackCalled();
    }

    public boolean getCallbackCalled() {
        return m_state.getCallbackCalled();
    }

    private class AdmobInterstitialViewItemData {
        private AdmobInterstitialViewController m_controller;
        private int m_priority;

        public AdmobInterstitialViewItemData(
            AdmobInterstitialViewController controller,
            int priority) {
            m_controller = controller;
            m_priority = priority;
        }

        public AdmobInterstitialViewController getController() {
            return m_controller;
        }

        public int getPriority() {
            return m_priority;
        }
    };
    
	/**
	 * Both flags start false and are changed only by the enclosing item's delegating methods.
	 */
	private class AdmobInterstitialViewItemState {
        private boolean m_cached = false;
        private boolean m_callbackCalled = false;

        public AdmobInterstitialViewItemState() {
        }

        public void setCached() {
        	m_cached = true;
        }
        public void unsetCached() {
        	m_cached = false;
        }
        public boolean getCached() {
        	return m_cached;
        }

        public void setCallbackCalled() {
        	m_callbackCalled = true;
        }
        public void unsetCallbackCalled() {
        	m_callbackCalled = false;
        }
        boolean getCallbackCalled() {
        	return m_callbackCalled;
        }
    };
};
