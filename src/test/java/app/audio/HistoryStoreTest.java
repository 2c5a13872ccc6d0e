/*
 * Checks that HistoryStore.INSTANCE reads history.json from the app's files directory into
 * HistoryDeviceInfo entries. It also checks that a missing, unparseable or incomplete file leaves
 * the history empty but still marks it loaded.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {

    /**
     * Deletes any file from an earlier case so each load sees only this content; null leaves no
     * file at all.
     */
    private static Context historyFile(String content) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "history.json");
        file.delete();
        if (content != null) {
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(content);
            }
        }
        return context;
    }

    @Test
    public void loadReadsEveryEntryWithItsVendor() throws IOException {
        // The second entry has a null chipType, which must come back as a null vendor rather than
        // fail the whole load.
        HistoryStore.INSTANCE.loadHistory(historyFile("[{\"bleDeviceName\":\"HA-A\",\"lastConnectionDate\":1700000000,"
                + "\"identifier\":\"00:11:22:33:44:55\",\"chipType\":\"Lorvevel\",\"modelName\":\"A1\",\"modelId\":3},"
                + "{\"bleDeviceName\":\"HA-B\",\"lastConnectionDate\":5,\"identifier\":\"66:77:88:99:AA:BB\","
                + "\"chipType\":null,\"modelName\":\"B\",\"modelId\":0}]"));
        assertEquals(2, HistoryStore.INSTANCE.getHistory().size());
        HistoryDeviceInfo first = HistoryStore.INSTANCE.getHistory().get(0);
        assertEquals("HA-A", first.getBleDeviceName());
        assertEquals(1700000000L, first.getLastConnectionDate());
        assertEquals(ChipVendor.Lorvevel, first.getChipType());
        assertEquals(3, first.getModelId());
        assertEquals(null, HistoryStore.INSTANCE.getHistory().get(1).getChipType());
    }

    @Test
    public void missingMalformedOrIncompleteFileGivesNoEntries() throws IOException {
        // Three cases on the same singleton: no file, text that is not JSON, and an entry that
        // lacks most fields.
        for (String content : new String[]{null, "{not json", "[{\"bleDeviceName\":\"HA\"}]"}) {
            HistoryStore.INSTANCE.loadHistory(historyFile(content));
            assertTrue(HistoryStore.INSTANCE.getHistory().isEmpty());
            // Loaded is set even when nothing could be read.
            assertTrue(HistoryStore.INSTANCE.getLoaded());
        }
    }
}
