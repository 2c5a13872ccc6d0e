package bond;

/**
 * Bond profile information of a device, handed on as it came.
 */
public class BondProfileInfo {
}
