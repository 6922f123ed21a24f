package com.ai.android.club.greetingcard.manager;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ai.android.club.greetingcard.R;

/**
 * Base of the editor's managers: holds the activity whose views they drive.
 */
public abstract class AbstractManager {
	protected Activity activity;

	public AbstractManager(Activity activity) {
		this.activity = activity;
	}

	/** Shows the view with the fade in animation. */
	protected void fadeInView(View view) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
	}

	/** Hides the view; it fades out before it is gone. */
	protected void fadeOutView(View view) {
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out));
		view.setVisibility(View.GONE);
	}
}
