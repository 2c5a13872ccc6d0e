/*
 * Runs the device search job end to end through EngineDriver. A headset is wired by name, MAC,
 * vendor and chip, the driver is attached, and search requests go in as engine messages.
 * awaitReply waits up to the given milliseconds and gives null if no reply of that name comes,
 * which the two negative tests rely on. Search answers with the connected headset's MAC, version
 * and chip vendor type.
 */
package app.headphones;

import static app.headphones.JobMessages.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Job 5: reqAndroidDeviceSearch / reqAndroidDeviceSearchCancel, as the engine drives the plugin. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchJobTest {

    @Test
    public void searchAnswersTheConnectedHeadsetWithWhatItRead() throws Exception {
        EngineDriver engine = new EngineDriver();
        // A Lorvevel headset on the AB1568 chip, which the reply below is expected to report with
        // chipVenderType 1.
        engine.wire("HA-A10", "00:11:22:33:44:55", "Lorvevel", "AB1568");
        engine.attach();
        engine.message(request("reqAndroidDeviceSearch"));
        // Search is given up to 15 s to answer.
        Map<?, ?> reply = engine.awaitReply("replyAndroidDeviceSearch", 15000);
        List<?> found = (List<?>) reply.get("payload");
        // Exactly one headset is expected: the one wired above.
        assertEquals(1, found.size());
        Map<?, ?> headset = (Map<?, ?>) found.get(0);
        assertEquals("00:11:22:33:44:55", headset.get("mac"));
        assertEquals("1.0.0", headset.get("version"));
        assertEquals(1, headset.get("chipVenderType"));
    }

    @Test
    public void cancelledSearchSendsNoAnswer() throws Exception {
        EngineDriver engine = new EngineDriver();
        engine.wire("HA-A10", "00:11:22:33:44:55", "Lorvevel", "AB1568");
        engine.attach();
        engine.message(request("reqAndroidDeviceSearch"));
        // A cancel right after the request means no search reply may arrive within 3 s.
        engine.message(request("reqAndroidDeviceSearchCancel"));
        assertNull(engine.awaitReply("replyAndroidDeviceSearch", 3000));
    }

    @Test
    public void connectAndDisconnectAfterASearchSendNoSecondAnswer() throws Exception {
        EngineDriver engine = new EngineDriver();
        // A Jieli headset is wired with no chip name.
        engine.wire("JL-Q7", "00:11:22:33:44:66", "Jieli", null);
        engine.attach();
        engine.message(request("reqAndroidDeviceSearch"));
        assertNotNull(engine.awaitReply("replyAndroidDeviceSearch", 15000));
        // After the search has answered, the link is rewired, and a Jieli connect must succeed
        // before the disconnect.
        engine.rewireClosedLink();
        assertTrue(engine.connectJieli("JL-Q7", "00:11:22:33:44:66"));
        engine.message(request("reqAndroidDisconnect"));
        // Neither the connect nor the disconnect may bring a second search reply within 3 s.
        assertNull(engine.awaitReply("replyAndroidDeviceSearch", 3000));
    }
}
