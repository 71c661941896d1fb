package k0;

import android.view.View;

/** Stand-in for the release build's shrunk ViewCompat: the apply-insets listener only. */
public class i0_2 {
    public static void j(View view, u_2 listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.a(v, new m1(insets)).a.insets);
    }
}
