// Stand-in for the payment drop-in screen (BraintreePaymentActivity). No billing service is built in,
// so it answers UNPAID: once started it finishes at once with RESULT_CANCELED and no data.
// Only a test may arrange one paid answer through answerPaidOnceForTest; the app never calls it.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Unlike the real drop-in, which shows a payment form and contacts Braintree, this draws nothing
 * and makes no network call.
 */
public class BraintreePaymentActivity extends Activity {
    private static final String EXTRA_PAYMENT_METHOD_NONCE =
            "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE";

    private static final AtomicReference<String> paidNonceForNextStart = new AtomicReference<String>();

    /**
     * TEST ONLY. Makes the next start of this activity finish with RESULT_OK and an Intent carrying
     * {@code nonce} under EXTRA_PAYMENT_METHOD_NONCE; later starts answer unpaid again.
     * Passing null withdraws an answer that was not used yet.
     */
    public static void answerPaidOnceForTest(String nonce) {
        paidNonceForNextStart.set(nonce);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nonce = paidNonceForNextStart.getAndSet(null);
        if (nonce != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PAYMENT_METHOD_NONCE, nonce));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
