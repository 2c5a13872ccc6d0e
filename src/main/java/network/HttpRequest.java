package network;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.storage.l_2;

import org.json.JSONObject;

/**
 * A request to the storage server: performed once, it holds the answer (response, its JSON and
 * HTTP code) or the failure.
 */
public abstract class HttpRequest {
    public String response;
    public JSONObject result;
    public int resultCode;
    public Exception exception;

    /** Sends the request and fills in the answer or the failure. */
    public abstract void perform();

    public boolean isSuccess() {
        return this.exception == null && this.resultCode >= 200 && this.resultCode < 300;
    }

    public JSONObject getResult() {
        return this.result;
    }

    public void completeTask(TaskCompletionSource source, Object value) {
        if (isSuccess()) {
            source.setResult(value);
        } else {
            source.setException(l_2.b(this.resultCode, this.exception));
        }
    }
}
