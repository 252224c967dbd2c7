/*
 * Starts one of two web-page activities for a payment request and keeps the caller's callback on
 * the launcher. startPayment and startFrontOffice each copy their request's fields into intent
 * extras under different key names. Both then call launch, which adds the environment, the extra
 * params and the return flag. The launcher passes itself as a Parcelable that writes nothing, and
 * the receiving activity gets back the static lastInstance instead. The object must therefore stay
 * in the same process, and the most recent launch wins.
 */
package app.environment;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.callback.CompletionCallback;
import app.callback.PaymentCallback;
import app.request.BaseRequest;
import app.request.FrontOfficeRequest;
import app.request.PaymentRequest;

import it.evroza.xpay.webviews.ActivityFrontOfficeQP;
import it.evroza.xpay.webviews.ActivityFrontOfficeXP;

// Opens the front office pages (ActivityFrontOfficeQP, ActivityFrontOfficeXP) and keeps the merchant callbacks.
public final class PaymentLauncher extends EnvironmentSettings implements Parcelable {
    /**
     * Shared by all launchers. launch sets it just before startActivity so that createFromParcel
     * returns this launcher.
     */
    private static PaymentLauncher lastInstance;
    public PaymentCallback callback = null;
    public CompletionCallback listener = null;

    public PaymentLauncher(Context context) {
        super(context);
    }

    /**
     * Sets only callback; listener keeps whatever an earlier startFrontOffice stored.
     */
    public void startPayment(PaymentRequest request, boolean returnToCaller, PaymentCallback paymentCallback) {
        callback = paymentCallback;
        Intent intent = new Intent(context, ActivityFrontOfficeQP.class);
        intent.putExtra("alias", request.getApiKey());
        intent.putExtra("codTrans", request.getTransactionCode());
        intent.putExtra("divisa", request.getCurrency());
        intent.putExtra("importo", request.getAmount());
        intent.putExtra("mac", request.getMac());
        launch(intent, request, returnToCaller);
    }

    /**
     * Opens ActivityFrontOfficeXP; its result, cancel or error page reaches the listener.
     */
    public void startFrontOffice(FrontOfficeRequest request, boolean returnToCaller, CompletionCallback completionCallback) {
        // Sets only listener; callback is left as it was.
        listener = completionCallback;
        Intent intent = new Intent(context, ActivityFrontOfficeXP.class);
        intent.putExtra("TERMINAL_ID", request.getApiKey());
        intent.putExtra("TRANSACTION_ID", request.getTransactionId());
        intent.putExtra("CURRENCY", request.getCurrency());
        intent.putExtra("AMOUNT", request.getAmount());
        intent.putExtra("MAC", request.getMac());
        intent.putExtra("ACTION_CODE", request.getActionCode());
        intent.putExtra("LANGUAGE", request.getLanguage());
        intent.putExtra("NOTIFICATION_URL", request.getNotificationUrl());
        intent.putExtra("VERSION_CODE", request.getVersionCode());
        intent.putExtra("EMAIL", request.getEmail());
        intent.putExtra("CO_PLATFORM", request.getCoPlatform());
        intent.putExtra("ORDER_DESC", request.getOrderDesc());
        intent.putExtra("MESSAGE_TYPE", request.getMessageType());
        launch(intent, request, returnToCaller);
    }

    /**
     * Order matters here: lastInstance must be set before startActivity, because that is when the
     * intent is parceled and CREATOR reads the static field.
     */
    private void launch(Intent intent, BaseRequest request, boolean returnToCaller) {
        intent.putExtra("environment", environment);
        intent.putExtra("extraKeys", request.getExtraParams());
        // returnToCaller travels under the key navigation.
        intent.putExtra("navigation", returnToCaller);
        lastInstance = this;
        intent.putExtra("ActivityCaller", this);
        context.startActivity(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Nothing is serialized because the current running instance is restored by CREATOR.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<PaymentLauncher> CREATOR = new Parcelable.Creator<PaymentLauncher>() {

        // Returns the locally retained launcher instance after parcel recreation.
        @Override
        public PaymentLauncher createFromParcel(Parcel source) {
            // Ignores the empty parcel and returns whichever launcher called launch last, or null
            // if none has in this process.
            return lastInstance;
        }

        @Override
        public PaymentLauncher[] newArray(int size) {
            return new PaymentLauncher[size];
        }
    };
}
