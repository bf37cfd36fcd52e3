/*
 * Provides a non-cancelable progress dialog whose image spins while the dialog is shown. The
 * animation starts in show and is cleared in dismiss.
 */
package com.app.busaikukameraen.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.app.busaikukameraen.R;

public class Loading extends Dialog {

	public Loading(Context context) {
		super(context, R.style.alert_dialog);
		initView();
	}

	Animation anim;

	private void initView() {
		setContentView(R.layout.progress_dialog);
		setCancelable(false);
		anim = AnimationUtils
				.loadAnimation(getContext(), R.anim.circle);
		LinearInterpolator lir = new LinearInterpolator();
		// A linear interpolator keeps the spin at a steady speed with no easing between loops.
		anim.setInterpolator(lir);
	}

	@Override
	public void show() {
		findViewById(R.id.imageView1).startAnimation(anim);
		super.show();
	}

	@Override
	public void dismiss() {
		findViewById(R.id.imageView1).clearAnimation();
		super.dismiss();
	}
}
