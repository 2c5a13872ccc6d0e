package fota;

import static org.junit.Assert.assertEquals;

import com.lorvevel.sdk.api.utils.FotaStatus;

import model.BatteryStatus;
import model.ErrorCode;

import org.junit.Test;

/**
 * The update layers report a stop as an error whose ordinal the controls turn into
 * FotaStatus.getEnum(ordinal): the AB1568 managers with FotaError, the AB1562 steps with
 * BatteryStatus, the AB155x commands with ErrorCode. Each must come out as the status of the same meaning, and user cancel and low
 * battery at the ordinals the app's progress listener reads.
 */
public class FotaErrorTest {

    @Test
    public void everyErrorMapsToTheStatusOfTheSameName() {
        for (FotaError error : FotaError.values()) {
            String expected = error == FotaError.SUCCEED ? "STATUS_SUCCEED" : error.name();
            assertEquals(expected, FotaStatus.getEnum(error.ordinal()).name());
        }
        assertEquals(9, FotaError.USER_CANCELED.ordinal());
        assertEquals(5, FotaError.BATTERY_LOW.ordinal());
    }

    @Test
    public void stepFailuresMapToTheirStatus() {
        assertEquals(FotaStatus.BATTERY_LOW, FotaStatus.getEnum(BatteryStatus.BATTERY_LOW.ordinal()));
        assertEquals(FotaStatus.INTERRUPTED, FotaStatus.getEnum(BatteryStatus.INTERRUPTED.ordinal()));
        assertEquals(FotaStatus.EXCEPTION, FotaStatus.getEnum(BatteryStatus.EXCEPTION.ordinal()));
        assertEquals(FotaStatus.CMD_RETRY_FAIL, FotaStatus.getEnum(BatteryStatus.CMD_RETRY_FAIL.ordinal()));
        assertEquals(FotaStatus.Device_Cancelled_FOTA_FAIL,
                FotaStatus.getEnum(BatteryStatus.DEVICE_CANCELLED_FOTA_FAIL.ordinal()));
        assertEquals(FotaStatus.PARTNER_NOT_EXISTING, FotaStatus.getEnum(BatteryStatus.PARTNER_NOT_FOUND.ordinal()));
        assertEquals(FotaStatus.FILE_SIZE_MISMATCH, FotaStatus.getEnum(BatteryStatus.FILESYSTEM_SIZE_FAIL.ordinal()));
        assertEquals(FotaStatus.USER_CANCELED, FotaStatus.getEnum(ErrorCode.USER_CANCELLED.ordinal()));
        assertEquals(FotaStatus.RHO_FAIL, FotaStatus.getEnum(ErrorCode.RHO_FAIL.ordinal()));
        assertEquals(FotaStatus.CONNECTION_ERROR, FotaStatus.getEnum(ErrorCode.CONNECTION_ERROR.ordinal()));
        assertEquals(FotaStatus.FILE_SIZE_MISMATCH, FotaStatus.getEnum(ErrorCode.FOTA_BIN_FILE_SIZE_TOO_LARGE.ordinal()));
    }
}
