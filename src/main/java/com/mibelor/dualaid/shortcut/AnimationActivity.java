/*
 * Shows a short full-screen tap animation. onCreate loads the layout, adds a ClickAnimView to the
 * frame container, and sets its origin from the "intx" and "inty" extras. It then schedules
 * handler message 2, which 500 ms later adds a centred image and runs its frame animation. The
 * handler also takes message 0, which collapses the animation view and schedules message 1;
 * message 1 finishes the activity 500 ms after that.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mibelor.dualaid.R;
import com.galtenor.kxqp.util.ResourceIdUtil;

public class AnimationActivity extends Activity {
	AnimationDrawable frameAnimation;
	Context context;
	private ClickAnimView  animView ;

	private ImageView circleImage;
	int imageRes = 0;
	public static boolean visible = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		imageRes = R.layout.yv3;
		if (imageRes > 0)
			setContentView(imageRes);
		imageRes = ResourceIdUtil
				.getId(context, "circle_img");
		circleImage = (ImageView) findViewById(imageRes);
		animView = new ClickAnimView(this);
		imageRes = R.id.fram_layout;
		// The container has to be found here, before message 2 is scheduled below, because that
		// message adds the animated image to it.
		container = (FrameLayout)findViewById(imageRes);
		container.addView(animView);
		Bundle bundle = this.getIntent().getExtras();
		int intx=bundle.getInt("intx");
		int inty=bundle.getInt("inty");

		animView.setOrigin(intx, inty);
		// Delaying by 500 ms lets the click animation start before the frame animation is layered
		// on top of it.
		handler.sendEmptyMessageDelayed(2, 500);
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				animView.collapse();
				// Waiting 500 ms before finishing gives the collapse animation time to play out.
				handler.sendEmptyMessageDelayed(1, 500);
				break;
			case 1:
				AnimationActivity.this.finish();
				break;

			case 2:


				ImageView gameImage=new ImageView(getApplicationContext());

				imageRes = R.drawable.dp;
				gameImage.setImageResource(imageRes);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				gameImage.setBackgroundColor(Color.TRANSPARENT);
				gameImage.setLayoutParams(lp);
				container.addView(gameImage);

				// The cast requires the dp drawable to be an animation list; start() then plays
				// its frames in the new image view.
				frameAnimation = (AnimationDrawable)gameImage.getDrawable();
				frameAnimation.start();



				break;

			default:
				break;
			}
		};
	};
	FrameLayout container;

	private boolean finished = false;

}
