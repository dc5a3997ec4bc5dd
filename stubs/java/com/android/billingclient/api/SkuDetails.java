/* Stand-in for the Play Billing library (billing service, not rebuilt here): one product of the local list. */
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class SkuDetails {
    private final String sku, type, currency;
    private final long micros;

    SkuDetails(String sku, String type, long micros, String currency) {
        this.sku = sku;
        this.type = type;
        this.micros = micros;
        this.currency = currency;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    /**
     * The SKU id stands in for the title, unlike Play Billing, which gives the product's listed
     * title.
     */
    public String getTitle() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return micros;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }

    public String getPrice() {
        NumberFormat f = NumberFormat.getCurrencyInstance(Locale.US);
        f.setCurrency(Currency.getInstance(currency));
        return f.format(micros / 1e6);
    }
}
