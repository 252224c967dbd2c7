package app.environment;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.api.nonce.NonceApi;
import app.callback.TypedCallback;
import app.response.reversal.ReversalResponse;

// Callback holder whose last created instance is restored by its Parcelable CREATOR.
public final class CardDataHolder extends EnvironmentSettings implements Parcelable {
    /**
     * Each constructor call replaces it, so CREATOR returns the newest holder, not necessarily the
     * one that was parceled.
     */
    public static CardDataHolder instance;
    public TypedCallback<ReversalResponse> callback = null;

    public CardDataHolder(Context context) {
        super(context);
        instance = this;
    }

    /**
     * Shows the 3-D Secure page; its nonce or error reaches nonceCallback.
     */
    public void start3DSecure(String html, NonceApi api, TypedCallback<ReversalResponse> nonceCallback) {
        callback = nonceCallback;
        instance = this;
        startSecurePage(html, "ActivityHP", this, api);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Nothing is serialized because the current running instance is restored by CREATOR.
    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public static final Parcelable.Creator<CardDataHolder> CREATOR = new Parcelable.Creator<CardDataHolder>() {

        // Returns the current in-process holder instance.
        @Override
        public CardDataHolder createFromParcel(Parcel parcel) {
            // Null if no holder has been constructed in this process.
            return instance;
        }

        @Override
        public CardDataHolder[] newArray(int i) {
            return new CardDataHolder[i];
        }
    };
}
