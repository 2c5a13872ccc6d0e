package response;

/**
 * One pair of values of an ADV reply list.
 */
public class PairInfo {
    public int first;
    public int second;
}
