/*
 * Settings screen for automatic app activation, with a toggle and a period chooser, both stored in
 * the "global_config_from_server" preferences through SpUtil. initViews wires only the views whose
 * resource ids are non-zero. The back view and the period row carry integer tags 1 and 2, and
 * onClick dispatches on those tags. Tapping the period row builds a fresh dialog that lists
 * periodOptions through PeriodAdapter; its confirm button saves the chosen period and refreshes
 * periodText. onCreate and onDestroy each report a statistics event under id 78000, action 1 on
 * entry and action 2 on exit with the switch state.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.dualaid.util.AdStatistics;
import com.mibelor.dualaid.common.AppActiveManager;
import com.mibelor.dualaid.shortcut.BaseActivity;
import com.mibelor.dualaid.util.SpUtil;
import com.mibelor.dualaid.common.SwitchButton;
import com.mibelor.dualaid.common.WindowUtil;

import java.util.ArrayList;
import java.util.List;

public class AppAutoActiveActivity extends BaseActivity implements View.OnClickListener {
    private Dialog periodDialog;
    private Context context;
    /**
     * Periods offered in the dialog, in display order; the stored default of 20 is the first
     * entry.
     */
    private static int[] periodOptions = {20, 30, 40, 50, 60};
    /**
     * Summary label on the main screen; it stays null when its id is 0, which the confirm handler
     * checks before writing to it.
     */
    private TextView periodText;

    private void initViews() {
        // Each id is checked against 0, so a view whose resource is absent is left unwired instead
        // of being looked up.
        int iv_back = com.galtenor.kxqp.res.R.id.iv_back;
        if (iv_back != 0)
        {
            View ivBack = findViewById(iv_back);
            // Tags 1 and 2 are what onClick parses to tell the back view from the period row.
            ivBack.setTag(1);
            ivBack.setOnClickListener(this);
        }
        int acitve_toggle = com.galtenor.kxqp.res.R.id.acitve_toggle;
        if (acitve_toggle != 0)
        {
            SwitchButton activeToggle = (SwitchButton) findViewById(acitve_toggle);
            // A missing key counts as on: the switch defaults to true here and in onDestroy.
            Boolean switchStatus = SpUtil.getBoolean(context, "global_config_from_server", "switch_status", true);
            activeToggle.setToggleIndrect(switchStatus);
            activeToggle.setOnSwitchButtonClickListener(new SwitchButton.OnSwitchClickListener() {
                @Override
                public void onSwitchClick(SwitchButton switchButton, boolean checked) {
                    // Saves the new state first, then starts or stops activation to match it.
                    SpUtil.putBoolean(context, "global_config_from_server", "switch_status", checked);
                    if (checked) {
                        AppActiveManager.startActive(context);
                    } else {
                        AppActiveManager.stopActive(context, true);
                    }
                }
            });
        }
        int activie_app_item = com.galtenor.kxqp.res.R.id.activie_app_item;
        if (activie_app_item != 0)
        {
            View activiteAppItem = findViewById(activie_app_item);
            activiteAppItem.setTag(2);
            activiteAppItem.setOnClickListener(this);
        }
        int tv_select_peroid = com.galtenor.kxqp.res.R.id.tv_select_peroid;
        if (tv_select_peroid != 0)
        {
            periodText = (TextView) findViewById(tv_select_peroid);
            // Shows the stored period followed by the unit string, or 20 when nothing is stored.
            int peroid = SpUtil.getInt(context, "global_config_from_server", "active_app_peroid", 20);
            periodText.setText(peroid + context.getResources().getString(com.galtenor.kxqp.res.R.string.app_auto_active_peroid_unit));
        }
    }

    /**
     * 显示选择应用自动激活周期的弹窗
     */
    private void showPeriodDialog() {
        View peroidView = LayoutInflater.from(context).inflate(com.galtenor.kxqp.res.R.layout.dialog_select_peroid_ly, null);
        if (peroidView == null)
        {
            return;
        }
        // Closes any dialog still showing before the field is replaced, so the old one is not left
        // on screen with no reference to it.
        if (periodDialog != null && periodDialog.isShowing())
        {
            periodDialog.dismiss();
        }
        int pop_custom_dialog_theme = com.galtenor.kxqp.res.R.style.pop_custom_dialog_theme;
        periodDialog = new Dialog(context, pop_custom_dialog_theme);
        periodDialog.setContentView(peroidView);
        Window window = periodDialog.getWindow();
        int dialog_bg_color = com.galtenor.kxqp.res.R.color.dialog_bg_color;
        if (window != null)
        {
            window.setBackgroundDrawableResource(dialog_bg_color);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Width is set before the helper sees the params and height and gravity after it, so
            // those two always end up as wrap content and centred whatever the helper writes.
            WindowUtil.adjustDialogParams(context, (layoutParams));
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
        ListView listView = peroidView.findViewById(com.galtenor.kxqp.res.R.id.list_view);
        List<PeriodOption> periodList = new ArrayList<>();
        // Marks the option equal to the stored period; if the stored value is not in
        // periodOptions, say 25, no row is selected and getCheckedPeriod later falls back to 20.
        int checkPeriod = SpUtil.getInt(context, "global_config_from_server", "active_app_peroid", 20);
        for (int i = 0; i < periodOptions.length; i++)
        {
            PeriodOption periodOption = new PeriodOption();
            periodOption.setPeriod(periodOptions[i]);
            String unit = context.getResources().getString(com.galtenor.kxqp.res.R.string.app_auto_active_peroid_unit);
            periodOption.setLabel(periodOptions[i] + unit);
            if (checkPeriod == periodOptions[i])
            {
                periodOption.setSelected(true);
            }
            else
            {
                periodOption.setSelected(false);
            }

            periodList.add(periodOption);
        }
        PeriodAdapter periodAdapter = new PeriodAdapter();
        periodAdapter.setData(periodList);
        listView.setAdapter(periodAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("AppAutoActiveActivity", "onItemClick: " + position);
                // Single choice: every flag is cleared, then the tapped row is set. The adapter's
                // copy holds the same PeriodOption objects, and setData re-copies them before the
                // redraw.
                for (int i = 0; i < periodList.size(); i++)
                {
                    periodList.get(i).setSelected(false);
                }
                periodList.get(position).setSelected(true);
                periodAdapter.setData(periodList);
                periodAdapter.notifyDataSetChanged();
            }
        });
        peroidView.findViewById(com.galtenor.kxqp.res.R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads whichever option is marked now, so confirming without a tap keeps the
                // stored period, or gives 20 when that period was not among the options.
                int checkPeroid = periodAdapter.getCheckedPeriod();
                Log.d("AppAutoActiveActivity", "onClick: checkPeroid = " + checkPeroid);
                SpUtil.putInt(context, "global_config_from_server", "active_app_peroid", checkPeroid);
                if (periodText != null)
                {
                    String unit = context.getResources().getString(com.galtenor.kxqp.res.R.string.app_auto_active_peroid_unit);
                    periodText.setText(checkPeroid + unit);
                }
                if (periodDialog != null && periodDialog.isShowing())
                {
                    periodDialog.dismiss();
                }
            }
        });
        periodDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The tag is parsed from its string form; only the two views tagged in initViews register
        // this listener, and any other value falls through doing nothing.
        int tag = Integer.parseInt(String.valueOf(v.getTag()));
        switch (tag) {
            case 1:
                finish();
                break;
            case 2:
                //点击应用自动激活栏目
                showPeriodDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(com.galtenor.kxqp.res.R.layout.activity_app_auto_active);
        initViews();
        //统计
        AdStatistics.getInstance().builder().setDescription("进入应用自动唤醒设置界面").setEventId(78000).setAction(1).build().report(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //统计
        Boolean active = SpUtil.getBoolean(context, "global_config_from_server", "switch_status", true);
        // The extra is "1" when the switch is on and "2" when it is off.
        AdStatistics.getInstance().builder().setDescription("离开应用自动唤醒设置界面时的状态").setEventId(78000).setAction(2).setExtra((active ? "1" : "2")).report(context);
    }




    /**
     * One row of the period dialog: the numeric period, its label with the unit, and the selection
     * flag.
     */
    class PeriodOption {
        private int period;

        private String label;

        private boolean selected;

        public int getPeriod() {
            return period;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getLabel() {
            return label;
        }

        public boolean isSelected() {
            return selected;
        }
    }


    /**
     * Adapter over its own copy of the option list; getView rebinds the checkbox and the label on
     * every call.
     */
    class PeriodAdapter extends BaseAdapter {
        private List<PeriodOption> items = new ArrayList<>();

        /**
         * Returns the period of the first selected option, or 20 if none is selected.
         */
        public int getCheckedPeriod() {
            for (PeriodOption item : items) {
                if (item.isSelected()) {
                    return item.getPeriod();
                }
            }
            //默认20
            return 20;
        }

        public PeriodOption getOption(int i) {
            return items.get(i);
        }

        /**
         * Replaces the contents instead of keeping the caller's list, so later additions or
         * removals in that list show up only after another setData.
         */
        public void setData(List<PeriodOption> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getOption(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates the row and caches its children in a ViewHolder only when no recycled view
            // is given; for a recycled view, the holder is taken back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(com.galtenor.kxqp.res.R.layout.item_active_app_ly, null);
                viewHolder = new ViewHolder();
                viewHolder.root = convertView.findViewById(com.galtenor.kxqp.res.R.id.root);
                viewHolder.periodText = convertView.findViewById(com.galtenor.kxqp.res.R.id.tv_peroid);
                viewHolder.checkBox = convertView.findViewById(com.galtenor.kxqp.res.R.id.item_checkbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.checkBox.setChecked((items.get(position).isSelected()));
            viewHolder.periodText.setText(items.get(position).getLabel());
            return convertView;
        }
    }

    /**
     * Child views of one list row, cached by PeriodAdapter.getView.
     */
    class ViewHolder {
        RelativeLayout root;
        TextView periodText;
        CheckBox checkBox;
    }
}
