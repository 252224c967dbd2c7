/*
 * Holds a front office request's fields, each with the wire name given by @SerializedName, and
 * signs itself while being built. The constructor stores every field, then asks the process-wide
 * XPay.macCalculator for a MAC and stores it with setMac. Only the @PriorityField fields enter the
 * MAC, in priority order; FrontOfficeCompletionTest shows the other fields posted after MAC=,
 * outside it. With no setters, the signed fields cannot change afterwards. XPay must be
 * constructed first, otherwise the static signer is null and the constructor throws
 * NullPointerException.
 */
package app.request;

import com.google.gson.annotations.SerializedName;

import app.XPay;
import app.annotation.FieldName;
import app.annotation.PriorityField;

import java.io.UnsupportedEncodingException;

/**
 * Request for the front office page with a completion result (ActivityFrontOfficeXP); the API key
 * is its TERMINAL_ID. Its MAC signs the fields that identify the payment, TRANSACTION_ID, CURRENCY
 * and AMOUNT in that order, then the secret key, as PaymentRequest signs codTrans, divisa and
 * importo.
 */
@FieldName
public class FrontOfficeRequest extends BaseRequest {

    @SerializedName("TRANSACTION_ID")
    @PriorityField(priority = 1)
    private String transactionId;

    /**
     * An int, so it appears as its decimal digits both in the form and in the MAC input: 978
     * becomes CURRENCY=978.
     */
    @SerializedName("CURRENCY")
    @PriorityField(priority = 2)
    private int currency;

    /**
     * Kept as the caller's text, so "25.00" is signed and posted exactly as written, with no
     * number formatting in between.
     */
    @SerializedName("AMOUNT")
    @PriorityField(priority = 3)
    private String amount;

    @SerializedName("ACTION_CODE")
    private String actionCode;

    @SerializedName("LANGUAGE")
    private String language;

    @SerializedName("NOTIFICATION_URL")
    private String notificationUrl;

    @SerializedName("VERSION_CODE")
    private String versionCode;

    @SerializedName("EMAIL")
    private String email;

    @SerializedName("CO_PLATFORM")
    private String coPlatform;

    @SerializedName("ORDER_DESC")
    private String orderDesc;

    @SerializedName("MESSAGE_TYPE")
    private String messageType;

    public FrontOfficeRequest(String terminalId, String transactionId, int currency, String amount, String actionCode,
                              String language, String notificationUrl, String versionCode, String email,
                              String coPlatform, String orderDesc, String messageType) throws UnsupportedEncodingException {
        super(terminalId);
        this.transactionId = transactionId;
        this.currency = currency;
        this.amount = amount;
        this.actionCode = actionCode;
        this.language = language;
        this.notificationUrl = notificationUrl;
        this.versionCode = versionCode;
        this.email = email;
        this.coPlatform = coPlatform;
        this.orderDesc = orderDesc;
        this.messageType = messageType;

        // Must stay after every assignment, because computeMac reads this object's fields; called
        // earlier it would sign nulls and a zero currency.
        setMac(XPay.macCalculator.computeMac(this));
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }

    public String getActionCode() {
        return actionCode;
    }

    public String getLanguage() {
        return language;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getEmail() {
        return email;
    }

    public String getCoPlatform() {
        return coPlatform;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public String getMessageType() {
        return messageType;
    }
}
