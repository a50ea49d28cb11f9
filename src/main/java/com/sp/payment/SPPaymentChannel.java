/*
 * Contract each payment channel implements so SPPaymentChannelManager can build it by class name,
 * pass it its config, context and listener through init, forward activity lifecycle events and
 * product requests to it, and route purchases to the selected one.
 */
package com.sp.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public interface SPPaymentChannel{

	final static String TAG="zenpaymentchannel";
	SPPaymentChannelConfig getConfig();
	String getPaymentChannelName();
	void init( SPPaymentChannelConfig config, Activity context, SPPaymentListener listener );
	
	void onCreate(Bundle savedInstanceState);
	void	onStart();
    void	onStop();
    void	onDestroy();
    void	onPause();
    void	onResume();
    boolean	onActivityResult(int requestCode, int resultCode, Intent data);
    void	onNewIntent(Intent intent);

    List	getOwnedProducts ();

    void	iapAdSuccess(String orderId, String product_id, String token);
    void	purchase (String strSku);
    
    void	requestProducts (String[] sku);
}
