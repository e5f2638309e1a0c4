/*
 * Checks that the pay-password input reports its text once, when the sixth digit arrives, keeps at
 * most six digits, and empties on clear.
 */
package com.evterel.fragment.me.wallet.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayPwdEditTextTest {

	@Test
	public void reportsPasswordOnlyWhenAllDigitsAreEntered() {
		PayPwdEditText view = new PayPwdEditText(RuntimeEnvironment.getApplication());
		view.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 40);
		final String[] finished = new String[1];
		view.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
			@Override
			public void onFinish(String str) {
				finished[0] = str;
			}
		});
		// The test reaches the real input as the view's second child (index 1), so the view's
		// child order must hold for this cast to work.
		EditText input = (EditText) view.getChildAt(1);
		input.setText("12345");
		assertNull(finished[0]);
		// Five digits leave the listener silent. This sixth one makes it fire with the whole
		// string.
		input.append("6");
		assertEquals("123456", finished[0]);
		// 最多 6 位
		input.append("7");
		assertEquals("123456", view.getPwdText());
		view.clearText();
		assertEquals("", view.getPwdText());
	}
}
