package com.evterel.fragment.me.myalbums.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.example.tyjcustom.R;

/**
 * 画册详情的菜单：分享、编辑画册信息、管理作品；选中项由getSelect()取得
 */
public class LookOneAlbumMenuActivity extends Activity {
    public static String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_me_lookonealbummenu);
        code = null;
        findViewById(R.id.fl_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        choose(R.id.tv_share, "分享");
        choose(R.id.tv_editinfo, "编辑画册信息");
        choose(R.id.tv_control, "管理作品");
    }

    private void choose(int id, final String item) {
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
