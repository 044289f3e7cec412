/*
 * Shows a two-entry grid of display styles and saves the one the user taps as the app's global
 * style. onCreate loads one preview bitmap first, only to learn its aspect ratio, and builds the
 * grid adapter from its callback whether the load succeeds or fails. Each cell loads its own
 * preview and marks itself selected by comparing its id with the stored style id. A tap on a cell
 * stores the new id, notifies listeners, restyles this page and redraws the grid so the check mark
 * moves.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.style.StyleNotifier;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.glide.GlideHelper;
import com.mibelor.glide.ImageLoadListener;
import com.galtenor.kxqp.util.DisplayStyleManager;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.StyleUtil;

import java.util.ArrayList;

public class ThemeSettingActivity extends StatusBarActivity implements View.OnClickListener {


    private ImageView backView;
    private GridView gridView;

    /**
     * Both URLs are assigned in onCreate before any adapter exists, so getView always finds them
     * set.
     */
    private String blueImageUrl;
    private String greenImageUrl;
    private Context context;


    // 解决多次点击
    private long[] mHits = new long[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        setContentView(R.layout.tp7);
        initViews();

        blueImageUrl = "https://cdn.example/app_img/29/1601255134170431.png";
        greenImageUrl = "https://cdn.example/app_img/31/1601255180896179.png";
        // This bitmap is never displayed; setupGrid only uses its width and height to size the
        // cells.
        GlideHelper.with(this).asBitmap().load(blueImageUrl).listener(new ImageLoadListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(Exception e) {
                Log.d("StyleSettingActivity", "onLoadFailed: ");
                // A failed load still builds the grid, but with a null bitmap, so every cell's
                // minimum height stays 0.
                setupGrid(null);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource) {
                Log.d("StyleSettingActivity", "onResourceReady: ");
                setupGrid(resource);
                return false;
            }
        }).submit();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        // context must be set before setupGrid runs, because the adapter constructor and getView
        // read it.
        context = this;
        // The tag 0 is what onClick parses to recognise the back button.
        backView = (ImageView) findAndTagView(R.id.more_setting_iv_back, 0);
        backView.setOnClickListener(this);
        gridView = (GridView) findAndTagView(R.id.gv, 0);


    }


    /**
     * Each call replaces the grid's adapter with a freshly built one.
     */
    private void setupGrid(Bitmap displayInfo) {
        StyleAdapter adapter = new StyleAdapter(displayInfo);
        gridView.setAdapter(adapter);

    }





    public class StyleItem {
        public String nameKey;
        public String styleKey;
        public int styleId;
        public boolean selected = false;
    }

    public class ViewHolder {
        public View rootView;
        public ImageView drawableView;
        public TextView nameView;
        public TextView recomView;
        public View selectedView;
    }

    public class StyleAdapter extends BaseAdapter {

        public int itemHeight;
        public int itemWidth;
        public ArrayList<StyleItem> items = new ArrayList<>();

        /**
         * The first item's selected flag is set, but getView decides the check mark from the
         * stored style id instead.
         */
        public StyleAdapter(Bitmap displayInfo) {
            StyleItem item = new StyleItem();
            item.styleId = 7;
            item.nameKey = StyleUtil.getStyleNameKey(item.styleId);
            item.styleKey = StyleUtil.getStyleKey(item.styleId);

            item.selected = true;
            items.add(item);
            item = new StyleItem();
            item.styleId = 8;
            item.nameKey = StyleUtil.getStyleNameKey(item.styleId);
            item.styleKey = StyleUtil.getStyleKey(item.styleId);
            items.add(item);

            // Three columns share the screen width minus 37dp of padding. For example, a 1080px
            // screen at density 3 gives (1080 - 111) / 3 = 323; a 300x400 preview then yields 323
            // * 400 / 300 = 430 after integer division.
            int width = DensityUtil.getScreenSize(context).x;
            int padding = DensityUtil.dp2px(context, 37.0F);
            itemWidth = (width - padding)/3;
            // Without a bitmap, itemHeight keeps its default of 0.
            if (displayInfo != null) {
                itemHeight = itemWidth * displayInfo.getHeight() / displayInfo.getWidth();


                Log.d("StyleSettingActivity", "StyleAdapter: " + itemHeight + "\t" + itemWidth + "\t" + displayInfo.getHeight() + "\t" + displayInfo.getWidth());
            }


        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Child views are looked up once per inflated row and kept in the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ew9, null);
                ViewHolder holder = new ViewHolder();
                holder.rootView = convertView.findViewById(R.id.root_drawable);
                holder.drawableView = convertView.findViewById(R.id.drawable);
                holder.selectedView = convertView.findViewById(R.id.iv_selected);
                holder.nameView = convertView.findViewById(R.id.textName);
                holder.recomView = convertView.findViewById(R.id.office_recom);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            final StyleItem item = items.get(position);
            holder.drawableView.setMinimumHeight(itemHeight);
            holder.selectedView.setMinimumHeight(itemHeight);
            holder.recomView.setVisibility(item.selected ?View.GONE:View.GONE);
            holder.nameView.setText(ResourceUtil2.getString(context, item.nameKey));
            // Only the key "style_blue" gets the blue preview; every other key, including null,
            // gets the green one.
            GlideHelper.with(context).asBitmap().load(TextUtils.equals(item.styleKey, "style_blue") ? blueImageUrl : greenImageUrl).into(holder.drawableView);
            // Because selection comes from the stored id, a tap followed by notifyDataSetChanged
            // moves the mark without touching item.selected.
            holder.selectedView.setVisibility(GlobalConfig.getStyleId(context) == item.styleId ? View.VISIBLE : View.GONE);
            convertView.setOnClickListener((view) -> {
                Log.d("StyleSettingActivity", "getView: " + item.styleId);
                // The id is saved before notifying and restyling so that both read the new value.
                GlobalConfig.setStyleId(context, item.styleId);
                StyleNotifier.notifyStyleChanged(context);
                refreshStyle();
                notifyDataSetChanged();
            });
            return convertView;
        }
    }


    @Override
    public void onClick(View v) {
//解决多次点击
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
//实现左移，然后最后一个位置记录当前时间，如果最后一个时间和最开始时间小于300，即连续点击
        mHits[mHits.length - 1] = System.currentTimeMillis();
        // mHits keeps the last two click times. Clicks at 1000 and 1200 ms leave [1000, 1200]; the
        // 200 ms gap is under 300, so the second click is ignored.
        if (mHits[mHits.length - 1] - mHits[0] < 300) {
            return;
        }

        // The tag must be a number as text; views tagged through findAndTagView carry 0, which
        // finishes the activity.
        int id = Integer.valueOf(v.getTag().toString());
        switch (id) {
            case 0:
                finish();
                break;
        }
    }

    /** Shows this page in the theme just chosen: the list's default style and the title bar. */
    private void refreshStyle() {
        // The default style is set before applyTitleBar, which runs afterwards and sees the new
        // id.
        DisplayStyleManager.setDefaultStyle(GlobalConfig.getStyleId(this));
        applyTitleBar();
    }

    /**
     * Returns null if the id is absent from the layout, and tags the view only when it is found.
     */
    private View findAndTagView(int id, int tag) {
        View view = findViewById(id);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public String getPageName() {
        return "主题换肤";
    }
}
