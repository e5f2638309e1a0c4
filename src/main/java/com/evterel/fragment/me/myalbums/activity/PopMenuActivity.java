/*
 * Base for full-screen pop-up menus: a subclass calls showMenu() in onCreate, then choose() once
 * per entry. A tapped entry's label goes into a static field, so the caller can still read it
 * through getSelect() after this activity has finished.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.example.tyjcustom.R;

/**
 * 弹出菜单的公共部分：点空白处或返回键关闭，点菜单项记下选中项并返回RESULT_OK；选中项由getSelect()取得
 */
public abstract class PopMenuActivity extends Activity {
    /**
     * Static, so one value is shared by every menu subclass and outlives the finished activity.
     */
    public static String code;

    /** 在onCreate中调用 */
    void showMenu(int layout) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        // Cleared on each open, so a menu dismissed without a pick reads back as null.
        code = null;
        findViewById(R.id.fl_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setResult, so the caller gets RESULT_CANCELED.
                close();
            }
        });
    }

    void choose(int id, final String item) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = item;
                setResult(RESULT_OK);
                close();
            }
        });
    }

    private void close() {
        finish();
        // Runs after finish() to turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    public static String getSelect() {
        return code;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
