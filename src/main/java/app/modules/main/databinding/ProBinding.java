/*
 * Holds the pro offer screen's views in public final fields for ProFrag. The caller finds every
 * view and passes it in, and the constructor stores each in the field of the same name with no
 * lookup or check. There is no inflate or bind method, so everything rests on the constructor
 * call. The thirty-two views after the root are positional: swapping two arguments of the same
 * type still compiles and puts the views in the wrong fields.
 */
package app.modules.main.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

/**
 * View binding for R.layout.fragment_pro, written by hand with the views ProFrag binds.
 */
public final class ProBinding {
    /**
     * Private; reached through getRoot, already typed as ConstraintLayout so callers need no cast.
     */
    private final ConstraintLayout rootView;
    public final ConstraintLayout adsTextContainer;
    public final TextView and;
    public final ConstraintLayout constraintLayout3;
    public final ConstraintLayout constraintLayout4;
    public final ConstraintLayout constraintLayout5;
    public final ConstraintLayout constraintLayout6;
    public final ConstraintLayout constraintLayout7;
    public final ImageView firstAdImage;
    public final TextView firstAdText;
    public final TextView firstAdTextTitle;
    public final TextView freeTrialText;
    public final TextView freeTrialYearlyPrice;
    public final Button goProButton;
    public final Guideline guideline15;
    public final Guideline guideline6;
    public final Guideline guideline7;
    public final Guideline guideline9;
    public final ImageView imageView4;
    public final ImageView imageView5;
    public final TextView privacyOlicy;
    public final TextView recurringBilling;
    public final TextView secondAdText;
    public final TextView secondAdTitle;
    public final ImageView seondAdImage;
    public final TextView termsOfUse;
    public final TextView textView;
    public final TextView textView4;
    public final TextView textView6;
    public final TextView textView7;
    public final ImageView thirdAdImage;
    public final TextView thirdAdText;
    public final TextView thirdAdTitle;

    /**
     * The parameters, like the fields, are sorted by the characters of their names. guideline15
     * therefore comes before guideline6 and textView before textView4, which helps when matching a
     * call against this list.
     */
    public ProBinding(ConstraintLayout rootView, ConstraintLayout adsTextContainer, TextView and,
            ConstraintLayout constraintLayout3, ConstraintLayout constraintLayout4, ConstraintLayout constraintLayout5,
            ConstraintLayout constraintLayout6, ConstraintLayout constraintLayout7, ImageView firstAdImage,
            TextView firstAdText, TextView firstAdTextTitle, TextView freeTrialText, TextView freeTrialYearlyPrice,
            Button goProButton, Guideline guideline15, Guideline guideline6, Guideline guideline7, Guideline guideline9,
            ImageView imageView4, ImageView imageView5, TextView privacyOlicy, TextView recurringBilling,
            TextView secondAdText, TextView secondAdTitle, ImageView seondAdImage, TextView termsOfUse,
            TextView textView, TextView textView4, TextView textView6, TextView textView7, ImageView thirdAdImage,
            TextView thirdAdText, TextView thirdAdTitle) {
        // Each line copies one argument into its field, so a field is null only when the caller
        // passed null for it.
        this.rootView = rootView;
        this.adsTextContainer = adsTextContainer;
        this.and = and;
        this.constraintLayout3 = constraintLayout3;
        this.constraintLayout4 = constraintLayout4;
        this.constraintLayout5 = constraintLayout5;
        this.constraintLayout6 = constraintLayout6;
        this.constraintLayout7 = constraintLayout7;
        this.firstAdImage = firstAdImage;
        this.firstAdText = firstAdText;
        this.firstAdTextTitle = firstAdTextTitle;
        this.freeTrialText = freeTrialText;
        this.freeTrialYearlyPrice = freeTrialYearlyPrice;
        this.goProButton = goProButton;
        this.guideline15 = guideline15;
        this.guideline6 = guideline6;
        this.guideline7 = guideline7;
        this.guideline9 = guideline9;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.privacyOlicy = privacyOlicy;
        this.recurringBilling = recurringBilling;
        this.secondAdText = secondAdText;
        this.secondAdTitle = secondAdTitle;
        this.seondAdImage = seondAdImage;
        this.termsOfUse = termsOfUse;
        this.textView = textView;
        this.textView4 = textView4;
        this.textView6 = textView6;
        this.textView7 = textView7;
        this.thirdAdImage = thirdAdImage;
        this.thirdAdText = thirdAdText;
        this.thirdAdTitle = thirdAdTitle;
    }

    /**
     * Returns the root passed to the constructor, the same object on every call.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
