/*
 * Opens an OutSourceData item's photo link in whatever app handles ACTION_VIEW for that URI,
 * starting it from the adapter's activity. If no app can handle it, the stack trace is printed and
 * nothing else happens.
 */
package app.gallery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.gallery.model.OutSourceData;

public final class OpenLinkClickListener implements View.OnClickListener {
    public final VkUserAdapter owner;
    public final OutSourceData link;

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(link.getPhotoLink()));
            owner.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
        }
    }

    public OpenLinkClickListener(VkUserAdapter vkUserAdapter, OutSourceData dataModel) {
        owner = vkUserAdapter;
        link = dataModel;
    }
}
