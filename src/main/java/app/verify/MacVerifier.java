/*
 * Verifies a response's MAC against the digest computed by XPay.macCalculator. The calculator must
 * exist and hold a non-empty key, or a ConfigurationException is thrown. The two entry points
 * differ in what counts as a missing MAC and in whether server error codes raise an exception. In
 * both, an UnsupportedEncodingException from the computation is logged and turns into false.
 */
package app.verify;

import app.XPay;
import app.core.XPayLog;
import app.core.exception.ConfigurationException;
import app.core.exception.ResponseException;
import app.response.BaseResponse;
import app.response.result.SignedResult;

import java.io.UnsupportedEncodingException;

// Checks response MACs against the one calculated with the configured secret key.
public final class MacVerifier {

    public static <RESPONSE extends BaseResponse> boolean verifyPaymentMac(RESPONSE response) throws ConfigurationException, ResponseException {
        try {
            if (XPay.macCalculator == null) {
                throw new ConfigurationException("You need to initialize XPay with XPay(Context, SecretKey)");
            }
            if (XPay.macCalculator.getKey() == null || XPay.macCalculator.getKey().equals("")) {
                throw new ConfigurationException("You need to set up the secret key");
            }

            // The digest is computed first, so an encoding failure returns false even when no MAC
            // came back.
            String digest = XPay.macCalculator.computeMac(response);
            // A null MAC or one made of a single space counts as absent. Otherwise the comparison
            // is exact and case-sensitive, so abc against ABC fails and is logged.
            if (response.getMac() != null && !response.getMac().equals(" ")) {
                boolean correctMac = response.getMac().equals(digest);
                if (!correctMac) {
                    XPayLog.logError("Invalid MAC.\nReceived MAC:" + response.getMac() + "\nCalculated MAC: " + digest);
                }
                return correctMac;
            }

            // With no MAC, error codes 50 and 99 become a ResponseException carrying the server's
            // code and message; any other code returns false. This step needs getError() to be
            // non-null.
            if (response.getError().getCode().equals("50") || response.getError().getCode().equals("99")) {
                throw new ResponseException(response.getError().getCode(), response.getError().getMessage());
            }
            return false;
        } catch (UnsupportedEncodingException ex) {
            XPayLog.logError(ex.getMessage());
            return false;
        }
    }

    public static <RESPONSE extends SignedResult> boolean verifySignedMac(RESPONSE response) throws ConfigurationException {
        try {
            if (XPay.macCalculator == null) {
                throw new ConfigurationException("You need to initialize XPay with XPay(Context, SecretKey)");
            }
            if (XPay.macCalculator.getKey() == null || XPay.macCalculator.getKey().equals("")) {
                throw new ConfigurationException("You need to set up the secret key");
            }

            String digest = XPay.macCalculator.computeMac(response);
            // Unlike verifyPaymentMac, a single-space MAC is compared rather than treated as
            // absent, and no error code is examined.
            if (response.getMac() != null) {
                boolean correctMac = response.getMac().equals(digest);
                if (!correctMac) {
                    XPayLog.logError("Invalid MAC.\nReceived MAC:" + response.getMac() + "\nCalculated MAC: " + digest);
                }
                return correctMac;
            }
            return false;
        } catch (UnsupportedEncodingException ex) {
            XPayLog.logError(ex.getMessage());
            return false;
        }
    }
}
