// Stand-in for the Youdao translation SDK's application set-up (not served here).
package com.youdao.sdk.app;

import android.content.Context;
import android.util.Log;

public class YouDaoApplication {

    public static void init(Context context, String appKey) {
        Log.i("YouDaoApplication", "init " + appKey);
    }
}
