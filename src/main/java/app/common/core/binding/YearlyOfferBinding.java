/*
 * Holds the yearly offer card's views in public final fields set once by the constructor. The
 * caller supplies every view, because the class looks nothing up. ProSaleBinding exposes it as
 * yearlyOffer, next to the other two cards.
 */
package app.common.core.binding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

/**
 * View binding for R.layout.yearly_offer, written by hand with the views ProSaleFrag binds.
 */
public final class YearlyOfferBinding {
    /**
     * Private; read through getRoot, which returns the same object every time.
     */
    private final ConstraintLayout rootView;
    public final Guideline guideline17;
    public final TextView pearlyPricePerMonth;
    public final TextView yealrTotalPrice;
    public final TextView yearlyAdText;
    public final ConstraintLayout yearlyOffer;
    public final TextView yearlySaleOfferBargainAmount;
    public final TextView yearlyTimeSpan;
    public final TextView yearlyUnit;

    /**
     * Stores each argument in its same-named field; the inner yearlyOffer layout is a separate
     * field from the root.
     */
    public YearlyOfferBinding(ConstraintLayout rootView, Guideline guideline17, TextView pearlyPricePerMonth,
            TextView yealrTotalPrice, TextView yearlyAdText, ConstraintLayout yearlyOffer,
            TextView yearlySaleOfferBargainAmount, TextView yearlyTimeSpan, TextView yearlyUnit) {
        this.rootView = rootView;
        this.guideline17 = guideline17;
        this.pearlyPricePerMonth = pearlyPricePerMonth;
        this.yealrTotalPrice = yealrTotalPrice;
        this.yearlyAdText = yearlyAdText;
        this.yearlyOffer = yearlyOffer;
        this.yearlySaleOfferBargainAmount = yearlySaleOfferBargainAmount;
        this.yearlyTimeSpan = yearlyTimeSpan;
        this.yearlyUnit = yearlyUnit;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
