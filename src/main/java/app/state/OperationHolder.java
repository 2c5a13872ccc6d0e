package app.state;

/**
 * Holds an operation on a screen that is run once its host is ready.
 */
public interface OperationHolder {
    void performOperation(Object argument);
}
