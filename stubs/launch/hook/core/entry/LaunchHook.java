// Stand-in for the outside launch hook that MainActivity attaches when it starts. No registry serves
// the real one; this does nothing, and none of the app's jobs rests on it.
package launch.hook.core.entry;

import android.app.Activity;

public class LaunchHook {
    public static void attach(Activity activity) {
    }
}
