/*
 * Groups the sale screen's views for ProSaleFrag, with the three offer cards held as their own
 * nested bindings rather than as single views. The constructor stores every view it is passed. It
 * then finds the two legal-link texts itself, so those two depend on the root's layout holding
 * views with those ids. findViewById returns null for an id that is absent, and the field is then
 * null. Every field is final and set once, and getRoot returns the top layout.
 */
package app.common.core.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zalrirel.zenvilin.R;

/**
 * View binding for R.layout.pro_sale, written by hand with the views ProSaleFrag binds; the two
 * legal links, which its constructor call does not pass, are looked up in the root.
 */
public final class ProSaleBinding {
    private final ConstraintLayout rootView;
    public final Button button2;
    public final CardView cardView5;
    /**
     * A nested binding for the monthly card; sixMonthOffer and yearlyOffer are held the same way.
     */
    public final MonthOfferBinding monthOffer;
    public final TextView noThanksButton;
    public final ConstraintLayout offerContainer;
    public final ImageView proSaleAdImg;
    public final TextView proSaleAppName;
    public final SixMonthOfferBinding sixMonthOffer;
    public final TabLayout tabLayout3;
    public final TextView textView26;
    public final TextView textView27;
    public final TextView textView28;
    public final TextView textView29;
    public final ViewPager2 viewPager;
    public final YearlyOfferBinding yearlyOffer;
    public final TextView privacyPolicyText;
    public final TextView termsOfUseText;

    public ProSaleBinding(ConstraintLayout rootView, Button button2, CardView cardView5,
            MonthOfferBinding monthOffer, TextView noThanksButton, ConstraintLayout offerContainer,
            ImageView proSaleAdImg, TextView proSaleAppName, SixMonthOfferBinding sixMonthOffer,
            TabLayout tabLayout3, TextView textView26, TextView textView27, TextView textView28,
            TextView textView29, ViewPager2 viewPager, YearlyOfferBinding yearlyOffer) {
        this.rootView = rootView;
        this.button2 = button2;
        this.cardView5 = cardView5;
        this.monthOffer = monthOffer;
        this.noThanksButton = noThanksButton;
        this.offerContainer = offerContainer;
        this.proSaleAdImg = proSaleAdImg;
        this.proSaleAppName = proSaleAppName;
        this.sixMonthOffer = sixMonthOffer;
        this.tabLayout3 = tabLayout3;
        this.textView26 = textView26;
        this.textView27 = textView27;
        this.textView28 = textView28;
        this.textView29 = textView29;
        this.viewPager = viewPager;
        this.yearlyOffer = yearlyOffer;
        // These calls use the rootView argument and search its whole subtree, including the nested
        // offer cards, so a duplicate id inside a card could be the one found.
        this.privacyPolicyText = rootView.findViewById(R.id.privacy_policy_text);
        this.termsOfUseText = rootView.findViewById(R.id.terms_of_use_text);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
