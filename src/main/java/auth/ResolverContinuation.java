package auth;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Follows a multi-factor sign-in of the resolver's user (kind 2): its outcome is the sign-in's.
 */
public final class ResolverContinuation implements Continuation<Object, Task<Object>> {
    public final MultiFactorResolverImpl resolver;
    public final int kind;

    public ResolverContinuation(MultiFactorResolverImpl resolver, int kind) {
        this.resolver = resolver;
        this.kind = kind;
    }

    @Override
    public Task<Object> then(Task<Object> task) {
        return task;
    }
}
