// Stand-in for the outside activity services that MainActivity sets up at the end of onCreate. No
// registry serves the real ones; these do nothing, and none of the app's jobs rests on them.
package cn.he;

import android.app.Activity;

public class ActivityServices {
    public static void init(Activity activity) {
    }

    public static void register(Activity activity) {
    }

    public static void start(Activity activity) {
    }
}
