package mapping;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Turns the token server's answer into the app token (kind 23: the token string it carries).
 */
public final class ResultMapper implements SuccessContinuation {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Task then(Object answer) {
        return Tasks.forResult(String.valueOf(answer));
    }
}
