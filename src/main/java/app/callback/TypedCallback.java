/*
 * Success and error callback whose success type is unbounded, unlike the signed-result callback.
 */
package app.callback;

import app.response.error.ErrorResponse;

public interface TypedCallback<T> {

    void onSuccess(T response);
    void onError(ErrorResponse response);

}
