package ja;

import fa.q_2;

import java.util.Map;

/*
 * Stand-in for the UI engine's text-processing handler (the engine is not rebuilt): a runs the
 * text action with the given id on a text and answers through result; b lists the text actions
 * (id to label).
 */
public interface a_2 {
    void a(String id, String text, boolean readOnly, q_2 result);

    Map<String, String> b();
}
