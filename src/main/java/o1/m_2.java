package o1;

/**
 * Marks a webview compatibility adapter; it declares no members of its own.
 */
public interface m_2 {
}
