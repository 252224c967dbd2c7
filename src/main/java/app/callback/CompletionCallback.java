/*
 * Completion-result callback that adds onComplete for flows that end without any result.
 */
package app.callback;

import app.response.result.CompletionResult;

public interface CompletionCallback extends ResponseCallback<CompletionResult> {

    void onComplete();
}
