/*
 * Sends encoded messages straight into the engine test driver's messenger on named channels and
 * checks the decoded answers of the auth, webview, mouse-cursor and platform-view handlers. Static
 * state the handlers use, k_2.e and the webview instance store, is filled or read directly. The
 * entry put in k_2.e is removed again, so later tests in the process start without it.
 */
package app.headphones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.auth.TotpSecret;

import io.flutter.plugins.firebase.auth.k_2;
import messaging.BinaryCodec;
import plugin.config.PluginRegistrant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Job 11: the bundled libraries' handlers answer on the channels the engine serves. */
@RunWith(RobolectricTestRunner.class)
public class LibraryChannelsJobTest {

    /**
     * Encodes the message, delivers it and decodes the reply. The answer is caught in a
     * one-element array because the lambda cannot assign a local. It stays null unless the reply
     * callback runs before deliver returns.
     */
    private static List<?> send(EngineDriver engine, String channel, Object message) {
        Object[] answer = new Object[1];
        engine.messenger.deliver(channel, BinaryCodec.INSTANCE.encodeMessage(message),
                reply -> answer[0] = BinaryCodec.INSTANCE.decodeMessage(reply));
        return (List<?>) answer[0];
    }

    @Test
    public void authWebviewAndPlatformViewHandlersAnswerTheEngine() {
        EngineDriver engine = new EngineDriver();
        engine.attach();
        String totp = "dev.flutter.pigeon.firebase_auth_platform_interface.MultiFactorTotpSecretHostApi.generateQrCodeUrl";
        // With nothing stored under k1 the handler answers an error whose first element is the
        // exception's class name.
        assertEquals("IllegalStateException", send(engine, totp, Arrays.asList("k1", "ann", "Acme")).get(0));
        k_2.e.put("k1", new TotpSecret(engine.context, "ABC", "SHA1", 6, 30));
        // Once a secret is stored under k1, the same call answers a one-element list holding the
        // otpauth URL built from it.
        List<?> url = send(engine, totp, Arrays.asList("k1", "ann", "Acme"));
        assertEquals(1, url.size());
        assertTrue(((String) url.get(0)).startsWith("otpauth://totp/Acme:ann?secret=ABC"));
        k_2.e.clear();

        String resolve = "dev.flutter.pigeon.firebase_auth_platform_interface.MultiFactorResolverHostApi.resolveSignIn";
        // An unknown resolver id gives the three-element error: code, message and null details.
        assertEquals(Arrays.asList("unknown", "Resolver not found", null), send(engine, resolve, Arrays.asList("r1", null, null)));

        String webViewClient = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_defaultConstructor";
        // The first construction with identifier 7 answers a null result. Reusing the same
        // identifier is refused with an IllegalArgumentException.
        assertEquals(Arrays.asList((Object) null), send(engine, webViewClient, Arrays.asList(7L)));
        assertEquals("IllegalArgumentException", send(engine, webViewClient, Arrays.asList(7L)).get(0));
        // The client made under 7 is read back from the strong instance store so that a callback
        // can be raised on it.
        WebViewClient client = (WebViewClient) PluginRegistrant.webviewInstances.strongInstances.get(7L);
        client.onFormResubmission(new WebView(engine.context), Message.obtain(), Message.obtain());
        // Idling the main looper lets the event posted to the engine be sent before sent is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The event names the client by its identifier, and the view and messages by new ones.
        assertTrue(engine.sent.contains(Arrays.asList(7L, 65536L, 65537L, 65538L)));

        // A method call is [method, arguments]; an answer is [result], an error [code, message, details].
        assertEquals(Arrays.asList(true), send(engine, "flutter/mousecursor",
                Arrays.asList("activateSystemCursor", Collections.singletonMap("kind", "click"))));
        // Disposing a view id that was never created answers an error.
        assertEquals("error", send(engine, "flutter/platform_views",
                Arrays.asList("dispose", Collections.singletonMap("id", 5))).get(0));
    }
}
