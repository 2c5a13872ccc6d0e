package p3;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Map;

/**
 * The state listeners of a host by name (c), with the logger (b) that records each event.
 */
public interface e_2 {
    LorvevelLogger getB();

    Map<String, ?> getC();
}
