package fa;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editing state of a text client: its text and the selection and composing ranges.
 */
public final class z {
    public final String a;
    public final int b;
    public final int c;
    public final int d;
    public final int e;

    public z(String a, int b, int c, int d, int e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    public static z a(JSONObject json) throws JSONException {
        return new z(json.getString("text"), json.getInt("selectionBase"), json.getInt("selectionExtent"),
                json.optInt("composingBase", -1), json.optInt("composingExtent", -1));
    }
}
