/*
 * Singleton that builds payment channels by reflection from config entries, forwards Android
 * lifecycle events and product requests to every registered channel, and sends purchases to one
 * selected channel. Channels report back through the SPPaymentListener callbacks, which post each
 * outcome to the GL thread for native code. createChannelsFromConfig must run first, since it
 * stores the Activity used by later channels and by the no-channel dialog.
 */
package com.sp.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jaldetra.ad.AdControllerIapListener;
import com.sp.spsdk.SPSDK;
import com.sp.thirdparty.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SPPaymentChannelManager implements	SPPaymentListener, AdControllerIapListener {

	
	private SPPaymentChannel m_selected_channel = null;
	private Activity m_context;
	private Boolean  m_enable = false;
	private List<SPPaymentChannel> m_channels;
	private static SPPaymentChannelManager s_instance = null;
	private static String TAG = "zenpaymentchannelmanager";

	/**
	 * Creates the instance lazily on first call; after onDestory clears it, the next call returns
	 * a new manager with no channels and purchases disabled.
	 */
	public static SPPaymentChannelManager getInstance() {

		if (s_instance == null) {
			s_instance = new SPPaymentChannelManager();
		}
		return s_instance;
	}

	private SPPaymentChannelManager() {

		m_channels = new ArrayList<SPPaymentChannel>();
		m_enable = false;

	}

	/**
	 * Each entry's class is built with its no-arg constructor, initialised with this manager as
	 * listener and registered; an entry that fails is skipped with a stack trace. A selected entry
	 * beats any default and the last selected wins; the last default is applied after the loop
	 * only if no channel is selected by then, so {A default, B selected} selects B.
	 */
	public void createChannelsFromConfig(SPPaymentChannelManagerConfig config) {

		m_context = config.context;

		SPPaymentChannel default_channel = null;
		for (SPPaymentChannelConfig channel_config : config.channel_configs) {

			try {
				SPPaymentChannel channel = (SPPaymentChannel) Class.forName(channel_config.channel_class_name).newInstance();

				channel.init(channel_config, m_context, this);
				registerNewPaymentChannel(channel);

				if (channel_config.selected == true) {
					m_selected_channel = channel;
				} else if (channel_config.is_default == true) {
					default_channel = channel;
				}
			} catch (Exception e) {
				if (e != null)
					e.printStackTrace();
			}

		}

		if (this.m_selected_channel == null) {
			this.m_selected_channel = default_channel;
		}
		// Purchases stay refused until this is true, even with a channel selected.
		setEnable( config.enable );
	}

	/**
	 * Adds one channel after setup, using the Activity stored by createChannelsFromConfig. Unlike
	 * the batch path, a default entry is taken at once, but only when no channel is selected yet.
	 */
	public void addChannelFromConfig(SPPaymentChannelConfig config) {
		try {
			SPPaymentChannel channel = (SPPaymentChannel) Class.forName(config.channel_class_name).newInstance();
			channel.init(config, m_context, this);

			registerNewPaymentChannel(channel);

			if (config.selected == true) {
				m_selected_channel = channel;
			} else if (config.is_default == true && m_selected_channel==null ) {
				m_selected_channel = channel;
			}

		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
	}

	public void registerNewPaymentChannel(SPPaymentChannel channel) {
		this.m_channels.add(channel);
	}

	public boolean CanPurchase(){
		return m_enable;
	}
	public void setEnable( Boolean enable )
	{
		m_enable = enable;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		Iterator itr = m_channels.iterator();
		while (itr.hasNext()) {
			SPPaymentChannel channel = (SPPaymentChannel) itr.next();
			channel.onCreate(savedInstanceState);
		}
	}

	public void onStart() {
		Iterator itr = m_channels.iterator();
		while (itr.hasNext()) {
			SPPaymentChannel channel = (SPPaymentChannel) itr.next();
			channel.onStart();
		}
	}

	public void onStop() {

		Iterator itr = m_channels.iterator();
		while (itr.hasNext()) {
			SPPaymentChannel channel = (SPPaymentChannel) itr.next();
			channel.onStop();
		}
	}

	public void onPause() {
		Iterator itr = m_channels.iterator();
		while (itr.hasNext()) {
			SPPaymentChannel channel = (SPPaymentChannel) itr.next();
			channel.onPause();
		}

	}

	public void onResume() {
		Iterator itr = m_channels.iterator();
		while (itr.hasNext()) {
			SPPaymentChannel channel = (SPPaymentChannel) itr.next();
			channel.onResume();
		}
	}

	/**
	 * Stops at the first channel that claims the result, so channels registered later never see
	 * it; returns false when none does.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Iterator itr = m_channels.iterator();
		while (itr.hasNext()) {
			SPPaymentChannel channel = (SPPaymentChannel) itr.next();
			if (channel.onActivityResult(requestCode, resultCode, data) == true)
				return true;
		}

		return false;
	}

	public void onNewIntent(Intent intent) {
		Iterator itr = m_channels.iterator();
		while (itr.hasNext()) {
			SPPaymentChannel channel = (SPPaymentChannel) itr.next();
			channel.onNewIntent(intent);
		}
	}

	public void onDestory() {

		Iterator itr = m_channels.iterator();
		while (itr.hasNext()) {
			SPPaymentChannel channel = (SPPaymentChannel) itr.next();
			channel.onDestroy();
		}

		// Drops the singleton so getInstance builds a fresh one; this object keeps its channel
		// list.
		this.s_instance = null;
	}

	public void requestProducts(String[] sku) {
		Iterator itr = m_channels.iterator();
		while (itr.hasNext()) {
			SPPaymentChannel channel = (SPPaymentChannel) itr.next();
			channel.requestProducts(sku);
		}
	}

	public void purchase(String strSku) {
	
		// Disabled payment is reported as result 1 (error) through onPurchaseFinished, so native
		// code still hears of it.
		if( CanPurchase()==false )
		{
			onPurchaseFinished(1, null, "payment is not enabled" );
			return;
		}
		if (m_selected_channel == null) {
			Log.e(TAG, "Cannot find suitable payment channel");

			// Showing the dialog needs the stored Activity; whether it shows or throws, the
			// finally block still reports result 2 (cancelled).
			try {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder( m_context );
				String strMsg = m_context.getString(R.string.error_iap);

				dlgAlert.setMessage	 ( strMsg );
				dlgAlert.setTitle	 ( m_context.getString(R.string.error_title) );
				dlgAlert.setPositiveButton( m_context.getString(R.string.error_button), null );
				dlgAlert.setCancelable( true );
				dlgAlert.create().show();
	                
			}
			catch( Exception e )
			{
				Log.e( TAG, e.getMessage() );
			}
			finally
			{
				// report the purchase as cancelled
				onPurchaseFinished( 2, null, "no payment channel" );
			}
			return;
		}

		// The channel got this manager as its listener in init, so it can report its outcome
		// through the callbacks below.
		m_selected_channel.purchase(strSku);
		Log.i(TAG, "Buy using " + m_selected_channel.getPaymentChannelName());
	}

	public List getOwnedProducts() {
		return (m_selected_channel == null) ? null : m_selected_channel.getOwnedProducts();
	}

	@Override
	public void onInAppPurchaseSuccess( String orderId, String product_id, String token ) {

		// Passed only to the selected channel; ignored when none is selected.
		if (m_selected_channel != null)
			m_selected_channel.iapAdSuccess(orderId, product_id, token );
	}

	/**
	 * Implemented in native code; the callbacks below call these only from Runnables posted with
	 * SPSDK.AsyncRunOnGLThread.
	 */
	protected static native void NativeOnReceivedProducts(Map<String, SPPaymentSkuData> sku_data);

	protected static native void NativeDidFailedTransaction(SPPaymentPurchaseData iap_data, int error_code );

	protected static native void NativeCancelledTransaction(SPPaymentPurchaseData iap_data);

	protected static native void NativeDidCompleteTransactionLocally(SPPaymentPurchaseData iap_data);

	protected static native void NativeDidCompleteTransactionAndVerifySucceed(SPPaymentPurchaseData iap_data);

	@Override
	public void onPurchaseFinished( final int result, final SPPaymentPurchaseData purchase_data, String error_msg) {

		// The native call runs later on the GL thread; results other than 0, 1 and 2 are dropped,
		// error_msg is not passed on, and the failure case passes result, always 1 there, as the
		// error code.
		SPSDK.AsyncRunOnGLThread(new Runnable() {
			@Override
			public void run() {

				// 0: success, 1: error, 2: cancelled
				switch (result) {
				case 0:
					NativeDidCompleteTransactionLocally( purchase_data );
					break;
				case 1:
					NativeDidFailedTransaction( purchase_data, result );
					break;
				case 2:
					NativeCancelledTransaction( purchase_data );
					break;
				}
			}
		});
	}

	@Override
	public void onVerifyFinished( final int result, final SPPaymentPurchaseData purchase_data, String error_msg) {
		SPSDK.AsyncRunOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Only 0 counts as verified; any other result becomes a failed transaction with
				// that value as error code.
				if (result == 0) {
					NativeDidCompleteTransactionAndVerifySucceed( purchase_data );
				} else {
					NativeDidFailedTransaction( purchase_data, result );
				}
			}
		});
	}

	@Override
	public void onReceiveProducts(final int result, final Map <String, SPPaymentSkuData> sku_data, String error_msg ) {

		
		SPSDK.AsyncRunOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Forwards sku_data whatever result says; result and error_msg never reach native
				// code.
				NativeOnReceivedProducts( sku_data );
			}
		});
	}

	
}
