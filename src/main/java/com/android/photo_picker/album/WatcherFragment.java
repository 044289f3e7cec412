package com.android.photo_picker.album;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * One page of the picker's preview: the full picture of one media item. Pages are kept per
 * position, so getFragment(position) hands back the same page for the same position.
 */
public class WatcherFragment extends Fragment {

    /**
     * Static, so pages outlive one picker screen until clear() runs. Single pages are never
     * removed, and a position always maps to the one page first made for it.
     */
    private static final SparseArray<WatcherFragment> FRAGMENTS = new SparseArray<>();

    private MediaMeta media;
    private ImageView imageView;

    public static WatcherFragment getFragment(int position) {
        WatcherFragment fragment = FRAGMENTS.get(position);
        if (fragment == null) {
            fragment = new WatcherFragment();
            FRAGMENTS.put(position, fragment);
        }
        return fragment;
    }

    /** Drops the kept pages when the picker closes. */
    static void clear() {
        FRAGMENTS.clear();
    }

    public void setMedia(MediaMeta media) {
        this.media = media;
        // imageView is null before onCreateView and after onDestroyView. The media is kept, and
        // onCreateView shows it once the view exists again.
        if (imageView != null) {
            show();
        }
    }

    public MediaMeta getMedia() {
        return media;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (media != null) {
            show();
        }
        return imageView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view dropped, setMedia only stores the media and does not load into a detached
        // view.
        imageView = null;
    }

    private void show() {
        MediaImageLoader.loadFull(imageView.getContext(), media, imageView);
    }
}
