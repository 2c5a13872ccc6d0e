package fota.stage;

import java.util.Objects;

/**
 * Map key of a compared block: its hex address and the role that owns it.
 */
public final class BlockKey {
    public String address;
    public String role;

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BlockKey)) {
            return false;
        }
        BlockKey key = (BlockKey) other;
        return Objects.equals(address, key.address) && Objects.equals(role, key.role);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, role);
    }
}
