/*
 * Checks that the listener manager keeps only the first listener added under a tag. A later add
 * under the same tag is expected to be ignored until removeListener frees the tag, while a
 * listener under another tag hears every broadcast. Recorder keeps only the chip names it is
 * given, in call order, and ignores every other callback.
 */
package com.lorvevel.libcommon;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LorvevelCommonListenerMgrTest {

    /** Records the chip names it is told. */
    private static final class Recorder implements LorvevelCommonListener {
        final List<String> names = new ArrayList<>();

        @Override
        public void OnRespSuccess(String stageName) {
        }

        @Override
        public void onResponseTimeout() {
        }

        @Override
        public void onStopped(String stageName) {
        }

        @Override
        public void onNotifyReadNvdmVersion(boolean success, byte version) {
        }

        @Override
        public void onNotifyReadChipName(boolean success, String chipName) {
            names.add(chipName);
        }

        @Override
        public void onNotifyReadDeviceRole(boolean success, byte role) {
        }

        @Override
        public void onNotifyAvailableDstId(byte type, byte id) {
        }

        @Override
        public void onNotifyReadDeviceType(byte status, byte type) {
        }
    }

    @Test
    public void firstListenerOfATagStaysUntilRemoved() {
        LorvevelCommonListenerMgr mgr = new LorvevelCommonListenerMgr();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder other = new Recorder();
        mgr.addListener("control", first);
        // Expected to be dropped, since "control" already holds first, so second hears nothing of
        // the first broadcast.
        mgr.addListener("control", second);
        mgr.addListener("other", other);
        mgr.notifyReadChipName(true, "AB1568");
        mgr.removeListener("control");
        // After the removal the same tag takes second, so the next broadcast reaches second and no
        // longer first.
        mgr.addListener("control", second);
        mgr.notifyReadChipName(true, "AB158x");

        assertEquals(List.of("AB1568"), first.names);
        assertEquals(List.of("AB158x"), second.names);
        assertEquals(List.of("AB1568", "AB158x"), other.names);
    }
}
