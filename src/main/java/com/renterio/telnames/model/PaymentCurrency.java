/*
 * Holds a currency's description, code and symbol together with a selection flag. The constructor
 * clears the flag and callers toggle it through setSelected.
 */
package com.renterio.telnames.model;

public class PaymentCurrency
{
    private String mCurrencyDesc = null;
    private String mCurrencyCode = null;
    private String mCurrencySymbol = null;

    public PaymentCurrency(String desc, String code, String Symbol)
    {
        this.mCurrencyDesc = desc;
        this.mCurrencyCode = code;
        this.mCurrencySymbol = Symbol;
        this.setSelected(false);
    }

    public String getCurrencyDesc()
    {
        return mCurrencyDesc;
    }

    public String getCurrencyCode()
    {
        return mCurrencyCode;
    }

    public String getCurrencySymbol()
    {
        return mCurrencySymbol;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }

    /**
     * Declared after the methods, but it is initialized before the constructor body runs, so the
     * constructor's setSelected(false) restates the same default.
     */
    private boolean isSelected = false;

}
