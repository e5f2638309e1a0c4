/*
 * Makes the range start..end of a TextView's current text clickable, drawn in one fixed colour
 * with no underline, through a shared instance created on first use.
 */
package com.evterel.fragment.homepage.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 给TextView中的一段文字设置点击事件
 */
public class TextViewUtil {

	private static TextViewUtil instance;

	public static TextViewUtil getInstance() {
		if (instance == null) {
			instance = new TextViewUtil();
		}
		return instance;
	}

	public void setPartOnClickListener(TextView textView, int start, int end, final PartOnClickListener listener) {
		// Copying keeps the spans already on the text, so clickable ranges from earlier calls
		// survive; indices outside the text make setSpan throw.
		SpannableString spannable = new SpannableString(textView.getText());
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.partOnClick(widget);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#3F7FBF"));
				ds.setUnderlineText(false);
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannable);
		// Without LinkMovementMethod the span is still drawn, but taps never reach onClick.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public interface PartOnClickListener {
		void partOnClick(View v);
	}
}
