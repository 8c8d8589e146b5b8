/*
 * Holds the six-month offer card's views, found by the caller and stored unchanged in public final
 * fields. The class does no lookup or checking, so a field is null exactly when null was passed
 * for it. ProSaleBinding holds one instance as its sixMonthOffer field.
 */
package app.common.core.binding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

/**
 * View binding for R.layout.six_month_offer, written by hand with the views ProSaleFrag binds.
 */
public final class SixMonthOfferBinding {
    /**
     * Private; getRoot is the only way to read the card's outer layout.
     */
    private final ConstraintLayout rootView;
    public final Guideline guideline16;
    public final TextView proSaleOfferBargainAmount;
    public final TextView proSaleOfferTimeSpan;
    public final TextView proSaleOfferTimeUnit;
    public final TextView proSaleOfferTotalPrice;
    public final TextView proSalePriceToUnit;
    public final TextView sixMonthAdText;

    /**
     * Arguments follow the field order; each one is copied straight into its field.
     */
    public SixMonthOfferBinding(ConstraintLayout rootView, Guideline guideline16, TextView proSaleOfferBargainAmount,
            TextView proSaleOfferTimeSpan, TextView proSaleOfferTimeUnit, TextView proSaleOfferTotalPrice,
            TextView proSalePriceToUnit, TextView sixMonthAdText) {
        this.rootView = rootView;
        this.guideline16 = guideline16;
        this.proSaleOfferBargainAmount = proSaleOfferBargainAmount;
        this.proSaleOfferTimeSpan = proSaleOfferTimeSpan;
        this.proSaleOfferTimeUnit = proSaleOfferTimeUnit;
        this.proSaleOfferTotalPrice = proSaleOfferTotalPrice;
        this.proSalePriceToUnit = proSalePriceToUnit;
        this.sixMonthAdText = sixMonthAdText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
