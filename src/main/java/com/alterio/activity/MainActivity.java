/*
 * Hides the title bar, then lets the base activity do its setup. Names the SDK class the base
 * activity should use, and passes each lifecycle callback to GDSDK after the superclass has
 * handled it. A back press goes to GDSDK first.
 */
package com.alterio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.alterio.common.activity.BaseActivity;
import com.alterio.common.inface.SDKInterface;
import com.alterio.sdk.SDKInterfaceImpl;
import com.gd.sdk.GDSDK;

public class MainActivity extends BaseActivity {
	String TAG = "Unity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs ahead of
		// super.onCreate, where the base class may set content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public Class<? extends SDKInterface> getSDKInterface() {
		return SDKInterfaceImpl.class;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GDSDK.onStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GDSDK.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		GDSDK.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GDSDK.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GDSDK.onDestroy(this);
	}
	
	@Override
	public void onBackPressed() {
		 // When GDSDK consumes the back press, nothing else happens. Otherwise the default back
		 // handling runs.
		 if (GDSDK.onBackPressed()) {
			 
		 } else {
			 super.onBackPressed();
		 }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
