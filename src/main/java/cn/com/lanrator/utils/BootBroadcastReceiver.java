/*
 * On each broadcast it is given, starts DemoIntentService and then launches the app's entry
 * activity, so push handling and the UI both come up.
 */
package cn.com.lanrator.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 开机启动广播接收
 *
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentPush = new Intent(context, DemoIntentService.class);
        context.startService(intentPush);
        
        //开机启动app,下面是启动Activity
		PackageManager packageManager = context.getPackageManager();
		// getLaunchIntentForPackage returns null when no installed package with that name has a
		// launcher activity.
		Intent intentStart = packageManager
				.getLaunchIntentForPackage("com.gallelor.android.ActiveMeeting7");
		context.startActivity(intentStart);
    }
}
