/*
 * Lookup table from currency code to display symbol, built once in the static block and then made
 * read-only.
 */
package com.galnotra.sdk.common.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Currency symbols by ISO 4217 code, used to label store prices.
 */
public final class SymbolMapping {

    private SymbolMapping() {
    }

    /**
     * A code not listed gives null from get. Symbols can repeat: JPY and CNY both map to "¥", so a
     * symbol alone does not name its currency.
     */
    public static final Map<String, String> currencyToSymbol;

    static {
        Map<String, String> m = new HashMap<>();
        m.put("USD", "$");
        m.put("EUR", "€");
        m.put("GBP", "£");
        m.put("JPY", "¥");
        m.put("CNY", "¥");
        m.put("KRW", "₩");
        m.put("TWD", "NT$");
        m.put("HKD", "HK$");
        m.put("SGD", "S$");
        m.put("AUD", "A$");
        m.put("CAD", "CA$");
        m.put("NZD", "NZ$");
        m.put("MXN", "MX$");
        m.put("BRL", "R$");
        m.put("INR", "₹");
        m.put("RUB", "₽");
        m.put("TRY", "₺");
        m.put("THB", "฿");
        m.put("VND", "₫");
        m.put("PHP", "₱");
        m.put("IDR", "Rp");
        m.put("MYR", "RM");
        m.put("ILS", "₪");
        m.put("PLN", "zł");
        m.put("UAH", "₴");
        m.put("ZAR", "R");
        // CHF has no separate sign here and shows its own code.
        m.put("CHF", "CHF");
        currencyToSymbol = Collections.unmodifiableMap(m);
    }
}
