/*
 * Uses TagIdentifyActivity's NFC read with its own layout, and replaces the record check with a
 * jump to the signature screen for the work read.
 */
package com.evterel.fragment.homepage.activity;

import android.content.Intent;

import com.evterel.fragment.homepage.utils.CodeAndCMD;
import com.example.tyjcustom.R;

/**
 * 签名第一步：读取作品标签，取出作品ID后到签名完成页
 */
public class Signatureone extends TagIdentifyActivity {

	@Override
	protected int layoutId() {
		return R.layout.act_signatureone;
	}

	@Override
	protected void onTagRead(String json, byte[] readResponse) {
		// The first 32 hex characters are the first 16 data bytes; readTag guarantees 192 bytes,
		// so this substring cannot fail.
		String worksId = CodeAndCMD.bytesToHexString(readResponse).substring(0, 32);
		Intent intent = new Intent(this, Signaturesix.class);
		intent.putExtra("worksId", CodeAndCMD.workIdDeal16To10(worksId));
		startActivity(intent);
		finish();
	}
}
