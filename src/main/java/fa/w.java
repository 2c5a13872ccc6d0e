package fa;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration of a text client: its input type (g) and its autofill data (j, with the
 * unique id in b).
 */
public final class w {
    public final InputType g;
    public final Autofill j;

    public w(InputType g, Autofill j) {
        this.g = g;
        this.j = j;
    }

    public static w a(JSONObject json) throws JSONException, NoSuchFieldException {
        a0 kind = a0.a(json.getJSONObject("inputType").getString("name"));
        JSONObject autofill = json.optJSONObject("autofill");
        return new w(new InputType(kind), autofill != null ? new Autofill(autofill.getString("uniqueIdentifier")) : null);
    }

    /**
     * The input type of a client.
     */
    public static final class InputType {
        public final a0 a;

        public InputType(a0 a) {
            this.a = a;
        }
    }

    /**
     * The autofill data of a client: its unique id.
     */
    public static final class Autofill {
        public final Object b;

        public Autofill(Object b) {
            this.b = b;
        }
    }
}
