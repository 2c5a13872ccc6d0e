package connection;

/**
 * The result of connecting a Play services client: a its status code (0 success).
 */
public final class ConnectParam {
    public final int a;

    public ConnectParam(int statusCode) {
        this.a = statusCode;
    }

    @Override
    public String toString() {
        return "ConnectParam{statusCode=" + a + "}";
    }
}
