/*
 * Checks how the EQ answer handlers, n_2 of kind 22 (read) and 23 (set), turn a headset reply or
 * an error into EqResultListener calls once wrapped in CommandCallbackAdapter. The listener is
 * installed on a ChannelHandler of kind 12, and each call is recorded in told so the tests can
 * assert on the order.
 */
package android.support.v4.media.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.bluetooth.ChannelHandler;
import com.jieli.bluetooth.utils.CommandBuilder;
import eqcallback.EqResultListener;
import jielicmd.CommandCallbackAdapter;
import response.AttrResponse;
import voice.BaseCommand;
import voice.BluetoothError;
import voice.TlvEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JieliEqAnswerTest {

    /**
     * Holds "categoryId=result" strings from onEqResult, and the list followed by the flag from
     * onAllEqData, in call order.
     */
    private final List<Object> told = new ArrayList<>();
    private final ChannelHandler eqCallback = new ChannelHandler(12, false);

    {
        eqCallback.target = new EqResultListener() {
            @Override
            public void onEqResult(int categoryId, boolean result) {
                told.add(categoryId + "=" + result);
            }

            @Override
            public void onAllEqData(List<?> eqDataList, boolean result) {
                told.add(eqDataList);
                told.add(result);
            }
        };
    }

    /**
     * Builds a reply with the given status whose payload is an AttrResponse holding one ATTR_EQ
     * attribute with the given bytes.
     */
    private static BaseCommand answer(int status, byte[] eq) {
        BaseCommand command = new BaseCommand(7, "Command7", 1);
        command.status = status;
        AttrResponse response = new AttrResponse(0);
        response.attrs = Collections.singletonList(new TlvEntry(CommandBuilder.ATTR_EQ, eq));
        command.payload = response;
        return command;
    }

    @Test
    public void eqReadAnswersTheModeAndGainsAsCategory102() {
        // For the bytes {6, 3, -2} with status 0, the read must report category 102 with two
        // bands: the first at frequency "31" and the second with gain "-2", then true.
        new CommandCallbackAdapter(new n_2(22, eqCallback, null)).onDeviceState(null, answer(0, new byte[]{6, 3, -2}));
        Map<?, ?> entry = (Map<?, ?>) ((List<?>) told.get(0)).get(0);
        assertEquals(102, entry.get("categoryId"));
        assertEquals(2, entry.get("bandCount"));
        List<?> bands = (List<?>) entry.get("iirParams");
        assertEquals("31", ((Map<?, ?>) bands.get(0)).get("frequency"));
        assertEquals("-2", ((Map<?, ?>) bands.get(1)).get("gainValue"));
        assertEquals(true, told.get(1));
    }

    @Test
    public void eqReadFailsOnBadStatusOrError() {
        new CommandCallbackAdapter(new n_2(22, eqCallback, null)).onDeviceState(null, answer(1, new byte[]{6, 3}));
        // An error with neither a command nor an error object must still report a failure.
        new CommandCallbackAdapter(new n_2(22, eqCallback, null)).onBluetoothError(null, null);
        // Each failure adds a null list and false, so the two calls leave four entries.
        assertNull(told.get(0));
        assertEquals(false, told.get(1));
        assertNull(told.get(2));
        assertEquals(false, told.get(3));
    }

    @Test
    public void eqSettingTellsWhetherTheHeadsetTookIt() {
        // The set reply reports category 102 in both cases: true for status 0, false for status 2.
        new CommandCallbackAdapter(new n_2(23, eqCallback, null)).onDeviceState(null, answer(0, new byte[]{6}));
        new CommandCallbackAdapter(new n_2(23, eqCallback, null)).onDeviceState(null, answer(2, new byte[]{6}));
        assertEquals(List.of("102=true", "102=false"), told);
    }
}
