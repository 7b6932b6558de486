/*
 * Forwards each received broadcast intent, unchanged, first to the Branch install listener and
 * then to the Localytics referral receiver.
 */
package com.jalneto.cbeebies.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.localytics.android.ReferralReceiver;

import io.branch.referral.InstallListener;

public class CBeebiesReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new InstallListener().onReceive(context, intent);
        new ReferralReceiver().onReceive(context, intent);
    }
}
