package link;

import transport.TransportType;

/**
 * Address of a headset on one bus, with the largest chunk the bus takes in one write.
 */
public abstract class LinkAddress {
    public final String address;
    public final TransportType linkType;
    public final TransportType type;
    public int packetSize;
    public String relatedAddress;

    protected LinkAddress(String address, TransportType linkType, int packetSize) {
        this.address = address;
        this.linkType = linkType;
        this.type = linkType;
        this.packetSize = packetSize;
    }
}
