/*
 * Response 16, otherwise built like SimpleResponseRequest, including the trailing 3.
 */
package app.request;

import voice.SimpleResponse;

public final class SimpleResponseRequestB extends SimpleResponse {
    public SimpleResponseRequestB() {
        super(16, SimpleResponseRequestB.class.getSimpleName(), 3);
    }
}
