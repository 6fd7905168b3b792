// Stand-in for the GD SDK's toast helper (the SDK is not rebuilt here): a plain Android toast.
package com.gd.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class GDToast {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
