/*
 * Response that holds only an integer status, which it hands to ResponseBase.
 */
package device.command;

import response.ResponseBase;

public final class IntResponse extends ResponseBase {
    public IntResponse(int status) {
        super(status);
    }

}
