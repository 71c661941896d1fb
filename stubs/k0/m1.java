package k0;

import android.graphics.Insets;
import android.view.WindowInsets;

import b0.c_2;

/** Stand-in for the release build's shrunk WindowInsetsCompat: wraps the framework WindowInsets. */
public class m1 {
    public final Impl a;

    public m1(WindowInsets insets) {
        a = new Impl(insets);
    }

    public static class Impl {
        final WindowInsets insets;

        Impl(WindowInsets insets) {
            this.insets = insets;
        }

        /** The insets of the given WindowInsets.Type mask. */
        public c_2 f(int typeMask) {
            Insets i = insets.getInsets(typeMask);
            return new c_2(i.left, i.top, i.right, i.bottom);
        }
    }
}
