/*
 * Reads the store selection from ZippoApplication2 and shows that lighter's title, price and
 * cached preview image, with only the button that fits its price. Both buttons share onClick: the
 * buy button first asks BillingService for the purchase, and any click that gets past that check
 * records the purchase with the application and finishes with RESULT_CODE_PURCHASE for the calling
 * activity.
 */
package com.valrevex.zippo2.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevex.data.dto.application.Lighter;
import com.valrevex.zippo2.Constants;
import com.valrevex.zippo2.R;
import com.valrevex.zippo2.ZippoApplication2;

import java.io.File;

/**
 * Shows the lighter chosen in the store, unzipped in the cache. A free one is taken with the
 * download button, a paid one with the buy button once billing answers paid.
 */
public class StoreDetailView extends Activity implements View.OnClickListener {

    private Lighter lighter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_detail_view);

        ZippoApplication2 app = (ZippoApplication2) getApplication();
        // getStoreSelection is used as an index into getLighterList, so it must point at a Lighter
        // in that list.
        lighter = (Lighter) app.getLighterList().get(app.getStoreSelection());
        // Only a price of exactly zero counts as free.
        boolean isFree = lighter.getPrice() == 0;

        ((TextView) findViewById(R.id.title)).setText(lighter.getTitle());
        ((TextView) findViewById(R.id.price_text)).setText(isFree ? "Free" : "$" + lighter.getPrice());
        // The preview is looked up in the cache dir as the image name plus _f.png; an image name
        // of z1 gives z1_f.png.
        File preview = new File(getCacheDir(), lighter.getImageName() + "_f.png");
        ((ImageView) findViewById(R.id.preview)).setImageURI(Uri.fromFile(preview));

        View download = findViewById(R.id.downloadnow);
        View buy = findViewById(R.id.buy);
        // Exactly one of the two buttons is visible, so a free lighter never reaches the billing
        // request.
        download.setVisibility(isFree ? View.VISIBLE : View.GONE);
        buy.setVisibility(isFree ? View.GONE : View.VISIBLE);
        download.setOnClickListener(this);
        buy.setOnClickListener(this);
    }

    public void onClick(View v) {
        // The download button skips this test entirely; for the buy button, a false result from
        // requestPurchase shows the dialog and leaves the activity open.
        if (v.getId() == R.id.buy && !BillingService.requestPurchase(this, lighter.getImageName())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.billing_not_supported_title)
                    .setMessage(R.string.billing_not_supported_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        ((ZippoApplication2) getApplication()).purchaseLighter(lighter);
        // The purchase is recorded as soon as requestPurchase returns true, before this result
        // reaches the caller.
        setResult(Constants.RESULT_CODE_PURCHASE);
        finish();
    }
}
