package response;

/**
 * One triple of values of an ADV reply list.
 */
public class TripleInfo {
    public int first;
    public int second;
    public int third;
}
