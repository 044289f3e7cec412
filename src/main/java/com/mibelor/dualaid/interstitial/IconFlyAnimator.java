/*
 * Plays the launch feedback animations for an app icon, in two independent flows that share one
 * singleton's state. In the first flow, showWithAnchors or attachAnchor records an anchor view and
 * lays a transparent full-size overlay over that view's window. playFlyAnimation or
 * playMinifyAnimation then pops icon copies onto the overlay, fades them out, runs a frame
 * animation and finally shows the target view; reset tears this down. In the second flow,
 * startWindowFlight scrolls an AnimScrollView to its end and floats a small untouchable system
 * window that alternates between two points. removeClickView or stopAnimations ends that flow.
 * AnimationFlags.running is raised by the play methods and lowered by reset and stopAnimations.
 */
package com.mibelor.dualaid.interstitial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mibelor.dualaid.AnimationFlags;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.AnimScrollView;
import com.mibelor.dualaid.shortcut.AppInfo;

/**
 * Holds every piece of animation state in one shared instance, so only one launch animation can be
 * tracked at a time, and any caller's reset clears it for all callers.
 */
public class IconFlyAnimator {

    /**
     * Created lazily by getInstance and never replaced after that.
     */
    private static IconFlyAnimator instance;

    /**
     * The view whose on-screen position is the starting point of both flows; it must contain a
     * child with id item_app_icon for the play methods.
     */
    View anchorView;
    /**
     * Made visible once the final frame animation starts, and only while anchorView is still set.
     */
    View targetView;
    public AnimationDrawable frameAnimation;
    public boolean animating;
    /**
     * Takes only the values 1 and 3: 1 means the floating window moves next to the drawer point,
     * and 3 means it moves next to the anchor point.
     */
    int animState = 1;
    /**
     * The distance the scroll view moved between measuring the two points and adding the window;
     * it is subtracted from each y so the window follows the scrolled content.
     */
    int scrollOffset;

    AppInfo appInfo;
    /**
     * A dimension resource id, assigned only in captureAnchorBounds; playFlyAnimation needs it, so
     * showWithAnchors must run before that method.
     */
    int iconSizeRes;
    /**
     * The anchor's screen position, filled by captureAnchorBounds and cleared by reset; if it is
     * null, playFlyAnimation stops before its final frame animation.
     */
    int[] location;
    /**
     * Decides which branch the shared end listener takes; only reset clears it, so calling a play
     * method twice without reset skips the pop and fade phases.
     */
    boolean secondPhaseStarted = false;

    /**
     * The anchor's bounds relative to its parent; only their differences, the anchor's width and
     * height, are used, to size the final frame animation.
     */
    int left;
    int right;
    int top;
    int bottom;


    WindowManager windowManager;
    ImageView clickView;

    WindowManager.LayoutParams windowParams;

    AnimScrollView root;

    TickAnimation drawable;


    boolean noAnchor = false;


    /**
     * Double-checked creation: the outer test avoids locking once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static IconFlyAnimator getInstance() {
        if (instance == null) {
            synchronized (IconFlyAnimator.class) {
                if (instance == null) {
                    instance = new IconFlyAnimator();
                }
            }
        }
        return instance;
    }

    private IconFlyAnimator() {

    }


    /**
     * The second view is kept so it can be revealed when the fly animation ends.
     */
    public void showWithAnchors(Context context, View anchorView, View targetView) {
        this.anchorView = anchorView;
        this.targetView = targetView;
        // Creates the overlay and records the anchor's bounds, position and icon size, all of
        // which playFlyAnimation reads.
        captureAnchorBounds(context);
    }


    public void playFlyAnimation(final Context context) {
        AnimationFlags.running = true;
        context.getPackageName();
        if (anchorView == null) {
            return;
        }

        // The listener below reads and writes the shared fields through this alias.
        final IconFlyAnimator data = IconFlyAnimator.this;

        //图标向外弹出的过程
        //中心的图标
        final ImageView imageView = anchorView.findViewById(R.id.item_app_icon);
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);

        ImageView shortcutIconView = new ImageView(context);
        //设置图片为副本的中心的图标
        shortcutIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.dq5));
        //设置位置
        FrameLayout.LayoutParams shortcutIconLayoutParams = new FrameLayout.LayoutParams((int) context.getResources().getDimension(data.iconSizeRes),
                (int) context.getResources().getDimension(data.iconSizeRes));
        // Screen coordinates are used directly as margins in the overlay, which lines the copy up
        // with the icon when the overlay's root starts at the screen origin.
        shortcutIconLayoutParams.leftMargin = location[0];
        shortcutIconLayoutParams.topMargin = location[1];
        shortcutIconView.setLayoutParams(shortcutIconLayoutParams);
        //将该图片加入覆盖层
        data.overlayLayout.addView(shortcutIconView);

        ImageView shortcutGlowView = new ImageView(context);
        shortcutGlowView.setImageDrawable(context.getResources().getDrawable(R.drawable.ka4));
        //设置位置
        FrameLayout.LayoutParams shortcutGlowViewParams = new FrameLayout.LayoutParams((int) context.getResources().getDimension(data.iconSizeRes),
                (int) context.getResources().getDimension(data.iconSizeRes));
        shortcutGlowViewParams.leftMargin = location[0];
        shortcutGlowViewParams.topMargin = location[1];
        shortcutGlowView.setLayoutParams(shortcutGlowViewParams);
        // The glow scales up while hidden and appears only when the second phase begins.
        shortcutGlowView.setVisibility(View.GONE);
        //将该图片加入覆盖层
        data.overlayLayout.addView(shortcutGlowView);

        ImageView cardView = new ImageView(context);
        // The card image is chosen by GameUtil, so the picture that appears here can vary with the
        // context.
        int infoRes = GameUtil.getFlyIconRes(context);
        cardView.setImageDrawable(context.getResources().getDrawable(infoRes));
        //设置位置
        FrameLayout.LayoutParams cardViewParams = new FrameLayout.LayoutParams((int) context.getResources().getDimension(data.iconSizeRes),
                (int) context.getResources().getDimension(data.iconSizeRes));
        cardViewParams.leftMargin = location[0];
        cardViewParams.topMargin = location[1];
        cardView.setLayoutParams(cardViewParams);
        cardView.setVisibility(View.GONE);
        //将该图片加入覆盖层
        data.overlayLayout.addView(cardView);
        //设置放大的时间，以及大于1的精髓所在，放大到1.1，而不是1
        ObjectAnimator x1 = ObjectAnimator.ofFloat(shortcutIconView, "scaleX", 0, 1.1f);
        ObjectAnimator y1 = ObjectAnimator.ofFloat(shortcutIconView, "scaleY", 0, 1.1f);

        ObjectAnimator x2 = ObjectAnimator.ofFloat(shortcutIconView, "scaleX", 1.1f, 1);
        ObjectAnimator y2 = ObjectAnimator.ofFloat(shortcutIconView, "scaleY", 1.1f, 1);

        ObjectAnimator x3 = ObjectAnimator.ofFloat(shortcutGlowView, "scaleX", 0f, 1.3f);
        ObjectAnimator y3 = ObjectAnimator.ofFloat(shortcutGlowView, "scaleY", 0f, 1.3f);

        AnimatorSet animatorSet1 = new AnimatorSet();
        // The pop sequence: the icon grows from nothing to 1.1, then x2 and y2 start after x1 and
        // settle it back to 1, while the glow grows from 0 to 1.3 alongside.
        animatorSet1.play(x1).with(y1);
        animatorSet1.setDuration(300);
        animatorSet1.play(x2).with(y2).after(x1);
        animatorSet1.setDuration(100);
        animatorSet1.play(x3).with(y3);
        animatorSet1.setDuration(100);
        animatorSet1.start();
        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The first end event comes from the pop set, with the flag still false. The fade
                // set below reuses this same listener, so its end comes back here with the flag
                // true and goes to the else branch.
                if (!data.secondPhaseStarted) {
                    shortcutGlowView.setVisibility(View.VISIBLE);
                    shortcutGlowView.invalidate();

                    cardView.setVisibility(View.VISIBLE);
                    cardView.invalidate();

                    // The icon and glow fade out together while the card, now visible, stays fully
                    // opaque beneath them.
                    ObjectAnimator x1 = ObjectAnimator.ofFloat(shortcutIconView, "alpha", 1, 0);
                    ObjectAnimator x2 = ObjectAnimator.ofFloat(shortcutGlowView, "alpha", 1, 0);

                    AnimatorSet animatorSet2 = new AnimatorSet();
                    animatorSet2.play(x1).with(x2);
                    animatorSet2.setDuration(300);
                    animatorSet2.start();
                    animatorSet2.removeAllListeners();
                    // Chains the phases: when the fade ends, this listener's else branch plays the
                    // frame animation.
                    animatorSet2.addListener(this);
                    data.secondPhaseStarted = true;
                } else {
                    //填充的动画
                    ImageView view = new ImageView(context);
                    // R.anim.round must be an animation-list, because its drawable is cast to
                    // AnimationDrawable below.
                    view.setImageResource(R.anim.round);
                    //移动动画的起点位置
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(data.right - data.left, data.bottom - data.top);
                    // The location is null when only attachAnchor was used or reset ran during the
                    // pop; the method then ends without the frame animation.
                    if(data.location == null) {
                        return;
                    }
                    lp.leftMargin = data.location[0];
                    lp.topMargin = data.location[1];
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setLayoutParams(lp);

                    // reset may have run while the earlier phases played; this avoids adding to an
                    // overlay that no longer exists.
                    if(data.overlayLayout == null) {
                        return;
                    }
                    data.overlayLayout.addView(view);

                    data.frameAnimation = (AnimationDrawable) view.getDrawable();
                    if(data.frameAnimation == null) {
                        return;
                    }
                    data.frameAnimation.start();
                    if (data.anchorView != null && data.targetView != null) {
                        // The target is revealed as soon as the frames begin, not when they
                        // finish.
                        data.targetView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Sets only the anchor and overlay, enough for playMinifyAnimation. playFlyAnimation also
     * needs the location and icon size that showWithAnchors records.
     */
    public void attachAnchor(Context context, View anchorView) {
        this.anchorView = anchorView;
        ensureOverlay(context);
    }

    /**
     * Does the same pop, fade and frame sequence as playFlyAnimation, but measures everything at
     * call time instead of using captured fields, and shows no card.
     */
    public void playMinifyAnimation(final Context context) {
        AnimationFlags.running = true;
        context.getPackageName();

        if (anchorView == null) {
            return;
        }

        final IconFlyAnimator data = IconFlyAnimator.this;

        //图标向外弹出的过程
        //中心的图标
        final ImageView imageView = anchorView.findViewById(R.id.item_app_icon);
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        // The copies take the icon view's measured size here, not the fixed dimension used by
        // playFlyAnimation.
        int width = imageView.getWidth();
        int height = imageView.getHeight();

        // The anchor's size is kept for the final frame animation, which covers the whole anchor
        // rather than just its icon.
        int rootWidth = anchorView.getWidth();
        int rootHeight = anchorView.getHeight();
        Log.d("AnimationSetUtil", "addMinifyAnimation: width = " + width
                + ", height = " + height + ", rootWidth = " + rootWidth + ", rootHeight = " + rootHeight);
        ImageView shortcutIconView = new ImageView(context);
        //设置图片为副本的中心的图标
        shortcutIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.dq5));
        //设置位置
        FrameLayout.LayoutParams shortcutIconLayoutParams = new FrameLayout.LayoutParams(width, height);
        shortcutIconLayoutParams.leftMargin = location[0];
        shortcutIconLayoutParams.topMargin = location[1];
        shortcutIconView.setLayoutParams(shortcutIconLayoutParams);
        //将该图片加入覆盖层
        data.overlayLayout.addView(shortcutIconView);

        ImageView shortcutGlowView = new ImageView(context);
        shortcutGlowView.setImageDrawable(context.getResources().getDrawable(R.drawable.ka4));
        //设置位置
        FrameLayout.LayoutParams shortcutGlowViewParams = new FrameLayout.LayoutParams(width, height);
        shortcutGlowViewParams.leftMargin = location[0];
        shortcutGlowViewParams.topMargin = location[1];
        shortcutGlowView.setLayoutParams(shortcutGlowViewParams);
        shortcutGlowView.setVisibility(View.GONE);
        //将该图片加入覆盖层
        data.overlayLayout.addView(shortcutGlowView);

        //设置放大的时间，以及大于1的精髓所在，放大到1.1，而不是1
        ObjectAnimator x1 = ObjectAnimator.ofFloat(shortcutIconView, "scaleX", 0, 1.1f);
        ObjectAnimator y1 = ObjectAnimator.ofFloat(shortcutIconView, "scaleY", 0, 1.1f);

        ObjectAnimator x2 = ObjectAnimator.ofFloat(shortcutIconView, "scaleX", 1.1f, 1);
        ObjectAnimator y2 = ObjectAnimator.ofFloat(shortcutIconView, "scaleY", 1.1f, 1);

        ObjectAnimator x3 = ObjectAnimator.ofFloat(shortcutGlowView, "scaleX", 0f, 1.3f);
        ObjectAnimator y3 = ObjectAnimator.ofFloat(shortcutGlowView, "scaleY", 0f, 1.3f);

        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.play(x1).with(y1);
        animatorSet1.setDuration(300);
        animatorSet1.play(x2).with(y2).after(x1);
        animatorSet1.setDuration(100);
        animatorSet1.play(x3).with(y3);
        animatorSet1.setDuration(100);
        animatorSet1.start();
        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // As in playFlyAnimation, this listener first handles the pop set's end and then,
                // reattached, the fade set's end.
                if (!data.secondPhaseStarted) {
                    shortcutGlowView.setVisibility(View.VISIBLE);
                    shortcutGlowView.invalidate();

                    ObjectAnimator x1 = ObjectAnimator.ofFloat(shortcutIconView, "alpha", 1, 0);
                    ObjectAnimator x2 = ObjectAnimator.ofFloat(shortcutGlowView, "alpha", 1, 0);

                    AnimatorSet animatorSet2 = new AnimatorSet();
                    animatorSet2.play(x1).with(x2);
                    animatorSet2.setDuration(300);
                    animatorSet2.start();
                    animatorSet2.removeAllListeners();
                    animatorSet2.addListener(this);
                    data.secondPhaseStarted = true;
                } else {
                    //填充的动画
                    ImageView view = new ImageView(context);
                    view.setImageResource(R.anim.round);
                    //移动动画的起点位置
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rootWidth, rootHeight);
                    // The final view starts at the icon's top-left corner, using the local
                    // location array, not the anchor's corner.
                    lp.leftMargin = location[0];
                    lp.topMargin = location[1];
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setLayoutParams(lp);
                    if(data.overlayLayout == null) {
                        return;
                    }
                    data.overlayLayout.addView(view);

                    data.frameAnimation = (AnimationDrawable) view.getDrawable();
                    if(data.frameAnimation == null) {
                        return;
                    }
                    data.frameAnimation.start();
                    if (data.anchorView != null && data.targetView != null) {
                        data.targetView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Does nothing without an anchor, and never makes a second overlay while one exists, so
     * repeated calls share a single layer.
     */
    private void ensureOverlay(Context context) {
        if (anchorView == null) {
            return;
        }

        if (overlayLayout == null) {
            //新建一个FrameLayout对象，作为动画的覆盖层
            overlayLayout = new FrameLayout(context);
            //宽度和高度是matchParent
            overlayLayout.setLayoutParams(
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            );
            //设置透明背景
            overlayLayout.setBackgroundColor(Color.TRANSPARENT);
            //获取view视图树的根视图
            ViewGroup view = (ViewGroup) anchorView.getRootView();
            Log.d("AnimationSetUtil", "createView: view =" + view);
            //在根视图加入新创建的覆盖层
            view.addView(overlayLayout);
        }
    }

    /**
     * Cleared and dropped by reset; the next ensureOverlay then builds a new one.
     */
    FrameLayout overlayLayout;

    /**
     * Needs anchorView to be non-null, because it reads the anchor's bounds right after
     * ensureOverlay, which returns quietly without an anchor.
     */
    private void captureAnchorBounds(Context context) {
        ensureOverlay(context);
        //记录当前的坐标
        this.left = this.anchorView.getLeft();
        this.right = this.anchorView.getRight();
        this.top = this.anchorView.getTop();
        this.bottom = this.anchorView.getBottom();
        // The array is reused across captures and recreated only after reset has nulled it.
        if (location == null) {
            location = new int[2];
        }
        anchorView.getLocationOnScreen(location);
        this.iconSizeRes = R.dimen.main_app_icon_size;
    }

    /**
     * Clears the overlay flow's state and stops its frame animation; the window-flight fields are
     * left to removeClickView and stopAnimations.
     */
    public void reset() {
        appInfo = null;
        targetView = null;
        location = null;
        secondPhaseStarted = false;

        clickView = null;
        root = null;
        AnimationFlags.running = false;


        if (anchorView != null) {
            anchorView.clearAnimation();
            anchorView = null;
        }
        if (overlayLayout != null) {
            // Removes the animation copies from the overlay.
            overlayLayout.removeAllViews();
            overlayLayout = null;
        }

        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }
    }

    /**
     * Nothing happens unless a window was set up and its view still exists, so repeated calls are
     * harmless.
     */
    public void removeClickView() {
        Log.d("AnimationSetUtil", "windowManager = " + windowManager + ", clickView = " + clickView);
        if (windowManager != null && clickView != null) {
            if (drawable != null) {
                drawable.stop();
                drawable = null;
            }
            animating = false;
            // These are returned to their starting values so the next flight begins at the drawer
            // step with no offset.
            scrollOffset = 0;
            animState = 1;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The window is removed only if its view is attached, because onTick's own
                    // removal may already have detached it; any failure is logged and the view is
                    // still dropped.
                    boolean attachedToWindow = clickView.isAttachedToWindow();
                    Log.d("AnimationSetUtil", "attachedToWindow = " + attachedToWindow);
                    if (attachedToWindow) {
                        windowManager.removeView(clickView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("AnimationSetUtil", "removeView exception = " + e.getMessage());
            }
            clickView = null;
        }

    }

    /**
     * With no anchor, this only sets animState to 3 and returns, and nothing is shown.
     */
    public void startWindowFlight(Context context, View anchorView, View drawerView, AnimScrollView screen) {
        noAnchor = false;
        if (anchorView == null) {
            noAnchor = true;
            animState = 3;
            return;
        } else {
            context.getPackageName();
        }
        animating = true;
        root = screen;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        clickView = new ImageView(context);
        int[] location = new int[2];
        int anchorX = 0;
        int anchorY = 0;
        if (!noAnchor) {
            anchorView.getLocationOnScreen(location);
            // Each end point lies a quarter of the view's width and height in from its top-left
            // corner. For example, an 80 by 80 anchor at screen (100, 400) gives (120, 420).
            anchorX = location[0] + (anchorView.getRight() - anchorView.getLeft()) / 4;
            anchorY = location[1] + (anchorView.getBottom() - anchorView.getTop()) / 4;
        }
        // The same array is reused, now filled with the drawer's screen position.
        drawerView.getLocationOnScreen(location);
        int drawerX = location[0] + (drawerView.getRight() - drawerView.getLeft()) / 4;
        int drawerY = location[1] + (drawerView.getBottom() - drawerView.getTop()) / 4;
        // The window is a square twice the open_app_gear_size dimension.
        windowParams.width = (int) context.getResources().getDimension(R.dimen.open_app_gear_size) * 2;
        windowParams.height = (int) context.getResources().getDimension(R.dimen.open_app_gear_size) * 2;
        // Not focusable and not touchable, so input passes through the floating window to whatever
        // lies under it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        final int px = anchorX;
        final int py = anchorY;
        final int dx = drawerX;
        final int dy = drawerY;
        // The window's background is a TickAnimation wrapping the frame drawable; every onTick
        // call moves the window one step.
        drawable = new TickAnimation((AnimationDrawable) context.getResources().getDrawable(R.drawable.qz5)) {
            @Override
            public void onTick() {
                if (clickView == null) {
                    return;
                }
                if (animating) {
                    //悬浮图标在起点与终点之间来回切换
                    switch (animState) {
                        case 1:
                            // Frames are stopped before each move and started again afterwards, so
                            // every leg replays the drawable from a stop.
                            stop();
                            windowParams.x = dx;
                            // Goes to the drawer point, shifted up by the scroll distance.
                            windowParams.y = dy - scrollOffset;
                            windowManager.updateViewLayout(clickView, windowParams);
                            animState = 3;
                            start();
                            break;
                        case 3:
                            stop();
                            windowParams.x = px;
                            windowParams.y = py - scrollOffset;
                            windowManager.updateViewLayout(clickView, windowParams);
                            animState = 1;
                            start();
                            break;
                    }
                } else {
                    // Once animating is false, the next tick stops the frames, resets the state
                    // and removes the window itself.
                    stop();
                    animating = false;
                    scrollOffset = 0;
                    animState = 1;
                    windowManager.removeView(clickView);
                }
            }
        };
        clickView.setBackgroundDrawable(drawable);
        // Records the scroll position before scrolling so the distance moved can be measured when
        // the scroll finishes.
        final int i = screen.getScrollY();
        // Asks for twice the view's bottom, a target meant to reach the end of the content.
        screen.animateScrollTo(0, screen.getBottom() * 2);
        screen.setAnimationFinish(new AnimScrollView.AnimationFinishListener() {
            @Override
            public void onFinish(boolean isBottom) {
                // The window is added and the frames started only if the scroll reached the
                // bottom; otherwise the window never appears.
                if (isBottom) {
                    //如果为真，说明到底了
                    scrollOffset = screen.getScrollY() - i;
                    windowParams.x = px;
                    windowParams.y = py - scrollOffset;
                    if (clickView != null) {
                        // The window first appears at the anchor point; the first tick then moves
                        // it to the drawer point, because animState starts at 1.
                        windowManager.addView(clickView, windowParams);
                    }
                    if (drawable != null) {
                        drawable.start();
                    }
                }
            }
        });
    }

    /**
     * Stopping and dropping the drawable here means onTick's removal branch no longer runs, so the
     * window itself is left for removeClickView to remove.
     */
    public void stopAnimations() {
        animating = false;
        if (drawable != null) {
            drawable.stop();
            drawable = null;
        }

        AnimationFlags.running = false;
        // Both shared flags are lowered here, whereas reset lowers only running.
        AnimationFlags.pending = false;
        scrollOffset = 0;
        animState = 1;
    }
}
