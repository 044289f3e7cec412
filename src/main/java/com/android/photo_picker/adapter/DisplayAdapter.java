/*
 * Feeds a ViewPager with one WatcherFragment per media item. The fragment for each position comes
 * from WatcherFragment.getFragment and is given its media item before being returned.
 */
package com.android.photo_picker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.photo_picker.album.MediaMeta;
import com.android.photo_picker.album.WatcherFragment;

import java.util.List;

public class DisplayAdapter extends FragmentStatePagerAdapter {
    public final List<? extends MediaMeta> mediaList;

    public DisplayAdapter(FragmentManager maneger, List<? extends MediaMeta> mediaList) {
        super(maneger);
        // The caller's list is kept by reference, so later changes to it show up after
        // notifyDataSetChanged.
        this.mediaList = mediaList;
    }

    @Override
    public WatcherFragment getItem(int position) {
        // getFragment(position) is called once to set the media and once more to supply the
        // returned fragment.
        WatcherFragment.getFragment(position).setMedia(mediaList.get(position));
        return WatcherFragment.getFragment(position);
    }

    @Override
    public int getCount() {
        return mediaList != null ? mediaList.size() : 0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reports every item as gone, so notifyDataSetChanged makes the pager drop and re-create
        // all its fragments instead of keeping stale ones.
        return POSITION_NONE;
    }
}
