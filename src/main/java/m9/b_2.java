package m9;

/**
 * An error of a headset manager: its code and message.
 */
public class b_2 {
    public final int a;
    public final String b;

    public b_2(int a, String b) {
        this.a = a;
        this.b = b;
    }
}
