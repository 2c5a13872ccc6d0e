package app.headphones;

import static org.junit.Assert.assertEquals;

import com.google.firebase.auth.TotpSecret;

import io.flutter.plugins.firebase.auth.k_2;
import ga.n_2;
import ga.w;
import messaging.BinaryCodec;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Job 11: the bundled libraries' handlers answer on the channels the engine serves. */
@RunWith(RobolectricTestRunner.class)
public class LibraryChannelsJobTest {

    private static List<?> send(EngineDriver engine, String channel, Object message) {
        Object[] answer = new Object[1];
        engine.messenger.deliver(channel, BinaryCodec.INSTANCE.encodeMessage(message),
                reply -> answer[0] = BinaryCodec.INSTANCE.decodeMessage(reply));
        return (List<?>) answer[0];
    }

    @Test
    public void authAndWebviewHandlersAnswerTheEngine() {
        EngineDriver engine = new EngineDriver();
        engine.attach();
        String totp = "dev.flutter.pigeon.firebase_auth_platform_interface.MultiFactorTotpSecretHostApi.generateQrCodeUrl";
        assertEquals("IllegalStateException", send(engine, totp, Arrays.asList("k1", "ann", "Acme")).get(0));
        k_2.e.put("k1", new TotpSecret(engine.context, "ABC", "SHA1", 6, 30));
        assertEquals(Arrays.asList("otpauth://totp/Acme:ann?secret=ABC&issuer=Acme&algorithm=SHA1&digits=6&period=30"),
                send(engine, totp, Arrays.asList("k1", "ann", "Acme")));

        String resolve = "dev.flutter.pigeon.firebase_auth_platform_interface.MultiFactorResolverHostApi.resolveSignIn";
        assertEquals(Arrays.asList("unknown", "Resolver not found", null), send(engine, resolve, Arrays.asList("r1", null, null)));

        String webViewClient = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_defaultConstructor";
        assertEquals(Arrays.asList((Object) null), send(engine, webViewClient, Arrays.asList(7L)));
        assertEquals("IllegalArgumentException", send(engine, webViewClient, Arrays.asList(7L)).get(0));
        k_2.e.clear();

        Object[] dispose = new Object[1];
        engine.messenger.deliver("flutter/platform_views", w.a.encodeCall(new n_2("dispose", java.util.Collections.singletonMap("id", 5))),
                reply -> dispose[0] = ((List<?>) BinaryCodec.INSTANCE.decodeMessage(reply)).get(0));
        assertEquals("error", dispose[0]);
    }
}
