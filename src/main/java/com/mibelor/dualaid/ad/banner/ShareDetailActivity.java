/*
 * Shows a share-detail screen. The back arrow closes it, the detail text has the app name
 * formatted in, and the contact item opens ShareActivity. Clicks go through one listener that
 * reads the integer tag set by findViewAndBind.
 */
package com.mibelor.dualaid.ad.banner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.BaseActivity;
import com.mibelor.dualaid.ShareActivity;
import com.galtenor.kxqp.util.ResourceHelper;
import com.galtenor.kxqp.util.ViewLookup;

import com.galtenor.kxqp.util.ResourceUtil2;
import skin.SkinUtil;

public class ShareDetailActivity extends BaseActivity implements View.OnClickListener{
	public Context c;
	public String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getPackageName();
		c = this;
		int layoutId = R.layout.share_for_detail_layout;
		setContentView(layoutId);
		setupViews();
	}

	public final void setupViews(){
		((ImageView) findViewAndBind(R.id.share_nav_back,1)).setImageResource(R.drawable.button_back_normal);
		// Tag -1000 matches no case, so taps here do nothing.
		TextView shareDetail = ((TextView) findViewAndBind(R.id.share_detail_1,-1000));
		if (shareDetail != null){
			String shareDetailTxt = ResourceHelper.getString(this, R.string.share_detail_1);
			// The app name fills the format placeholder in share_detail_1.
			shareDetail.setText(String.format(shareDetailTxt,ResourceHelper.getString(this, R.string.app_name)));
		}
		findViewAndBind(R.id.contact_us,2);
		SkinUtil.setTextColor((TextView) ViewLookup.find(R.id.contact_us,this), ResourceUtil2.getColor(c, "home_full_bg_mjb"), "contact_us");
	}

	/**
	 * A typeId of 0 returns the view unbound. Any other value becomes its tag, with this activity
	 * as its click listener.
	 */
	public final View findViewAndBind(int viewId, int typeId){
		View view = findViewById(viewId);
		if (typeId == 0){
			return view;
		}
		view.setTag(typeId);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = 0;
		try {
			// A missing or non-numeric tag ends the click without action.
			id = Integer.parseInt(view.getTag().toString());
		} catch (Exception e) {
			return;
		}
		switch (id) {
		case 1:
			finish();
			break;
		case 2: {
			// Opens ShareActivity within this package as a new task.
			Intent intent = new Intent();
			String pkgName = c.getPackageName();
			intent.setClass(c, ShareActivity.class);
			intent.setPackage(pkgName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			startActivity(intent);
		}
		default:
			break;
		}
	}

}
