/*
 * Keeps one process-wide list of payment currencies and tracks the chosen one through each
 * PaymentCurrency's selected flag. getInstance builds the list on first use, so
 * TelnamesApp.getAppContext() must already return a usable Context then. Selecting by code or by
 * position sets one matching flag and clears all the others. getSelectedPaymentCurrencyOption
 * reads the flags back and falls back to the first entry. The list order fixes positions, and
 * index 0 is the default everywhere.
 */
package com.renterio.telnames.model;

import android.content.Context;

import com.renterio.telnames.TelnamesApp;
import com.cyvafen.tel.R;

import java.util.ArrayList;

/** Helper class containing a list of available currency options */
public class TelnamesPaymentHelper {
    /**
     * Public and mutable, so callers can reorder or replace entries. Every method here indexes
     * into it, and several use get(0), so an empty list makes them throw.
     */
    public ArrayList<PaymentCurrency> mCurrencyOptions;
    
    /**
     * Created once and then reused, so the selected flags persist across every caller for the life
     * of the process.
     */
    private static TelnamesPaymentHelper mInstance = null;
    private TelnamesPaymentHelper(){
        populatePaymentCurrencyOptions();
    }
    
    /**
     * Only the first call builds the list. Later calls return the same object with whatever
     * selection it holds.
     */
    public static TelnamesPaymentHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TelnamesPaymentHelper();
        }
        return mInstance;
    }
    
    // Reset all currency option to unselect except for the first one (GBP)
    public void resetOptions() {
        // The call marks index 0 selected and clears every other flag. The returned currency is
        // discarded.
        getPaymentCurrencyOption(0);
    }
    
    /** Get and select a currency according to it's currency's code 
     * @return Default currency option (GBP) if parameter not found or is null */
    public PaymentCurrency findPaymentCurrencyOption (String aCurrencyCode) {
        // Index 0 is the fallback. If no code matches, the loop clears every flag, including index
        // 0's, and index 0 is returned unselected. A later getSelectedPaymentCurrencyOption would
        // then select index 0.
        PaymentCurrency currency = mCurrencyOptions.get(0);
        
        for (int i = 0; i < mCurrencyOptions.size(); i++) {
            // The match ignores letter case. A null code never matches, because equalsIgnoreCase
            // returns false for null. If two entries share a code, both end up selected and the
            // later one is returned.
            if ( mCurrencyOptions.get(i).getCurrencyCode().equalsIgnoreCase(aCurrencyCode) ) {
                currency = mCurrencyOptions.get(i);
                currency.setSelected(true);
            } else {
                mCurrencyOptions.get(i).setSelected(false);
            }
        }
        
        return currency;
    }
    
    /** Get and select a currency according to it's position in the list 
     * @return The currency option at the given position */
    public PaymentCurrency getPaymentCurrencyOption (int aListPosition) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size-1, before any flag is
        // touched.
        PaymentCurrency currency = mCurrencyOptions.get(aListPosition);
        
        for (int i = 0; i < mCurrencyOptions.size(); i++) {
            // Only the given position ends up flagged. For example, position 2 in the 24-entry
            // list leaves index 2 selected and the other 23 cleared.
            if ( aListPosition == i ) {
                currency = mCurrencyOptions.get(i);
                currency.setSelected(true);
            } else {
                mCurrencyOptions.get(i).setSelected(false);
            }
        }
        
        return currency;
    }
    
    /** Get selected currency
     * @return First currency option (GBP) if nothing is selected */
    public PaymentCurrency getSelectedPaymentCurrencyOption () {
        // The loop does not stop at the first match, so if several flags are set, the last flagged
        // entry wins. Flags at 1 and 3 return index 3.
        PaymentCurrency currency = mCurrencyOptions.get(0);
        boolean isSelected = false;
        
        for (int i = 0; i < mCurrencyOptions.size(); i++) {
            if ( mCurrencyOptions.get(i).isSelected() ) {
                currency = mCurrencyOptions.get(i);
                isSelected = true;
            }
        }
        
        // When nothing was flagged, this read changes state: index 0 becomes selected, so later
        // reads see it as the current choice.
        if (!isSelected)
            currency.setSelected(true);
        
        return currency;
    }
    
    private void populatePaymentCurrencyOptions () {
        // Strings are resolved once, here, in the locale current at first use. The list is never
        // rebuilt, so later locale changes do not reach it.
        Context ctx = TelnamesApp.getAppContext();
        mCurrencyOptions = new ArrayList<PaymentCurrency>();
        
        // Insertion order fixes each currency's position. getPaymentCurrencyOption indexes into
        // this order, and every fallback uses index 0, so the entry added first is the default.
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_gbp_desc), 
                ctx.getString(R.string.payments_currency_gbp), ctx.getString(R.string.payments_currency_gbp_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_eur_desc), 
                ctx.getString(R.string.payments_currency_eur), ctx.getString(R.string.payments_currency_eur_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_usd_desc), 
                ctx.getString(R.string.payments_currency_usd), ctx.getString(R.string.payments_currency_usd_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_cad_desc), 
                ctx.getString(R.string.payments_currency_cad), ctx.getString(R.string.payments_currency_cad_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_jpy_desc), 
                ctx.getString(R.string.payments_currency_jpy), ctx.getString(R.string.payments_currency_jpy_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_aud_desc), 
                ctx.getString(R.string.payments_currency_aud), ctx.getString(R.string.payments_currency_aud_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_nzd_desc), 
                ctx.getString(R.string.payments_currency_nzd), ctx.getString(R.string.payments_currency_nzd_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_chf_desc), 
                ctx.getString(R.string.payments_currency_chf), ctx.getString(R.string.payments_currency_chf_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_hkd_desc), 
                ctx.getString(R.string.payments_currency_hkd), ctx.getString(R.string.payments_currency_hkd_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_sgd_desc), 
                ctx.getString(R.string.payments_currency_sgd), ctx.getString(R.string.payments_currency_sgd_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_sek_desc), 
                ctx.getString(R.string.payments_currency_sek), ctx.getString(R.string.payments_currency_sek_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_dkk_desc), 
                ctx.getString(R.string.payments_currency_dkk), ctx.getString(R.string.payments_currency_dkk_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_pln_desc), 
                ctx.getString(R.string.payments_currency_pln), ctx.getString(R.string.payments_currency_pln_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_nok_desc), 
                ctx.getString(R.string.payments_currency_nok), ctx.getString(R.string.payments_currency_nok_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_huf_desc), 
                ctx.getString(R.string.payments_currency_huf), ctx.getString(R.string.payments_currency_huf_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_czk_desc), 
                ctx.getString(R.string.payments_currency_czk), ctx.getString(R.string.payments_currency_czk_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_ils_desc), 
                ctx.getString(R.string.payments_currency_ils), ctx.getString(R.string.payments_currency_ils_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_mxn_desc), 
                ctx.getString(R.string.payments_currency_mxn), ctx.getString(R.string.payments_currency_mxn_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_brl_desc), 
                ctx.getString(R.string.payments_currency_brl), ctx.getString(R.string.payments_currency_brl_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_myr_desc), 
                ctx.getString(R.string.payments_currency_myr), ctx.getString(R.string.payments_currency_myr_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_php_desc), 
                ctx.getString(R.string.payments_currency_php), ctx.getString(R.string.payments_currency_php_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_twd_desc), 
                ctx.getString(R.string.payments_currency_twd), ctx.getString(R.string.payments_currency_twd_symb)));
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_thb_desc), 
                ctx.getString(R.string.payments_currency_thb), ctx.getString(R.string.payments_currency_thb_symb)));
        // The last entry, at index 23, which makes 24 options in all.
        mCurrencyOptions.add(new PaymentCurrency (ctx.getString(R.string.payments_currency_try_desc), 
                ctx.getString(R.string.payments_currency_try), ctx.getString(R.string.payments_currency_try_symb)));
    }
}
