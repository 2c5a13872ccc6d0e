package app.lorvevel.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * SdkManager routes a request by its type's ordinal (0-4 the EQ control, 30-32 and 41 the chip
 * info control, a listed set rejected, the rest the device control), and the device control's
 * result runnable reports a read or a change by ordinal: the types must sit where those readers
 * look for them.
 */
public class FlowTypeTest {
    private static final Set<Integer> REJECTED = new HashSet<>();

    static {
        for (int i = 83; i <= 125; i++) {
            REJECTED.add(i);
        }
        for (int i = 145; i <= 171; i++) {
            REJECTED.add(i);
        }
        REJECTED.addAll(Arrays.asList(142, 143, 176, 177));
    }

    @Test
    public void routedTypesSitAtTheOrdinalsTheirReadersUse() {
        Set<FlowType> eq = new HashSet<>();
        for (FlowType type : FlowType.values()) {
            if (type.ordinal() <= 4) {
                eq.add(type);
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(FlowType.GET_ALL_EQ_SETTINGS, FlowType.GET_RUNNING_EQ_SETTINGS,
                FlowType.SET_EQ_SETTINGS, FlowType.REPLACE_EQ_SETTINGS, FlowType.RESET_EQ_SETTINGS)), eq);
        assertEquals(30, FlowType.GET_CHIP_NAME.ordinal());
        assertEquals(31, FlowType.GET_DEVICE_TYPE.ordinal());
        assertEquals(32, FlowType.GET_NVDM_VERSION.ordinal());
        assertEquals(41, FlowType.GET_DEVICE_ROLE.ordinal());
        // Read results of the device control (StateUpdateTask, AB155xDeviceControl).
        assertEquals(5, FlowType.GET_DEVICE_INFO.ordinal());
        assertEquals(25, FlowType.GET_TWS_CONNECT_STATUS.ordinal());
        assertEquals(29, FlowType.GET_BATTERY_INFO.ordinal());
        assertEquals(37, FlowType.SEND_CUSTOM_CMD.ordinal());
        for (FlowType type : FlowType.values()) {
            if (!type.name().startsWith("UNHANDLED_")) {
                assertFalse(type + " would be rejected", REJECTED.contains(type.ordinal()));
            }
        }
    }
}
