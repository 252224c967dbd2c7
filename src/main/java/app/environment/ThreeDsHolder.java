package app.environment;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.api.nonce.CardVerifyNonceApi;
import app.callback.TypedCallback;
import app.response.BaseResponse;
import app.response.refund.RefundResponse;
import app.response.refund.VoidResponse;

// Callback holder whose last created instance is restored by its Parcelable CREATOR.
public final class ThreeDsHolder extends EnvironmentSettings implements Parcelable {
    /**
     * Each constructor call replaces it, so CREATOR returns the newest holder, not necessarily the
     * one that was parceled.
     */
    public static ThreeDsHolder instance;
    /**
     * Both callbacks live on this one holder and are restored together through instance.
     */
    public TypedCallback<RefundResponse> callback = null;
    public TypedCallback<VoidResponse> verifyCallback = null;

    public ThreeDsHolder(Context context) {
        super(context);
        instance = this;
    }

    /**
     * Shows the 3-D Secure page; its nonce or error reaches nonceCallback, kept as the first-payment
     * callback (RefundResponse) or the card-verification one (VoidResponse) as api picks.
     */
    @SuppressWarnings("unchecked")
    public void start3DSecure(String html, CardVerifyNonceApi api, TypedCallback<? extends BaseResponse> nonceCallback) {
        if (api == CardVerifyNonceApi.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS) {
            callback = (TypedCallback<RefundResponse>) nonceCallback;
        } else {
            verifyCallback = (TypedCallback<VoidResponse>) nonceCallback;
        }
        instance = this;
        startSecurePage(html, "ActivityPrimiPagamenti", this, api);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Nothing is serialized because the current running instance is restored by CREATOR.
    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public static final Parcelable.Creator<ThreeDsHolder> CREATOR = new Parcelable.Creator<ThreeDsHolder>() {

        // Returns the current in-process holder instance.
        @Override
        public ThreeDsHolder createFromParcel(Parcel parcel) {
            // Null if no holder has been constructed in this process.
            return instance;
        }

        @Override
        public ThreeDsHolder[] newArray(int i) {
            return new ThreeDsHolder[i];
        }
    };
}
