package altezo.photo.editor.photoblur.ui.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import altezo.photo.editor.photoblur.R;
import unnamed.BillingManager;

/** The premium offer: Buy starts the purchase through BillingManager, Close leaves. */
public class BuyPremiumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_premium);
        findViewById(R.id.buttonBuyPremium).setOnClickListener(v -> buyPremium());
        findViewById(R.id.buttonClosePremium).setOnClickListener(v -> finish());
    }

    private void buyPremium() {
        // The store reports a finished purchase to BillingManager; here only a store that can't be
        // reached is answered, and the user stays non-premium.
        if (!BillingManager.INSTANCE.purchasePremium(this)) {
            Toast.makeText(this, R.string.premium_billing_unavailable, Toast.LENGTH_LONG).show();
        }
    }
}
