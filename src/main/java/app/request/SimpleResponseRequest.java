/*
 * Response 15, named SimpleResponseRequest, with a fixed trailing argument of 3.
 */
package app.request;

import voice.SimpleResponse;

public final class SimpleResponseRequest extends SimpleResponse {
    public SimpleResponseRequest() {
        super(15, SimpleResponseRequest.class.getSimpleName(), 3);
    }
}
