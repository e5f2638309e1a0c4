/*
 * Binds a list of followed users to rows showing an avatar, a nickname, the first identity label
 * and a follow button, and posts a follow request when that button is tapped. The constructor
 * reads the "data" preferences, caches the login state and sets up the shared ImageLoader that
 * getView uses for avatars. Each row's click listener checks the cached login state, then sends
 * the target's userId to the follow endpoint. On a "sucFoc" reply the tapped item's relation
 * becomes "focus", and notifyDataSetChanged makes getView run again, which hides that row's
 * button.
 */
package com.evterel.fragment.artcircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.artcircle.activity.PersonConcernActivity;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.me.artfriend.bean.ConcernBean;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *关注人列表adapter
 */

public class PersonConcernAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read preferences, start the login screen and show toasts.
     */
    private Activity mActivity = null;
    private static final String TAG = "PersonConcernAdapter";
    /**
     * Backing list, changed in place when a follow succeeds; a null list makes getCount report
     * zero rows.
     */
    private ArrayList<ConcernBean.Data.Focus>  mFocus;
    private String userPhone;
    private String password;
    private String userId;
    /**
     * onClick treats only the exact string "true" as logged in.
     */
    private String loginstate;
    /**
     * Written in onClick just before the POST with the id of the user being followed.
     */
    private String iUserId;


    public PersonConcernAdapter(ArrayList<ConcernBean.Data.Focus> focus, Activity activity) {
        this.mFocus = focus;
        this.mActivity = activity;
        SharedPreferences sharedata =mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        // Read once per adapter, so every click acts on the state as it was when the adapter was
        // built.
        loginstate= GetLoginStateUtils.getLoginState(mActivity);
        // Sets up the global ImageLoader with its default configuration, which has to happen
        // before getView calls displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mActivity));

    }
    @Override
    public int getCount() {
        return mFocus == null ? 0 : mFocus.size();
    }

    @Override
    public Object getItem(int position) {
        return mFocus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the items carry no stable id here.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Child views are looked up only when a new row is inflated; a recycled row reuses the
        // ViewHolder kept in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.person_concern_item, null);
            holder.iv_userIcon = (CircleImageView) convertView.findViewById(R.id.iv_touxiang);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_identity = (TextView) convertView.findViewById(R.id.tv_identity);
            holder.iv_guanzhu = (ImageView) convertView.findViewById(R.id.iv_guanzhu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The button is hidden when the item's userId equals the id held by PersonConcernActivity,
        // shown for "noRelation" or "fans", and hidden for "friend" or "focus". Any other relation
        // value leaves the visibility a recycled row already had.
        if (mFocus.get(position).userId.equals(PersonConcernActivity.userId)){
            holder.iv_guanzhu.setVisibility(View.GONE);
        }else if (mFocus.get(position).getRelation().equals("noRelation")||mFocus.get(position).getRelation().equals("fans")){
            holder.iv_guanzhu.setVisibility(View.VISIBLE);
        }else if (mFocus.get(position).getRelation().equals("friend")){
            holder.iv_guanzhu.setVisibility(View.GONE);
        }else if (mFocus.get(position).getRelation().equals("focus")){
            holder.iv_guanzhu.setVisibility(View.GONE);
        }
        // Avatars are cached in memory and on disk and decoded as RGB_565, which takes two bytes
        // per pixel and has no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(mFocus.get(position).portrait, holder.iv_userIcon, options);
        holder.tv_username.setText(mFocus.get(position).nickName);
        // Only the first entry is displayed, and a null or empty list shows the placeholder text
        // instead.
        List identity= mFocus.get(position).identity;
        if (identity != null && !(identity.size()<=0)){
            for (int i = 0; i <identity.size() ; i++) {
                holder.tv_identity.setText(identity.get(0).toString());
            }
        }else {
            holder.tv_identity.setText("未设置");
        }

        /**
         * 关注某人接口
         */
        holder.iv_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the request is not sent; the login screen opens and a prompt is
                // shown.
                if(!loginstate.equals("true")){
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                    Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT).show();
                } else {
                    // position is the final value captured when this row was bound, so the request
                    // targets that item.
                    iUserId = mFocus.get(position).userId;
                    // Posts the target's userId; the outcome arrives in one of the StringCallback
                    // methods below.
                    OkHttpUtils.post()
                            .url(URLTOServer.addAttention)
                            .addParams("userId", iUserId)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e) {
                                    Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onResponse(String response) {
                                    Log.d(TAG, "onResponse:" + response);
                                    // The reply is parsed as JSON and its "state" is checked
                                    // against "sucFoc", "fail" and "none"; any other state changes
                                    // nothing, and a parse error is only printed.
                                    if (response != null) {
                                        try {

                                            JSONObject jsonObject = new JSONObject(response);
                                            String state = jsonObject.getString("state");
                                            if (state.equals("sucFoc")) {
                                                Toast.makeText(mActivity, "关注成功！", Toast.LENGTH_SHORT).show();
                                                // Recording "focus" sends the next getView for this
                                                // item into the branch that hides the button.
                                                mFocus.get(position).setRelation("focus");
                                                PersonConcernAdapter.this.notifyDataSetChanged();
                                            } else if (state.equals("fail")) {
                                                Toast.makeText(mActivity, "关注失败！", Toast.LENGTH_SHORT).show();
                                                // The list is redrawn with the data unchanged.
                                                PersonConcernAdapter.this.notifyDataSetChanged();
                                            } else if (state.equals("none")) {
                                                Toast.makeText(mActivity, "用户不存在！", Toast.LENGTH_SHORT).show();
                                                PersonConcernAdapter.this.notifyDataSetChanged();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                }
            }
        });
        return convertView;
    }


    /**
     * Holds the row's child views, so rebinding a recycled row needs no findViewById calls.
     */
    public static class ViewHolder {
        private CircleImageView iv_userIcon;
        private TextView tv_username;
        private TextView tv_identity;
        private ImageView iv_guanzhu;

    }

}
