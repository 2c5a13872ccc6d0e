/*
 * Runs one of two chained steps of an attestation request, chosen by the step number given to the
 * constructor. Step 0 receives the integrity client produced by the client's init task, starts the
 * attestation call with the stored API key and turns its pending result into a Task. Step 1 takes
 * the response from step 0, reads the JWS string out of it and passes it to a token call.
 * AttestationClient.attest builds one instance for each step and chains step 0 before step 1, so
 * step 1 gets step 0's result.
 */
package app.attestation;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.t_2;
import com.google.android.gms.common.internal.e0_2;
import com.google.android.gms.common.internal.s_2;
import com.google.android.gms.common.internal.z;
import com.google.android.gms.internal.safetynet.zzae;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import exchange.TokenCall;
import exchange.TokenRequest;

import integrity.AttestResponse;
import integrity.IntegrityClient;
import integrity.JwsResult;

import mapping.ResultMapper;

public final class AttestContinuation implements SuccessContinuation {
    public final int step;
    public final AttestationClient client;

    public AttestContinuation(AttestationClient attestationClient, int step) {
        this.step = step;
        this.client = attestationClient;
    }

    @Override
    public final Task then(Object obj) {
        // Any step other than 0 goes to the default branch; attest passes 1 for it.
        switch (this.step) {
            case 0:
                // Runs the attestation call and converts its pending result into a task
                GoogleApi api = (IntegrityClient) obj;
                AttestationClient attestationClient = this.client;
                byte[] bytes = "".getBytes();
                String apiKey = attestationClient.apiKey;
                PendingResult pendingResult = zzae.zza(api.asGoogleApiClient(), bytes, apiKey);
                AttestResponse response = new AttestResponse();
                s_2 converter = new s_2(response);
                TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                // The returned task belongs to taskCompletionSource, which is handed to the status
                // listener with the pending result and converter; nothing else in this method
                // completes it.
                pendingResult.addStatusListener(new z(pendingResult, taskCompletionSource, converter));
                return taskCompletionSource.getTask();
            default:
                com.google.android.gms.common.api.s_2 attestResponse = (AttestResponse) obj;
                e0_2.f(attestResponse);
                // The JWS string is read from the response's field a, cast through t_2 to
                // JwsResult, and becomes the body of the token request.
                String jwsResult = ((JwsResult) (t_2) attestResponse.a).getJwsResult();
                e0_2.d(jwsResult);
                TokenRequest request = new TokenRequest(jwsResult);
                AttestationClient provider = this.client;
                // The token call runs on callbackExecutor, and its result goes to ResultMapper(23)
                // on ioExecutor; if either stage fails, the returned task fails and the mapper is
                // skipped.
                return Tasks.call(provider.callbackExecutor, new TokenCall(provider, request, 2)).onSuccessTask(provider.ioExecutor, new ResultMapper(23));
        }
    }
}
