package fota;

import static org.junit.Assert.assertEquals;

import com.lorvevel.sdk.api.utils.FotaStatus;

import org.junit.Test;

/**
 * The controls publish a stopped update as FotaStatus.getEnum(error.ordinal()); each error must
 * come out as the status of the same name, and user cancel and low battery at the ordinals the
 * app's progress listener reads.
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
}
