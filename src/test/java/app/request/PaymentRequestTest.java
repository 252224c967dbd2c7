/*
 * Checks that a payment request's MAC is the lower-case hex SHA-1 of transaction code, currency
 * and amount, followed by the key.
 */
package app.request;

import static org.junit.Assert.assertEquals;

import app.XPay;

import org.junit.Test;

public class PaymentRequestTest {

    @Test
    public void macIsLowerCaseHexSha1OfCodTransDivisaImportoThenKey() throws Exception {
        // Built only for its effect: the expected MAC ends with "k3y", so the request gets its key
        // from state set here.
        new XPay(null, "k3y");
        PaymentRequest request = new PaymentRequest("ALIAS", "ORD-7", "EUR", 1250);
        // SHA-1 of "codTrans=ORD-7divisa=EURimporto=1250k3y": the alias is not signed.
        assertEquals("4e0227f21c400b15798d101189f26b500913a32b", request.getMac());
    }
}
