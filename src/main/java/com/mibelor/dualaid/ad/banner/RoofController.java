/*
 * Manages a bar view ("roof") that slides in at the top of an Activity's decor view, covering the
 * status bar area, with a container of three action children. State lives in the flags bitfield,
 * changed through updateFlags and applyFlags: 0x10 shows the bar without actions, 0x2 shows it and
 * enables slide tracking, and 0x4 slides it out and resets everything. During a slide, onSlideMove
 * maps the pointer to one of three equal columns and enables only that child; notifySelected then
 * reports the column centre to a RoofCallback. dispatchAction runs the chosen action and maps its
 * ad events to onAction codes. The view is inflated once and reused until the 0x4 reset clears it.
 */
package com.mibelor.dualaid.ad.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ad.AppActionHelper;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.CustomPopupWindow;
import com.mibelor.dualaid.account.DisplayUtil;
import com.mibelor.dualaid.interstitial.AdEventAdapter;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.galtenor.kxqp.util.ResourceHelper;

import com.galtenor.kxqp.util.ResourceUtil2;
import skin.SkinUtil;

public class RoofController{
    public static RoofController instance;

    /**
     * Lazily creates one shared controller; the instance field is reached by every caller, so roof
     * state is global to the process.
     */
    public static RoofController getInstance() {
        if(instance == null){
            synchronized (RoofController.class){
                if(instance == null){
                    instance = new RoofController();
                }
            }
        }
        return instance;
    }

    public View roofView;

    // State bits: 0x2 tracks slides, 0x4 removes the roof, 0x8 a child is selected,
    // 0x10 shows the roof without action buttons
    public int flags;

    public ViewGroup roofContainer;

    /**
     * Column under the pointer, counted from 0; -1 means none.
     */
    public int selectedIndex = -1;
    public CustomPopupWindow actionDispatcher;

    public boolean notifySelected(final RoofCallback callback) {
        // Succeeds only after onSlideMove has set 0x8 and a column.
        if(callback != null && (flags & 0x8) != 0 && roofView != null && selectedIndex >= 0){
            int  selectIndex = selectedIndex;
            // Reports the centre of the selected third in roof coordinates; a width of 1080 and
            // index 1 give 360 + 180 = 540.
            int posX = roofView.getWidth() / 3 * selectedIndex + roofView.getWidth() / 3 / 2;
            int posY = roofView.getHeight() / 2;
            callback.onSelected(posX, posY, selectIndex);
            return true;
        }
        return false;
    }

    public final View createRoofView(Context context) {

        // The 0x10 bit is read only here, at first inflation, so later flag changes do not switch
        // between the two layouts until a 0x4 reset clears the view.
        if(roofView == null){
            roofView = ResourceHelper.inflate(context, R.layout.minify_roof_view);
            Log.d("createRoof", "" + BaseGlobalConfig.getConfigValue(context));
            SkinUtil.setBgColor(roofView, ResourceUtil2.getColor(context, "add_title_bg"),"roofView");

            roofView.setTag("RoofView");
            View useless = roofView.findViewById(R.id.useless);
            useless.setVisibility(View.GONE);

            // roofContainer is kept even when hidden in 0x10 mode, so setChildrenEnabled still has
            // children to walk.
            roofContainer = roofView.findViewById(R.id.useful);
            roofContainer.setVisibility(View.GONE);



            if (!((flags & 0x10) != 0)) {//show the action buttons
                roofContainer.setVisibility(View.VISIBLE);

            TextView remove =   roofView.findViewById(R.id.deleteApp);
                TextView modify =   roofView.findViewById(R.id.modifyName);
                TextView shortcut =   roofView.findViewById(R.id.shortcut);
                // set the icons
                applyIconDrawable(context, "minify_modify_selector", modify);
                applyIconDrawable(context, "minify_del_selector", remove);
                applyIconDrawable(context, "minify_add_selector", shortcut);
            }else{
                useless.setVisibility(View.VISIBLE);
            }
        }
        return roofView;
    }

    public boolean dispatchAction(Context context, final RoofCallback callback, AppInfo info, int methodCode) {
        // Null inputs and negative codes are refused before any dialog or helper is created.
        if(callback == null || info == null || methodCode < 0){
            return false;
        }

        CustomPopupWindow actionDispatcher = getActionDispatcher();
        // Maps ad events to callback codes: a show with transCode 2 gives 2, any failure gives 1,
        // and a close with transCode 2 gives 0.
        AdEventAdapter listener = new AdEventAdapter() {
            @Override
            public void onAdShow(int transCode) {

                if(transCode == 2){
                    callback.onAction(2);
                }

            }

            @Override
            public void onAdFailed(int transCode) {
                callback.onAction(1);

            }

            @Override
            public void onAdClose(int transCode) {
                if(transCode == 2){
                    callback.onAction(0);
                }
            }
        };
        // Codes 0, 1 and 2 pick the action; the method returns true once the action starts, not
        // when it succeeds.
        if(methodCode == 0){
            final AppActionHelper fr = new AppActionHelper();

            fr.perform(info, context, listener);
        }else if(methodCode == 1){
            actionDispatcher.showIconDialogForResult(info,context,listener);
        }else if(methodCode == 2){
            actionDispatcher.showShortcutDialog(info,context,listener);
        }else{
            return false;
        }

        return true;
    }


    /**
     * Slides the view between its place and above the top edge.
     *
     * @param view the view to move
     * @param fy true slides the view out, false slides it in
     * @return the animator
     */

    public final Animator createSlideAnimator(View view, boolean fy) {

        AnimatorSet animSet = new AnimatorSet();
        // Reads the height from the layout params, not the measured size, so showRoofView must set
        // params first; a 200px bar slides in from translationY -200 to 0.
        int height = view.getLayoutParams().height;
        Log.d("lyl","height:"+height);
        int start = -height;
        int end = 0;
        // Swapping the ends turns the slide-in into a slide-out from 0 to -height.
        if(fy){
            int temp = end;
            end = start;
            start = temp;

        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(view,"translationY",start, end);

        animSet.play(animator);
        animSet.setDuration(200);
        return animSet;
    }

    public CustomPopupWindow getActionDispatcher() {
        if(actionDispatcher == null){
            actionDispatcher = new CustomPopupWindow();
        }
        return actionDispatcher;

    }


    // Tracks a slide over the roof and enables only the child under the pointer.
    public boolean onSlideMove(int rawX, int rawY) {
        // Tracking needs the 0x2 bit that updateFlags or applyFlags set.
        if(roofView == null ||(flags & 0x2) == 0){
            return false;
        }
        final int height = roofView.getHeight();
        final int width = roofView.getWidth();
        final int size = width / 3;
        selectedIndex = -1;
        Log.d("lyl", "moveRawY:" + rawY + "  moveRawX:" + rawX + "  height:" + height+ " width:"+width);
        // Raw coordinates count from the screen top where the roof is attached, so y at most its
        // height means the pointer is over the bar.
        if(rawY <= height){

            flags |= 0x8;
            // With a width of 1080 each column is 360px: x from 1 to 360 gives 0, 361 to 720 gives
            // 1, and 721 to 1080 gives 2. x equal to 0 gives -1 and selects nothing.
            int childAt = (int) Math.ceil(rawX / (float) size) - 1;
            selectedIndex = childAt;

            Log.d("lyl", "viewFlag:" + flags + "  childAt:" + childAt);



            if((flags & 0x8) != 0 && selectedIndex >= 0){
                setChildrenEnabled(false);
                // Disabling every child first leaves exactly one enabled child, the one under the
                // pointer.
                setChildEnabled(true, selectedIndex);
                return true;
            }else{
                setChildrenEnabled(false);
                return false;
            }

        }else{
            // Leaving the bar clears the selection bit once and disables all children, so
            // notifySelected then returns false.
            if((flags & 0x8) != 0){
               flags &=  ~0x8;

                setChildrenEnabled(false);
            }
            return false;
        }

    }

    public final void removeRoofView(final Context c){
        if(roofView == null || c == null){
            return;
        }

        // Window and decor changes need an Activity; for other contexts nothing is removed.
        if(c instanceof Activity){
            final Activity activity = (Activity) c;
            final Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final ViewGroup decor = (ViewGroup) window.getDecorView();

            final ViewGroup parent = activity.findViewById(android.R.id.content);

            final ViewGroup content = (ViewGroup) parent.getChildAt(0);
            content.setFitsSystemWindows(false);
            content.setClipToPadding(false);

            setFullScreenFlags(c, false);

            // the field is cleared before the animation ends
            final View roof = roofView;
            Animator animator = createSlideAnimator(roofView, true);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is detached only after the slide-out finishes, so it stays visible
                    // while moving.
                    decor.removeView(roof);
                }
            });
            animator.start();
        }
    }

    public final void applyIconDrawable(Context c, String icon, TextView tv){
        Resources rs = c.getResources();
        // The drawable is found by name; if the name is missing the id is 0 and getDrawable
        // throws.
        int remove_v = rs.getIdentifier(icon, "drawable", c.getPackageName());
        Drawable drawabled = rs.getDrawable(remove_v);
        final int MODIFY_DIMENSIONS = DisplayUtil.dpToPx(c, 43.0F);
        // setCompoundDrawables uses the bounds already set on the drawable, so they must be set
        // before it; this makes a 43dp square icon.
        drawabled.setBounds(0, 0,MODIFY_DIMENSIONS,MODIFY_DIMENSIONS);
        tv.setCompoundDrawables(null, drawabled, null, null);
    }


    public final void setChildrenEnabled(boolean b) {
        if(roofContainer == null){
            return;
        }
        int childCount = roofContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            setChildEnabled(b, i);
        }
    }


    public final void setChildEnabled(boolean b, int i) {
        try {
            // A null container or an index past the last child throws here, and the exception is
            // caught and logged.
            View childAt = roofContainer.getChildAt(i);
            childAt.setEnabled(b);
        } catch (Exception e) {
            Log.d("RoofView", "find view error:" + e);
        }
    }

    public final void updateFlags(Context c, int bits, int masks) {
        // Bits inside masks are replaced and the others kept; flags 0x8 with applyFlags(c, 0x2)
        // gives (0x8 & ~0x16) | (0x2 & 0x16) = 0xA.
        flags = (flags & ~masks ) | (bits & masks);
        // With no context the flags still change but no view is shown or removed.
        if(c == null){
            return;
        }
        if((flags & 0x10) != 0){//just show
            showRoofView(c);
        }else if((flags & 0x2) != 0) {// show and track selection

            showRoofView(c);
            setChildrenEnabled(false);

        }else if((flags & 0x4) != 0) {// about to destroy it
            try {
                removeRoofView(c);
            } catch (Exception e) {
                Log.d("RootView", "remove view error:" + e);
            }
            // Clearing the view and all state makes the next show inflate a fresh roof and start
            // with nothing selected.
            roofView = null;
            flags = 0;
            roofContainer = null;
            selectedIndex = -1;
        }
    }

    public final void setFullScreenFlags(Context c, boolean fullScreen) {
        if(c == null || !(c instanceof Activity)){
            return;
        }
        Activity a = (Activity) c;

        if (fullScreen) {
            WindowManager.LayoutParams params = a.getWindow().getAttributes();
            // FLAG_FULLSCREEN is added only when NotchUtil.hasNotchInScreen returns false; the
            // navigation layout flag is set in both cases.
            if(!NotchUtil.hasNotchInScreen(a)){
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
            a.getWindow().setAttributes(params);
            View decorView = a.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            WindowManager.LayoutParams params = a.getWindow().getAttributes();
            // Clears both flags set by the true branch, returning the window to normal layout.
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            a.getWindow().setAttributes(params);
            View decorView = a.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    public void applyFlags(Context context, int flags) {
        // only the 0x2, 0x4 and 0x10 bits are taken over
        updateFlags(context, flags, 22);
    }

    public final void showRoofView(Context c) {
        if(c == null || !(c instanceof Activity)){
            return;
        }
        setFullScreenFlags(c, true);
        Activity a = (Activity) c;
        final Window window = a.getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        final ViewGroup decor = (ViewGroup) window.getDecorView();
        ResourceUtil.setFullScreenWindowLayoutInDisplayCutout(window);
        // The bar height is the title height plus the status bar height, so its content sits below
        // the status bar it covers.
        int statusHeight = (int) c.getResources().getDimension(R.dimen.add_title_height);
        final int statusHeight2 = DisplayUtil.getStatusBarHeight(c);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (statusHeight + statusHeight2));

        final View roofView = createRoofView(c);
        SkinUtil.setBgColor(this.roofView, ResourceUtil2.getColor(c,"add_title_bg"),"roofView");
        roofView.setLayoutParams(lp);

        // Removing before adding keeps a single copy in the decor and places it last, drawn above
        // the other children.
        decor.removeView(roofView);
        decor.addView(roofView);


        final ViewGroup parent = (ViewGroup) a.findViewById(android.R.id.content);
        final ViewGroup content = (ViewGroup) parent.getChildAt(0);
        content.setFitsSystemWindows(false);
        // Unlike removeRoofView, which turns clipping off, showing the bar turns on clipping to
        // padding for the first content child.
        content.setClipToPadding(true);

        Animator animator = createSlideAnimator(roofView, false);

        animator.start();

    }


    /**
     * onSelected gets roof-relative coordinates from notifySelected; onAction gets the 0, 1 and 2
     * codes from dispatchAction's ad listener.
     */
    public interface RoofCallback {
        void onSelected(int selectedX, int selectedY, int selectedIndex);
        void onAction(int type);
    }

}
