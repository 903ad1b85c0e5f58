/*
 * Shows short or long toasts through the application context. The Activity overloads post the
 * toast with runOnUiThread, so any thread may call them. The Context overloads build and show the
 * toast on the calling thread, so they belong on the main thread. The int overloads resolve a
 * string resource id first.
 */
package com.tordalio.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastManger {

	public static void showToastInUiThread (final Activity activity, final String msg) {
		// runOnUiThread runs the toast at once when already on the UI thread and otherwise queues
		// it, which lets network callbacks call this directly.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	public static void showToastInUiThread (final Activity activity, final int stringId) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(stringId), Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	public static void showToastOfDefault(Context context, String msg) {
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToastOfDefault(Context context, int msg) {
		// The int is taken as a string resource id, so passing a plain number that is not a
		// resource fails at lookup.
		Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(msg), Toast.LENGTH_SHORT).show();
	}
	
	public static void showLongToastOfDefault(Context context, int msg) {
		// Same as the int overload of showToastOfDefault but with the long duration.
		Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(msg), Toast.LENGTH_LONG).show();
	}
}
