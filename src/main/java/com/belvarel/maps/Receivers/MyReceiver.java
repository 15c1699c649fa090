/*
 * Answers any broadcast by starting a fixed activity in another package, ignoring the broadcast's
 * contents.
 */
package com.belvarel.maps.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent broadcast) {
        Intent intent = new Intent();
        intent.setClassName("top.fifty.ntappscat", "top.fifty.ntappscat.Activities.LoadingScreenActivity");
        // NEW_TASK is required because the receiver's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
