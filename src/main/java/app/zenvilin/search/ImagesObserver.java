/*
 * Copies each emitted image list into the HomeFragment's galleryPhotos, switches the fragment to
 * its gallery view and refreshes the adapter.
 */
package app.zenvilin.search;

import android.util.Log;

import com.zalrirel.zenvilin.MainActivityFragments.HomeFragment;

import app.gallery.GalleryAdapter;
import androidx.lifecycle.Observer;

import java.util.ArrayList;

public final class ImagesObserver implements Observer {
    public final HomeFragment fragment;

    public ImagesObserver(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        ArrayList arrayList = (ArrayList) obj;
        fragment.showGalleryState();
        GalleryAdapter adapter = fragment.galleryAdapter;
        Log.d("Images", "Adapter " + adapter);
        Log.d("Images", "All Images Fetched : " + arrayList.size());
        // The list is replaced in place rather than reassigned, so holders of the galleryPhotos
        // reference see the new contents.
        fragment.galleryPhotos.clear();
        fragment.galleryPhotos.addAll(arrayList);
        Log.d("Images", "Detected Face Images Size: " + fragment.galleryPhotos.size());
        // With no adapter yet, the photos are still copied, but nothing is notified.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
