/*
 * Carries the values of one completed front office payment together with the MAC, which is handed
 * to SignedResult. The five @PriorityField fields, TRANSACTION_ID, RESPONSE, AUTH_CODE, CURRENCY
 * and AMOUNT, match in order the fields that FrontOfficeCompletionTest signs for a result. The
 * other fields, such as alias, brand, date and the parameters map, sit outside that list. The
 * class has only a constructor and getters, so values are fixed once built.
 */
package app.response.result;

import com.google.gson.annotations.SerializedName;

import app.annotation.PriorityField;

import java.util.Date;
import java.util.HashMap;

// Result of the front office page, read from its result URL by ResultWebViewClient.
public class CompletionResult extends SignedResult {

    private String alias;

    @SerializedName("TRANSACTION_ID")
    @PriorityField(priority = 1)
    private String transactionId;

    @SerializedName("RESPONSE")
    @PriorityField(priority = 2)
    private String response;

    @SerializedName("AUTH_CODE")
    @PriorityField(priority = 3)
    private String authCode;

    /**
     * TRANSACTION_DATE and TRANSACTION_TIME read together; null when they don't parse.
     */
    private Date date;

    private String brand;

    /**
     * Read as a number: the query text "978" becomes 978, while the MAC is computed over the text
     * "978".
     */
    @SerializedName("CURRENCY")
    @PriorityField(priority = 4)
    private int currency;

    private String transactionType;

    /**
     * Kept as text so that the MAC input is the exact string sent; FrontOfficeCompletionTest shows
     * "1.00" against a MAC made over "25.00" failing as MAC_ERROR.
     */
    @SerializedName("AMOUNT")
    @PriorityField(priority = 5)
    private String amount;

    private String region;
    private String country;
    private String productType;
    private String liabilityShift;
    private String email;
    private String language;
    private String merchantNumber;
    /**
     * The constructor stores the caller's map itself and getParameters returns that same map, so
     * changes made through either reference show in this result.
     */
    private HashMap<String, String> parameters;

    public CompletionResult(String alias, String transactionId, String response, String authCode, Date date, String brand,
                            int currency, String transactionType, String amount, String region, String country,
                            String productType, String liabilityShift, String mac, String email, String language,
                            String merchantNumber, HashMap<String, String> parameters) {
        // The MAC goes to SignedResult; every other value is kept here.
        super(mac);
        this.alias = alias;
        this.transactionId = transactionId;
        this.response = response;
        this.authCode = authCode;
        this.date = date;
        this.brand = brand;
        this.currency = currency;
        this.transactionType = transactionType;
        this.amount = amount;
        this.region = region;
        this.country = country;
        this.productType = productType;
        this.liabilityShift = liabilityShift;
        this.email = email;
        this.language = language;
        this.merchantNumber = merchantNumber;
        this.parameters = parameters;
    }

    public String getAlias() {
        return alias;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getResponse() {
        return response;
    }

    public String getAuthCode() {
        return authCode;
    }

    public Date getDate() {
        return date;
    }

    public String getBrand() {
        return brand;
    }

    public int getCurrency() {
        return currency;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getAmount() {
        return amount;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public String getProductType() {
        return productType;
    }

    public String getLiabilityShift() {
        return liabilityShift;
    }

    public String getEmail() {
        return email;
    }

    public String getLanguage() {
        return language;
    }

    public String getMerchantNumber() {
        return merchantNumber;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }
}
