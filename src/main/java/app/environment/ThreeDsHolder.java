package app.environment;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callback.TypedCallback;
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
    public TypedCallback<RefundResponse> threeDsData = null;
    public TypedCallback<VoidResponse> threeDsResult = null;

    public ThreeDsHolder(Context context) {
        super(context);
        instance = this;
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
