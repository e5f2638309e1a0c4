/*
 * WebView that reports the URL of a long-pressed image to a callback and leaves every other long
 * press to the default handling.
 */
package com.evterel.fragment.homepage.utils;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * 长按网页中的图片时把图片地址交给回调
 */
public class CustomWebView extends WebView implements View.OnLongClickListener {

	private LongClickCallBack mCallBack;

	public CustomWebView(Context context, LongClickCallBack callBack) {
		super(context);
		mCallBack = callBack;
		setOnLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the press, while false lets WebView's own long-press behaviour
		// run. The callback must be non-null.
		HitTestResult result = getHitTestResult();
		if (result != null && (result.getType() == HitTestResult.IMAGE_TYPE
				|| result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
			mCallBack.onLongClickCallBack(result.getExtra());
			return true;
		}
		return false;
	}

	public interface LongClickCallBack {
		void onLongClickCallBack(String imgUrl);
	}
}
