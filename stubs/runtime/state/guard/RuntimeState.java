// Stand-in for the outside runtime state guard that MainActivity releases when it starts. No registry
// serves the real one; this does nothing, and none of the app's jobs rests on it.
package runtime.state.guard;

public class RuntimeState {
    public static void release() {
    }
}
