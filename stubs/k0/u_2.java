package k0;

import android.view.View;

/** Stand-in for the release build's shrunk OnApplyWindowInsetsListener. */
public interface u_2 {
    m1 a(View view, m1 insets);
}
