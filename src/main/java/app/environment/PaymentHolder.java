package app.environment;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.api.nonce.Pay3dsNonceApi;
import app.callback.TypedCallback;
import app.response.settlement.SettlementResponse;

// Callback holder whose last created instance is restored by its Parcelable CREATOR.
public final class PaymentHolder extends EnvironmentSettings implements Parcelable {
    /**
     * Each constructor call replaces it, so CREATOR returns the newest holder, not necessarily the
     * one that was parceled.
     */
    public static PaymentHolder instance;
    public TypedCallback<SettlementResponse> callback = null;

    public PaymentHolder(Context context) {
        super(context);
        instance = this;
    }

    /**
     * Shows the 3-D Secure page; its nonce or error reaches nonceCallback.
     */
    public void start3DSecure(String html, Pay3dsNonceApi api, TypedCallback<SettlementResponse> nonceCallback) {
        callback = nonceCallback;
        instance = this;
        startSecurePage(html, "ActivityRicorrenze", this, api);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Nothing is serialized because the current running instance is restored by CREATOR.
    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public static final Parcelable.Creator<PaymentHolder> CREATOR = new Parcelable.Creator<PaymentHolder>() {

        // Returns the current in-process holder instance.
        @Override
        public PaymentHolder createFromParcel(Parcel parcel) {
            // Null if no holder has been constructed in this process.
            return instance;
        }

        @Override
        public PaymentHolder[] newArray(int i) {
            return new PaymentHolder[i];
        }
    };
}
