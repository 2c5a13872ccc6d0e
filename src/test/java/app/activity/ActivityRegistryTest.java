package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import command.CommandSender;
import device.Ab1562DeviceControl;
import device.DiscoveryThread;

@RunWith(RobolectricTestRunner.class)
public class ActivityRegistryTest {

    /** Records what the registry tells the window extension. */
    static final class RecordingController implements WindowController {
        CommandSender callback;
        final List<Activity> added = new ArrayList<>();
        final List<Activity> removed = new ArrayList<>();

        @Override
        public void setCallback(CommandSender callback) {
            this.callback = callback;
        }

        @Override
        public void onListenerAdded(IBinder windowToken, Activity activity) {
            added.add(activity);
        }

        @Override
        public void onListenerRemoved(Activity activity) {
            removed.add(activity);
        }
    }

    /** The extension hears of an activity once; a later listener gets the cached layout; the last removal tells it. */
    @Test
    public void registersActivityOnceAndReplaysLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingController controller = new RecordingController();
        ActivityRegistry registry = new ActivityRegistry(controller);
        List<Ab1562DeviceControl> first = new ArrayList<>();
        List<Ab1562DeviceControl> second = new ArrayList<>();
        DiscoveryThread firstListener = first::add;
        DiscoveryThread secondListener = second::add;

        registry.connect(activity, Runnable::run, firstListener);
        Ab1562DeviceControl layout = new Ab1562DeviceControl(Collections.singletonList("fold"));
        controller.callback.onWindowLayoutChanged(activity, layout);
        registry.connect(activity, Runnable::run, secondListener);

        assertEquals(1, controller.added.size());
        assertEquals(Collections.singletonList(layout), first);
        assertSame(layout, second.get(0));

        registry.disconnect(firstListener);
        assertEquals(0, controller.removed.size());
        registry.disconnect(secondListener);
        assertEquals(Collections.singletonList(activity), controller.removed);
    }

    /** A context that is not an activity gets an empty layout at once. */
    @Test
    public void nonActivityContextGetsEmptyLayout() {
        ActivityRegistry registry = new ActivityRegistry(new RecordingController());
        List<Ab1562DeviceControl> got = new ArrayList<>();
        registry.connect(org.robolectric.RuntimeEnvironment.getApplication(), Runnable::run, got::add);
        assertEquals(0, got.get(0).displayFeatures.size());
    }
}
