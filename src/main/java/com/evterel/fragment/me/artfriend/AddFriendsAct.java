/*
 * Offers two ways to find friends: one opens the phone-contacts screen and the other opens the
 * nearby-people screen. Each click first checks the permission that screen needs: READ_CONTACTS
 * for contacts and ACCESS_FINE_LOCATION for nearby. If the permission is already held, the screen
 * opens at once. Otherwise PermissionsUtil asks for it, and the screen opens only from the granted
 * callback; a denial leaves the user here with a toast. All wiring happens in initViews.
 */
package com.evterel.fragment.me.artfriend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.homepage.base.HomeBaseActivity;
import com.evterel.fragment.me.artfriend.activity.PhoneFriendActivity;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;

public class AddFriendsAct extends HomeBaseActivity{

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout has to be set before the findViewById calls below, or they would find
        // nothing.
        setContentView(R.layout.act_art_add_friend);
        ImageView iv_back = (ImageView) findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RelativeLayout inset_friend = (RelativeLayout) findViewById(R.id.inset_friend);
        inset_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs on every click, so a permission revoked later in system settings
                // is asked for again.
                if (PermissionsUtil.hasPermission(AddFriendsAct.this, new String[]{"android.permission.READ_CONTACTS"})) {
                    // 已经申请过权限，做想做的事
                    //读/ 去系统通讯录
                    Intent intent = new Intent(AddFriendsAct.this, PhoneFriendActivity.class);
                    startActivity(intent);
                } else {
                    // The answer comes back through this listener, so the granted path repeats the
                    // same intent as the branch above.
                    PermissionsUtil.requestPermission(AddFriendsAct.this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {

                            //读/ 去系统通讯录
                            Intent intent = new Intent(AddFriendsAct.this, PhoneFriendActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            // On denial no screen opens; the toast says a required permission was
                            // not granted.
                            Toast.makeText(AddFriendsAct.this, "有必要权限未授权",Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{"android.permission.READ_CONTACTS"});
                }
            }
        });

        RelativeLayout my_focus = (RelativeLayout) findViewById(R.id.my_focus);
        my_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The nearby screen never asks for location itself: it turns a SecurityException
                // into "no location" and shows a can't-locate message, so the grant must happen
                // here.
                if (PermissionsUtil.hasPermission(AddFriendsAct.this, new String[]{"android.permission.ACCESS_FINE_LOCATION"})) {
                    // 已经申请过权限，做想做的事
                    //跳转到附近的人
                    Intent intent = new Intent(AddFriendsAct.this, AddNearbyFriendsAct.class);
                    startActivity(intent);
                } else {
                    PermissionsUtil.requestPermission(AddFriendsAct.this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {

                            //跳转到附近的人
                            Intent intent = new Intent(AddFriendsAct.this, AddNearbyFriendsAct.class);
                            startActivity(intent);
                        }
                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            Toast.makeText(AddFriendsAct.this, "有必要权限未授权",Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{"android.permission.ACCESS_FINE_LOCATION"});
                }
            }
        });

    }

    @Override
    protected void initSetting() {

    }
}
