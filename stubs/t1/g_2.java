package t1;

import android.view.Window;

/** Stand-in for the release build's shrunk WindowCompat. */
public class g_2 {
    /** Whether the window's decor fits the system windows; false draws the content edge to edge. */
    public static void t(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
