package app.headphones;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/* The channel messages the job tests deliver as the engine would: {method, payload}, and a connect request; and a connection state the engine side is told. */
final class JobMessages {
    private JobMessages() {
    }

    static Map<String, Object> message(String method, Object payload) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("method", method);
        message.put("payload", payload);
        return message;
    }

    /* A request with an empty payload. */
    static Map<String, Object> request(String method) {
        return message(method, new HashMap<>());
    }

    /* reqAndroidConnect for the headset; vendor is the chipVenderType, "0" JieLi and "1" Lorvevel. */
    static Map<String, Object> connect(String name, String mac, String modelName, String model, String vendor) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("name", name);
        payload.put("mac", mac);
        payload.put("modelName", modelName);
        payload.put("model", model);
        payload.put("chipVenderType", vendor);
        return message("reqAndroidConnect", payload);
    }

    /* A replyAndroidConnect payload with the given connection state. */
    static Predicate<Object> state(String state) {
        return payload -> state.equals(((Map<?, ?>) payload).get("state"));
    }
}
