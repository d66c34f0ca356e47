package com.stubs.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment gateway (a billing service that cannot be reached here). It takes the
 * "transaction_id", "amount" and "chat_row_id" extras and answers at once, with the same extras:
 * unpaid (RESULT_CANCELED) always, unless a test called setNextAnswerPaid(true) for the next
 * payment. Nothing in the app calls setNextAnswerPaid.
 */
public class PaymentGatewayActivity extends Activity {

    private static boolean nextAnswerPaid = false;

    /**
     * For tests only: makes the next payment answer paid (RESULT_OK).
     */
    public static void setNextAnswerPaid(boolean paid) {
        nextAnswerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtras(getIntent());
        setResult(nextAnswerPaid ? RESULT_OK : RESULT_CANCELED, data);
        nextAnswerPaid = false;
        finish();
    }
}
