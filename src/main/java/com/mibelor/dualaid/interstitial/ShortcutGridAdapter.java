/*
 * Feeds a list of ImageFolder items to a grid or list view, inflating R.layout.mo0 for each cell,
 * with a label "name (count)" and a cover image loaded through GlideUtil. Recycled cells keep
 * their ViewHolder as the view tag.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.dualaid.R;
import com.galtenor.kxqp.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class ShortcutGridAdapter extends BaseAdapter {
    private Activity activity;
    private ViewHolder holder;
    private List<ImageFolder> items;

    public ShortcutGridAdapter(Activity activity, List<ImageFolder> items) {
        this.activity = activity;
        if (items != null && items.size() > 0) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        // A null list reports zero items, so the view shows nothing instead of failing.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ImageFolder getItemAt(int position) {
        // Null or empty lists give null; a position past the end of a non-empty list still throws
        // from List.get.
        if (this.items != null && this.items.size() > 0) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new cell is inflated once and its holder stored as the tag; recycled cells reuse the
        // stored holder and skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.mo0, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.label = (TextView) view.findViewById(R.id.tv_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ImageFolder folder = items.get(position);

        // Example: a folder named Camera with 12 images shows "Camera (12)".
        holder.label.setText(folder.name + " (" + folder.images.size() + ")");
        GlideUtil.setUseAppIcon(activity, "file://" + folder.cover.path, holder.icon);
        return view;
    }

    class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
