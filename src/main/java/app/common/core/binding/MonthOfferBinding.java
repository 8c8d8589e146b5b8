/*
 * Holds the monthly offer card's views so that ProSaleBinding can expose them as one group. The
 * caller finds each view and passes it in, because the class does no lookup of its own. Fields are
 * set once in the constructor and never change. getRoot gives the card's outer layout, which is
 * kept apart from the monthOffer layout field.
 */
package app.common.core.binding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

/**
 * View binding for R.layout.month_offer, written by hand with the views ProSaleFrag binds.
 */
public final class MonthOfferBinding {
    /**
     * Private, so callers reach the root only through getRoot.
     */
    private final ConstraintLayout rootView;
    public final Guideline guideline18;
    public final ConstraintLayout monthOffer;
    public final TextView monthOfferAdText;
    public final TextView monthOfferTotalPrice;
    public final TextView monthlyOfferTimeSpan;
    public final TextView monthlyStandartPrice;
    public final TextView montlyOfferUnit;
    public final TextView montlyPriceUnit;

    /**
     * Arguments are stored as given, in field order; nothing is checked for null.
     */
    public MonthOfferBinding(ConstraintLayout rootView, Guideline guideline18, ConstraintLayout monthOffer,
            TextView monthOfferAdText, TextView monthOfferTotalPrice, TextView monthlyOfferTimeSpan,
            TextView monthlyStandartPrice, TextView montlyOfferUnit, TextView montlyPriceUnit) {
        this.rootView = rootView;
        this.guideline18 = guideline18;
        this.monthOffer = monthOffer;
        this.monthOfferAdText = monthOfferAdText;
        this.monthOfferTotalPrice = monthOfferTotalPrice;
        this.monthlyOfferTimeSpan = monthlyOfferTimeSpan;
        this.monthlyStandartPrice = monthlyStandartPrice;
        this.montlyOfferUnit = montlyOfferUnit;
        this.montlyPriceUnit = montlyPriceUnit;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
