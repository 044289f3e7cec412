/*
 * Landscape rewarded video template. During playback it shows the ad's info banner in a right-side
 * panel sized from the screen height. For the end card it animates that panel into a larger,
 * centered card. showBottomBanner must run before showEndCard, because rightWindow and
 * bottomBanner are assigned there and used by the animation. Context, bottomBanner, adTemplate and
 * the click and binding helpers come from RewardAdView.
 */
package app.reward2;

import model.AdModel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AdLogger;

import com.bumptech.glide.Glide;
import com.lormeno.priory.R;

import model.AdCardInfo;

/**
 * 激励视频横版大卡样式
 */
public class RewardTemplateLandCard extends RewardAdView {

    public LinearLayout rightWindow;

    public RewardTemplateLandCard(Context context, ViewGroup mContainer, AdModel gAd) {
        super(context, mContainer, gAd);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ifly_ad_reward_template_land;
    }

    @Override
    public void showBottomBanner(AdCardInfo cardInfo, View view) {
        try {
            rightWindow = view.findViewById(R.id.right_window);

            bottomBanner = LayoutInflater.from(context).inflate(R.layout.ifly_ad_bottom_banner_land, null);
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            // 设置 rightWindow 的宽度和高度
            ViewGroup.LayoutParams layoutParams = rightWindow.getLayoutParams();
            // Sizes come from screen height alone: with a height of 1080 px the panel is 270 wide
            // and 360 high.
            layoutParams.width = screenHeight / 4; // 宽度为屏幕高度的 1/4
            layoutParams.height = screenHeight / 3; // 高度为屏幕高度的 1/3
            rightWindow.setLayoutParams(layoutParams);
            // 添加底部条幅到 rightWindow 中
            rightWindow.addView(bottomBanner);

            // 设置底部条幅的动画效果
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.ifly_ad_slide_up);
            bottomBanner.startAnimation(animation);

            bottomBanner.findViewById(R.id.end_view_desc).setVisibility(View.VISIBLE);
            ImageView endIcon = bottomBanner.findViewById(R.id.end_icon);
            TextView endName = bottomBanner.findViewById(R.id.end_name);
            TextView endTitle = bottomBanner.findViewById(R.id.end_title);
            TextView endDesc = bottomBanner.findViewById(R.id.end_desc);
            String imageUrl = null;
            try {
                // A null icon throws here and leaves imageUrl null; the finally block then
                // substitutes the built-in default icon address for null or empty values.
                imageUrl = cardInfo.icon.optString("url");
            } catch (Exception e2) {
                // 解析失败时使用默认图片
            } finally {
                //容灾点位
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = "https://static.example/pic/default_icon.png";
                }
            }
            Glide.with(context).load(imageUrl).into(endIcon);
            endName.setText(getCardTitle(cardInfo));
            endTitle.setText(cardInfo.title);
            endDesc.setText(cardInfo.desc);
            // The description is filled in now but kept hidden; resizeCard shows it once the end
            // card animation runs.
            endDesc.setVisibility(View.GONE);
            bottomBanner.setOnClickListener(this::onCardClick2);
            // For download ads the action container is shown during playback, but the button
            // inside stays hidden until showEndCard swaps their visibility.
            if (isDownloadAd()) {
                bottomBanner.findViewById(R.id.action_sure_view).setVisibility(View.VISIBLE);
                TextView action_button = bottomBanner.findViewById(R.id.action_button);
                action_button.setText("立即下载");
                action_button.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            AdLogger.e("DEMO_LOG", "assembleCard e:" + e);
        }
    }

    private void onCardClick2(View view) {
        handleClick(false);
    }

    @Override
    public void showEndCard() {
        try {
            // 获取屏幕宽度和高度
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            // Only the visibility swap and the animator setup are inside this try; failures inside
            // resizeCard happen later, in animator callbacks, and are not caught here.
            bottomBanner.findViewById(com.lormeno.priory.R.id.action_sure_view).setVisibility(View.GONE);
            bottomBanner.findViewById(com.lormeno.priory.R.id.action_button).setVisibility(View.VISIBLE);
            // The fraction goes from 0 to 1 over 500 ms, and resizeCard is called for each frame.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            // 设置动画持续时间
            animator.setDuration(500);
            // 更新布局大小和位置
            animator.addUpdateListener(animation -> resizeCard(screenWidth, screenHeight, animation));
            // 启动动画
            animator.start();
        } catch (Throwable e) {
            AdLogger.e("DEMO_LOG", "updateBanner e:" + e);
        }
    }

    private void resizeCard(int screenWidth, int screenHeight, ValueAnimator animation) {
        float progress = animation.getAnimatedFraction();
        // The division is done on integers before scaling: with a width of 1920 px the target is
        // 640.
        float targetWidth = screenWidth / 3 * progress;
        float targetHeight = screenHeight * progress;
        // The blend uses the current width, which earlier frames already changed, so the path is
        // not linear. For example, 270 at 0.5 gives 455, then 0.6 gives 566, and 1.0 always gives
        // exactly the target.
        int newWidth = (int) (rightWindow.getLayoutParams().width * (1 - progress) + targetWidth);
        int newHeight = (int) (rightWindow.getLayoutParams().height * (1 - progress) + targetHeight);
        // The cast requires rightWindow's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightWindow.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        bottomBanner.findViewById(R.id.end_desc).setVisibility(View.VISIBLE);
        // Switching from right alignment to centering is repeated on every frame; it has no extra
        // effect after the first.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rightWindow.setLayoutParams(layoutParams);
        if (isDownloadAd()) {
            // App info is bound again on every frame for download ads.
            bindAppInfo(adTemplate.cardInfo, bottomBanner);
        }
    }
}
