/*
 * Shows a small menu over the calling screen and reports the chosen option through the static
 * field code rather than through the result Intent. Tapping tv_choose or tv_control stores a label
 * in code, sets RESULT_OK and closes without an animation. Tapping the background frame or
 * pressing back closes the menu without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.evterel.fragment.me.worksset.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.tyjcustom.R;

public class DayWorkLibraryMenu extends Activity {
    private FrameLayout fl_all;
    private TextView tv_choose;
    private TextView tv_control;
    private TextView tv_share;
    private TextView tv_change;

    /**
     * Static, so the last choice outlives each menu instance. Callers must check RESULT_OK before
     * trusting it, because a cancelled menu leaves the earlier value in place.
     */
    public static String code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_me_dayworkmenu);
        initview();
    }

    private void initview() {
        fl_all = (FrameLayout)findViewById(R.id.fl_all);
        fl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0,0);
            }
        });
        tv_choose= (TextView) findViewById(R.id.tv_choose);
        tv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = "分享";
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0,0);
            }
        });
        tv_control= (TextView) findViewById(R.id.tv_control);
        tv_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = "添加到";
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0,0);
            }
        });
    }
    public static String getSelect(){
        return code;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r = false;
        // Back closes the menu with no transition and no result; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0,0);
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;
    }
}
