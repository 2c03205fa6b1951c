// Stand-in for the outside analytics library: records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void a(Context context, String event) {
    }
}
