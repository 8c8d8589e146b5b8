package app.gallery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.gallery.model.VKUser;

public final class VkProfileClickListener implements View.OnClickListener {
    public final VkUserAdapter owner;
    public final VKUser profile;

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // %s accepts any userId type, and a null id becomes the text "null".
            intent.setData(Uri.parse(String.format("vkontakte://profile/%s", profile.getUserId())));
            owner.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // Fall back to the web profile when the VK app is not installed
            intent.setData(Uri.parse("https://vk.com/id" + profile.getUserId()));
            // This second start is not caught, so when nothing handles the web link,
            // ActivityNotFoundException leaves onClick.
            owner.getActivity().startActivity(intent);
        }
    }

    public VkProfileClickListener(VkUserAdapter vkUserAdapter, VKUser user) {
        owner = vkUserAdapter;
        profile = user;
    }
}
