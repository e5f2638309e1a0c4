/*
 * Shows a list of fans as rows with an avatar, a nickname, the first identity label and a follow
 * button, and sends a follow request when that button is tapped. The constructor reads the "data"
 * preferences, caches the login state and initialises the shared ImageLoader that getView uses.
 * Each row's listener checks the cached login state before posting the target's userId. On a
 * "sucFoc" reply the button is hidden directly through the row's holder and the item's relation is
 * set to "focus"; unlike a full refresh, no notifyDataSetChanged call is made.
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
import com.evterel.fragment.artcircle.activity.PersonFansActivity;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.me.artfriend.bean.FansBean;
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
 * 粉丝列表adapter
 */

public class PersonFansAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read preferences, open the login screen and show toasts.
     */
    private Activity mActivity = null;
    private static final String TAG = "PersonFansAdapter";
    private Boolean flag = false;
    /**
     * Backing list of fans; a null list gives zero rows, and a successful follow changes an item's
     * relation in place.
     */
    private ArrayList<FansBean.Data.Fans>  mFans;
    private String userPhone;
    private String password;
    private String userId;
    /**
     * Only the exact string "true" counts as logged in when a button is clicked.
     */
    private String loginstate;
    /**
     * Set in onClick to the id that is about to be posted.
     */
    private String iUserId;


    public PersonFansAdapter(ArrayList<FansBean.Data.Fans> fans, Activity activity) {
        this.mFans = fans;
        this.mActivity = activity;
        SharedPreferences sharedata =mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        // Read once, so clicks use the login state from when the adapter was created.
        loginstate= GetLoginStateUtils.getLoginState(mActivity);
        // The global ImageLoader needs this before displayImage runs in getView.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mActivity));

    }



    @Override
    public int getCount() {
        return mFans == null ? 0 : mFans.size();
    }

    @Override
    public Object getItem(int position) {
        return mFans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its views are stored in a ViewHolder tag; a recycled row gets
        // the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Uses the same row layout and view ids as the follow list.
            convertView = View.inflate(mActivity, R.layout.person_concern_item, null);
            holder.iv_userIcon = (CircleImageView) convertView.findViewById(R.id.iv_touxiang);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_identity = (TextView) convertView.findViewById(R.id.tv_identity);
            holder.iv_guanzhu = (ImageView) convertView.findViewById(R.id.iv_guanzhu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden when the item's userId equals the id held by PersonFansActivity, shown for
        // "noRelation" or "fans", and hidden for "friend" or "focus"; any other relation keeps the
        // recycled row's previous visibility.
        if (mFans.get(position).userId.equals(PersonFansActivity.userId)){
            holder.iv_guanzhu.setVisibility(View.GONE);
        }else if (mFans.get(position).getRelation().equals("noRelation")||mFans.get(position).getRelation().equals("fans")){
            holder.iv_guanzhu.setVisibility(View.VISIBLE);
        }else if (mFans.get(position).getRelation().equals("friend")){
            holder.iv_guanzhu.setVisibility(View.GONE);
        }else if (mFans.get(position).getRelation().equals("focus")){
            holder.iv_guanzhu.setVisibility(View.GONE);
        }
        // RGB_565 decoding takes two bytes per pixel, and images are cached both in memory and on
        // disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(mFans.get(position).portrait, holder.iv_userIcon, options);
        holder.tv_username.setText(mFans.get(position).nickName);
        // Only the first identity entry is displayed, and a null or empty list falls back to the
        // placeholder text.
        List identity= mFans.get(position).identity;
        if (identity!=null&&identity.size()>0){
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

                // If not logged in, the login screen is opened and a prompt is shown instead of
                // sending the request.
                if(!loginstate.equals("true")){
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                    Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT).show();
                } else {
                    // position was captured as final when this row was bound.
                    iUserId = mFans.get(position).userId;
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
                                    // The reply is parsed as JSON and branches on "state"; unknown
                                    // states do nothing, and a JSON error is only printed.
                                    if (response != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            String state = jsonObject.getString("state");
                                            if (state.equals("sucFoc")) {
                                                Toast.makeText(mActivity, "关注成功！", Toast.LENGTH_SHORT).show();
                                                // Hides the button through the holder captured at
                                                // bind time, and the relation set next keeps it
                                                // hidden when getView binds this item again.
                                                holder.iv_guanzhu.setVisibility(View.GONE);
                                                mFans.get(position).setRelation("focus");
                                            } else if (state.equals("fail")) {
                                                Toast.makeText(mActivity, "关注失败！", Toast.LENGTH_SHORT).show();
                                            } else if (state.equals("none")) {
                                                Toast.makeText(mActivity, "用户不存在！", Toast.LENGTH_SHORT).show();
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
     * Caches the four child views of a row between getView calls.
     */
    public static class ViewHolder {
        private CircleImageView iv_userIcon;
        private TextView tv_username;
        private TextView tv_identity;
        private ImageView iv_guanzhu;

    }

}
