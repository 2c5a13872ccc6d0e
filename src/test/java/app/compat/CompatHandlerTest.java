/*
 * Checks two CompatHandler behaviours that depend on the kind passed to its constructor. The first
 * is a string-list encoding whose decoding differs by kind. The second is a then step that maps
 * the outcome of a Google Play services Task.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import auth.PluginException;

@RunWith(RobolectricTestRunner.class)
public class CompatHandlerTest {

    /** Kind 12 keeps every element; other kinds read back only the strings. */
    @Test
    public void stringListRoundTripsAndOtherKindsKeepOnlyStrings() throws Exception {
        // The list mixes strings, an Integer and a null, so the kinds can be told apart by what
        // they keep.
        List<Object> list = new ArrayList<>(Arrays.asList("a", 1, null, "b"));
        String encoded = new CompatHandler(12).encodeStringList(list);

        // Decoding with the same kind gives back an equal list, while kind 0 keeps only "a" and
        // "b" in order.
        assertEquals(list, new CompatHandler(12).decodeStringList(encoded));
        assertEquals(Arrays.asList("a", "b"), new CompatHandler(0).decodeStringList(encoded));
    }

    /** Kind 10 turns a failure into INTERNAL_ERROR; other kinds turn a sign-out "failure" into success. */
    @Test
    public void thenMapsFailures() {
        // The failure comes back as a PluginException with code INTERNAL_ERROR and the original
        // message "boom".
        Task mapped = (Task) new CompatHandler(10).then(Tasks.forException(new IllegalStateException("boom")));
        PluginException error = (PluginException) mapped.getException();
        assertEquals("INTERNAL_ERROR", error.code);
        assertEquals("boom", error.getMessage());
        // A successful task stays successful under kind 10.
        assertTrue(((Task) new CompatHandler(10).then(Tasks.forResult("x"))).isSuccessful());

        Task signOut = Tasks.forException(new PluginException("ERROR_INTERNAL_SUCCESS_SIGN_OUT", "m"));
        // The sign-out code turns into a successful task whose result is null.
        Task result = (Task) new CompatHandler(3).then(signOut);
        assertTrue(result.isSuccessful());
        assertNull(result.getResult());

        Task other = Tasks.forException(new PluginException("ERROR_OTHER", "m"));
        // Any other error code passes through: the very same task object is returned, still
        // failed.
        Task same = (Task) new CompatHandler(3).then(other);
        assertSame(other, same);
        assertFalse(same.isSuccessful());
    }
}
