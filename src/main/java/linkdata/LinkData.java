package linkdata;

/**
 * Link data of a device, handed on as it came.
 */
public class LinkData {
}
