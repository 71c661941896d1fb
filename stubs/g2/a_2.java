package g2;

/** Stand-in for a class of the release build's shrunk libraries. */
public class a_2 {
    /** A call the shrinker left before each channel is made; it has no effect that shows. */
    public static void o() {
    }
}
