package com.android.photo_picker.album;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.photo_picker.PickerConfig;
import com.android.photo_picker.adapter.DisplayAdapter;
import com.android.photo_picker.adapter.PickedPanelAdapter;
import com.mibelor.dualaid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker screen: a grid of the device's images and videos; tapping one picks it (or unpicks
 * it), the picked ones line up in a strip at the bottom, a tap there previews them page by page,
 * and Done hands them to the PickCallback.
 */
public class PickerActivity extends FragmentActivity {

    private static final int REQUEST_READ_MEDIA = 1;

    private PickerConfig config;
    private final List<MediaMeta> media = new ArrayList<>();
    private final ArrayList<MediaMeta> picked = new ArrayList<>();
    private boolean confirmed;

    private TextView confirmView;
    private RecyclerView panel;
    private ViewPager preview;
    private GridAdapter gridAdapter;
    private PickedPanelAdapter panelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = PhotoPicker.config != null ? PhotoPicker.config : PickerConfig.builder().build();
        setContentView(R.layout.activity_photo_picker);
        findViewById(R.id.picker_toolbar).setBackgroundColor(config.toolbarColor);
        ((TextView) findViewById(R.id.picker_title)).setTextColor(config.titleColor);
        confirmView = findViewById(R.id.picker_confirm);
        confirmView.setBackgroundColor(config.buttonColor);
        confirmView.setTextColor(config.buttonTextColor);
        confirmView.setOnClickListener(v -> confirm());

        RecyclerView grid = findViewById(R.id.picker_grid);
        grid.setLayoutManager(new GridLayoutManager(this, config.spanCount));
        gridAdapter = new GridAdapter();
        grid.setAdapter(gridAdapter);

        panel = findViewById(R.id.picker_panel);
        panel.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        panelAdapter = new PickedPanelAdapter(picked, (imageView, meta, position) -> showPreview(position));
        panel.setAdapter(panelAdapter);
        preview = findViewById(R.id.picker_preview);
        updatePicked();

        String[] mediaPermissions = mediaPermissions();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(mediaPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(mediaPermissions, REQUEST_READ_MEDIA);
        } else {
            loadMedia();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_READ_MEDIA) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        } else {
            finish();
        }
    }

    private static String[] mediaPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private void loadMedia() {
        new Thread(() -> {
            List<MediaMeta> loaded = MediaStoreLoader.load(getApplicationContext(), config);
            runOnUiThread(() -> {
                media.clear();
                media.addAll(loaded);
                gridAdapter.notifyDataSetChanged();
            });
        }, "PickerActivity").start();
    }

    private void toggle(MediaMeta meta) {
        if (picked.contains(meta)) {
            picked.remove(meta);
        } else {
            if (!config.isMultiple()) {
                picked.clear();
            }
            picked.add(meta);
        }
        updatePicked();
    }

    private void updatePicked() {
        confirmView.setText(getString(R.string.picker_done, picked.size()));
        confirmView.setEnabled(!picked.isEmpty());
        panel.setVisibility(picked.isEmpty() ? View.GONE : View.VISIBLE);
        gridAdapter.notifyDataSetChanged();
        panelAdapter.notifyDataSetChanged();
    }

    private void showPreview(int position) {
        preview.setAdapter(new DisplayAdapter(getSupportFragmentManager(), new ArrayList<>(picked)));
        preview.setCurrentItem(position, false);
        preview.setVisibility(View.VISIBLE);
    }

    private void confirm() {
        if (picked.isEmpty()) {
            return;
        }
        confirmed = true;
        PhotoPicker.finish(new ArrayList<>(picked));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (preview.getVisibility() == View.VISIBLE) {
            preview.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            if (!confirmed) {
                PhotoPicker.finish(null);
            }
            WatcherFragment.clear();
        }
    }

    private class GridAdapter extends RecyclerView.Adapter<GridAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_picker, parent, false);
            int side = parent.getWidth() / config.spanCount;
            if (side > 0) {
                view.getLayoutParams().height = side;
            }
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            MediaMeta meta = media.get(position);
            MediaImageLoader.load(holder.image.getContext(), meta, holder.image);
            int order = picked.indexOf(meta);
            holder.check.setBackgroundColor(order >= 0 ? config.checkedColor : 0x66000000);
            holder.check.setText(order >= 0 ? String.valueOf(order + 1) : "");
            holder.itemView.setOnClickListener(v -> toggle(meta));
        }

        @Override
        public int getItemCount() {
            return media.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView check;

            Holder(View view) {
                super(view);
                image = view.findViewById(R.id.picker_item_image);
                check = view.findViewById(R.id.picker_item_check);
            }
        }
    }
}
