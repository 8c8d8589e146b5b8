/*
 * Finds the home screen's views by id under a root view. The root is either inflated here from
 * fragment_main or passed in already inflated. inflate hands its result to bind, which is the only
 * path to the private constructor. Each field is looked up once at construction and stays null if
 * the layout has no view with that id.
 */
package app.core.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrirel.zenvilin.R;

/**
 * View binding for R.layout.fragment_main, written by hand with the views HomeFragment uses.
 */
public final class FragmentMainBinding {
    private final View rootView;
    public final LinearLayout toolbarTitle;
    public final TextView mainToolbarTitle;
    public final TextView proText;
    public final LinearLayout galleryCl;
    public final LinearLayout cameraCl;
    public final LinearLayout previousCl;
    public final RecyclerView galeryRv;
    public final TextView view2;
    public final ProgressBar imageLoadProgress;

    /**
     * Private, so every instance comes through bind and so looks its views up from one root.
     */
    private FragmentMainBinding(View rootView) {
        this.rootView = rootView;
        toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        mainToolbarTitle = rootView.findViewById(R.id.main_toolbar_title);
        proText = rootView.findViewById(R.id.pro_text);
        galleryCl = rootView.findViewById(R.id.gallery_cl);
        cameraCl = rootView.findViewById(R.id.camera_cl);
        previousCl = rootView.findViewById(R.id.previous_cl);
        galeryRv = rootView.findViewById(R.id.galery_rv);
        view2 = rootView.findViewById(R.id.view2);
        imageLoadProgress = rootView.findViewById(R.id.image_load_progress);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * With attachToParent true, LayoutInflater.inflate returns the parent instead of the new
     * layout, so the ids are then searched under the parent.
     */
    public static FragmentMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflater.inflate(R.layout.fragment_main, parent, attachToParent));
    }

    public static FragmentMainBinding bind(View rootView) {
        return new FragmentMainBinding(rootView);
    }
}
