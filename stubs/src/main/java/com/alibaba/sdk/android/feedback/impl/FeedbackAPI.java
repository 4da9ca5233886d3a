// Stand-in for Alibaba's feedback SDK com.alibaba.sdk.android.feedback.impl.FeedbackAPI (not served by any
// registry here). The feedback service is absent, so init registers nothing and no feedback screen opens.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

public class FeedbackAPI {

    public static void init(Application application, String appKey) {
    }

    public static void openFeedbackActivity() {
    }
}
