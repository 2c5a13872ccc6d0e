package d8;

/**
 * ADV/TWS information of a device as the per-device store merges it: the ids of both sides and
 * the values a device reports, where a negative number or null means not reported.
 */
public class c_2 {
    public int d = -1;
    public int e = -1;
    public int f = -1;
    public int leftId = -1;
    public int rightId = -1;
    public int p = -1;
    public int s = -1;
    public int t = -1;
    public boolean m;
    public boolean o;
    public boolean q;
    public Object r;
    public Object u;
    public Object v;
}
