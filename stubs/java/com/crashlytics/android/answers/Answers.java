// Stand-in for the Answers kit of the Fabric SDK: analytics are not sent anywhere.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
