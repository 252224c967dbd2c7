/*
 * Two-path callback: onResponse receives a signed result of the bound type, and onError receives
 * an error response.
 */
package app.callback;

import app.response.error.ErrorResponse;
import app.response.result.SignedResult;

public interface ResponseCallback<RESPONSE extends SignedResult> {

    void onResponse(RESPONSE response);
    void onError(ErrorResponse response);
}
