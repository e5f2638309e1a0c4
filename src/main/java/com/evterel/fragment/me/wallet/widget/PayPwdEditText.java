/*
 * Stacks a transparent numeric EditText over a row of cells so that typed digits appear as dots.
 * initStyle must be called to build the cells and set the length limit. Until then textViews is
 * empty, so no dots are drawn and the finish callback never fires. Each text change redraws every
 * cell. When the text length equals the cell count, the listener receives the whole string.
 */
package com.evterel.fragment.me.wallet.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 支付密码输入框：一排格子显示圆点，输满位数时回调 onFinish
 */
public class PayPwdEditText extends RelativeLayout {

	public interface OnTextFinishListener {
		void onFinish(String str);
	}

	private EditText editText;
	private LinearLayout cells;
	private TextView[] textViews = new TextView[0];
	private OnTextFinishListener onTextFinishListener;

	public PayPwdEditText(Context context) {
		this(context, null);
	}

	public PayPwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		cells = new LinearLayout(context);
		cells.setOrientation(LinearLayout.HORIZONTAL);
		addView(cells, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 真正接收输入的框盖在格子上，本身不可见
		editText = new EditText(context);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		editText.setCursorVisible(false);
		// Colour 0 is fully transparent, for both background and text, so only the cells beneath
		// show while this field still takes focus and input.
		editText.setBackgroundColor(0);
		editText.setTextColor(0);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < textViews.length; i++) {
					// Cell i shows a dot once at least i+1 characters are typed; e.g. with 6 cells
					// and 4 digits, cells 0-3 show dots and cells 4-5 are blank.
					textViews[i].setText(i < s.length() ? "●" : "");
				}
				// Fires on every change that leaves the length equal to the cell count, so
				// deleting and retyping the last digit calls onFinish again.
				if (textViews.length > 0 && s.length() == textViews.length && onTextFinishListener != null) {
					onTextFinishListener.onFinish(s.toString());
				}
			}
		});
	}

	/**
	 * @param bgResId   整个输入框的背景
	 * @param pwdLength 密码位数
	 * @param splitLineWidth 格子间分隔线宽度（dp）
	 * @param splitLineColor 分隔线颜色资源
	 * @param pwdColor  圆点颜色资源
	 * @param pwdSize   圆点大小（px）
	 */
	public void initStyle(int bgResId, int pwdLength, float splitLineWidth, int splitLineColor, int pwdColor, int pwdSize) {
		setBackgroundResource(bgResId);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
		cells.removeAllViews();
		textViews = new TextView[pwdLength];
		// Converts dp to pixels and truncates, never going below 1; e.g. 0.5 dp at density 1.0
		// gives 0.5, which truncates to 0 and is raised to 1.
		int lineWidth = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, splitLineWidth,
				getResources().getDisplayMetrics()));
		for (int i = 0; i < pwdLength; i++) {
			// Separators are added only before cells after the first, so n cells get n-1 lines.
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(getResources().getColor(splitLineColor));
				cells.addView(line, new LinearLayout.LayoutParams(lineWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(pwdColor));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pwdSize);
			cells.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			textViews[i] = tv;
		}
	}

	public void setOnTextFinishListener(OnTextFinishListener listener) {
		this.onTextFinishListener = listener;
	}

	public void clearText() {
		editText.setText("");
	}

	public String getPwdText() {
		return editText.getText().toString();
	}
}
