package app.headphones;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * The start as its users run it: plays the engine's part for the plugin on a phone set up by the
 * message file (system property "messages", one JSON object a line):
 *   {"headsets": {"<name>": "<address>", ...}}  bonded before the plugin is attached; a headset
 *       given as {"mac": ..., "vendor": "Lorvevel" or "Jieli", "chip": ..., "partner": true for a
 *       pair of earbuds} is also connected and wired to its stand-in (the first such one: the
 *       phone has one RFCOMM socket)
 *   {"history": [ ... ]}                          written as files/history.json before attaching
 *   {"method": ..., "payload": ...}               a message on the plugin's message channel
 *   {"call": ..., "arguments": ...}               a bluetooth_comm method call
 * A string "hex:0A0B" stands for a byte array, in the file and in what is printed. Prints each
 * message the plugin sends back and each call's result, then detaches.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    private static final List<String> FINAL_STATUSES =
            List.of("REBOOT", "AUTO_REBOOT", "SUCCESS", "CANCELLED_BATTERY_LOW", "USER_CANCELLED", "ERROR");

    @Test
    public void run() throws Exception {
        String path = System.getProperty("messages", "src/test/resources/app/headphones/messages.jsonl");
        EngineDriver engine = new EngineDriver();
        List<JSONObject> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                lines.add(new JSONObject(line));
            }
        }
        for (JSONObject line : lines) {
            if (line.has("headsets")) {
                Map<String, String> headsets = new LinkedHashMap<>();
                JSONObject named = line.getJSONObject("headsets");
                boolean wired = false;
                for (Iterator<String> names = named.keys(); names.hasNext(); ) {
                    String name = names.next();
                    JSONObject headset = named.optJSONObject(name);
                    if (headset == null) {
                        headsets.put(name, named.getString(name));
                    } else if (!wired) {
                        engine.lorvevelPartner = headset.optBoolean("partner");
                        engine.wire(name, headset.getString("mac"), headset.getString("vendor"), headset.optString("chip", "AB1568"));
                        wired = true;
                    } else {
                        headsets.put(name, headset.getString("mac"));
                    }
                }
                engine.bond(headsets);
            } else if (line.has("history")) {
                try (FileWriter writer = new FileWriter(new File(engine.context.getFilesDir(), "history.json"))) {
                    writer.write(line.getJSONArray("history").toString());
                }
            }
        }
        engine.attach();
        System.out.println("attached");
        for (JSONObject line : lines) {
            int before = engine.sent.size();
            engine.rewireClosedLink();
            if (line.has("method")) {
                System.out.println("-> " + line);
                engine.message(value(line));
                // A request "reqX" is answered, if at all, by a message "replyX": it is awaited
                // for "wait" ms (2 s by default) while the headsets answer the plugin. A connect
                // and a disconnect are answered by replyAndroidConnect messages up to a state that
                // is not CONNECTING or DISCONNECTING, an update and its cancel by replyFwUpdate
                // messages up to a final status.
                String method = line.getString("method");
                long wait = line.optLong("wait", 2000);
                if (method.equals("startFwUpdate") || method.equals("reqAndroidCancelFwUpdate")) {
                    engine.awaitReply("replyFwUpdate", payload -> FINAL_STATUSES.contains(((Map<?, ?>) payload).get("status")), wait);
                } else if (method.equals("reqAndroidConnect") || method.equals("reqAndroidDisconnect")) {
                    engine.awaitReply("replyAndroidConnect", payload -> !((Map<?, ?>) payload).get("state").toString().endsWith("ING"), wait);
                } else if (method.startsWith("req")) {
                    engine.awaitReply("reply" + method.substring(3), wait);
                }
            } else if (line.has("call")) {
                Object result = engine.call(line.getString("call"), value(line.opt("arguments")));
                System.out.println("call " + line.getString("call") + " = " + result);
            }
            List<Object> sent = new ArrayList<>(engine.sent);
            for (Object message : sent.subList(before, sent.size())) {
                System.out.println("<- " + shown(message));
            }
        }
        engine.detach();
        System.out.println("detached");
    }

    /* A message as printed; a byte array payload as "hex:...", as in the message file. */
    private static Object shown(Object message) {
        if (!(message instanceof Map) || !(((Map<?, ?>) message).get("payload") instanceof byte[])) {
            return message;
        }
        StringBuilder hex = new StringBuilder("hex:");
        for (byte b : (byte[]) ((Map<?, ?>) message).get("payload")) {
            hex.append(String.format("%02X", b));
        }
        Map<Object, Object> shown = new LinkedHashMap<>((Map<?, ?>) message);
        shown.put("payload", hex);
        return shown;
    }

    private static Object value(Object json) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(value(((JSONArray) json).get(i)));
            }
            return list;
        }
        if (json instanceof String && ((String) json).startsWith("hex:")) {
            String hex = ((String) json).substring(4);
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }
        return json;
    }
}
