/*
 * Shows the users who liked an item, one row each with avatar, nickname, signature and a follow
 * icon. getView binds each row through a ViewHolder kept as the row's tag. When logged in, the
 * icon's visibility depends on whether the row is the current user (the id stored in the "data"
 * SharedPreferences) and on the row's relation. Tapping a visible icon posts that user's id to the
 * attention URL. The reply's state then drives the outcome: "sucFoc" hides the icon and marks the
 * relation "focus", while "noLogin" logs in again with the stored phone and password and, on
 * "success", sends the follow request again. When logged out, the icon opens LoginActivity, and
 * tapping an avatar always opens PersonActivity with that user's id.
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
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.bean.ArtCircleAttentionBean;
import com.evterel.fragment.artcircle.bean.ArtCircleZanDetailBean;
import com.evterel.utils.CircleImageView;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtCircleZanAdapter extends BaseAdapter {
        private final Activity mActivity;
        /**
         * Rows are read straight from this list, and a successful follow calls setRelation on its
         * elements, so a later bind of the same position sees the new relation.
         */
        private final List<ArtCircleZanDetailBean.Data.Liker> mLiker;

        /**
         * Both values are re-read from SharedPreferences on every logged-in bind, so they follow
         * the latest login.
         */
        private SharedPreferences sharedata ;
        private String currentuserid; //从SharedPreferences中获取当前用户的ID

        /**
         * Overwritten with the bound row's id on each getView call; click handlers do not read it
         * and look ids up by position instead.
         */
        private String userId;    //当前条目用户的ID


    /**
     * Holds the views found once per inflated row, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
            private ImageView iv_attention;
            private CircleImageView iv_userIcon;
            private TextView tv_username;
            private TextView tv_art;
            private TextView tv_hobby;
            private TextView tv_signature;
        }

        public ArtCircleZanAdapter(Activity activity, List<ArtCircleZanDetailBean.Data.Liker> liker) {
            mActivity = activity;
            this.mLiker = liker;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows, so the ListView never asks for an item or view.
            return mLiker==null? 0 : mLiker.size();
        }

        @Override
        public Object getItem(int position) {
            return mLiker.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable if the list is reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A view is inflated only when none is offered for recycling; a recycled row still
            // shows another user's data, so every view below must be set again.
            if (convertView == null) {
                holder= new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.art_zan_detail, null);
                holder.iv_userIcon = (CircleImageView) convertView.findViewById(R.id.iv_userIcon);
                holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
                holder.tv_art = (TextView) convertView.findViewById(R.id.tv_art);
                holder.tv_hobby = (TextView) convertView.findViewById(R.id.tv_hobby);
                holder.tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);
                holder.iv_attention = (ImageView) convertView.findViewById(R.id.iv_attention);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ArtCircleZanDetailBean.Data.Liker liker = mLiker.get(position);

            // Caches in memory and on disk, and decodes with RGB_565 (2 bytes per pixel instead of
            // 4 for ARGB_8888) to save memory; the options are rebuilt on each bind.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoader.getInstance().displayImage(liker.portrait, holder.iv_userIcon, options);

            holder.tv_username.setText(liker.nickName);
            // Both branches set text, so a recycled row never keeps the previous user's signature;
            // a null signature gets a fixed placeholder.
            if (liker.signature!=null){
                holder.tv_signature.setText(liker.signature);
            }else {
                holder.tv_signature.setText("这家伙很懒，个性签名还没有！");
            }


            // Rebuilt from the whole list on every bind, in list order, so index position in it
            // gives the same id as mLiker at position; e.g. three likers give [id0, id1, id2], and
            // row 2's click posts id2.
            likerIds= new ArrayList<String>();
            for (int i=0;i<mLiker.size();i++){
                String userId = mLiker.get(i).getUserId();
                likerIds .add(userId);
            }

            userId= liker.getUserId();

          //  如果当前为登录状态，根据与该用户的关系显示或隐藏关注图片；未登录时显示关注图片，点击后跳转登录
                if (GetLoginStateUtils.getLoginState(mActivity).equals("true")){
                    sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
                    currentuserid = sharedata.getString("userId", null);
                    // A row for the signed-in user hides the icon. If no "userId" is stored,
                    // currentuserid is null, equals is false, and the relation decides.
                    if (userId.equals(currentuserid)){
                        holder.iv_attention.setVisibility(View.INVISIBLE);
                    }else{

                        // "friend" and "focus" hide the icon, while "noRelation" and "fans" show
                        // it and attach the follow listener. Any other value leaves the icon's
                        // visibility and listener as they were.
                        if (liker.getRelation().equals("friend")) {
                            holder.iv_attention.setVisibility(View.INVISIBLE);
                        }else if (liker.getRelation().equals("focus")){
                            holder.iv_attention.setVisibility(View.INVISIBLE);
                        }else if (liker.getRelation().equals("noRelation")||liker.getRelation().equals("fans")){
                            holder.iv_attention.setVisibility(View.VISIBLE);
                            // A final copy of the holder is needed so the anonymous callback can
                            // hide this icon after the server replies.
                            final ViewHolder holder1 = holder;
                            holder.iv_attention.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getAttentionDataFromServer();
                                }

                                // Sends a POST with the liked user's id under "userId"; the reply
                                // arrives as a string in the callback below.
                                private void getAttentionDataFromServer() {
                                    OkHttpUtils
                                            .post()
                                            .url(URLTOServer.artAttention)
                                            .addParams("userId",likerIds.get(position))
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e) {
                                                    // Network failure only logs and shows a toast; the
                                                    // icon stays visible so the user can tap again.
                                                    Log.d(TAG, "onError: "+e.getMessage());
                                                    Toast.makeText(mActivity, "服务器异常", Toast.LENGTH_SHORT)
                                                            .show();
                                                }

                                                @Override
                                                public void onResponse(String response) {
                                                    Log.d(TAG, "onResponse: "+response);
                                                    processAttentionData(response);

                                                }});}

                                // Handles a null reply with a toast. Otherwise it parses the reply
                                // with Gson and branches on state: "sucFoc" and "error" give
                                // feedback, "noLogin" re-logs in, and the other listed states do
                                // nothing. Any exception, such as malformed JSON or a missing
                                // state, is printed and leaves the row unchanged.
                                private void processAttentionData(String json) {
                                    try {
                                        if (json!=null) {
                                            Gson gson = new Gson();
                                            artAttentionBean = gson.fromJson(json, ArtCircleAttentionBean.class);
                                            String state=artAttentionBean.state;
                                            if (state.equals("sucFoc")){
                                                holder1.iv_attention.setVisibility(View.INVISIBLE);
                                                // Updating the bean keeps the icon hidden when this
                                                // position is bound again, because it then takes the
                                                // "focus" branch.
                                                liker.setRelation("focus");
                                                Toast.makeText(mActivity, "关注成功！", Toast.LENGTH_SHORT).show();
                                            }else if (state.equals("sucFocCancle")){
                                            }else if (state.equals("fail")){
                                            }else if (state.equals("error")){
                                                Toast.makeText(mActivity, "服务器异常！", Toast
                                                        .LENGTH_SHORT).show();
                                            }else if (state.equals("illegal")){
                                            }else if (state.equals("noLogin")){
                                                // The session has lapsed, so it logs in again and
                                                // repeats the follow request from that callback.
                                                reLogin();
                                            }else if (state.equals("none")){
                                            }
                                        }else {
                                            Toast.makeText(mActivity, "服务器返回为空！", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Reads the phone and password saved in "data". String.valueOf
                                // turns a missing (null) value into the text "null", which is then
                                // sent.
                                protected void reLogin() {
                                    SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
                                    String userPhone = sharedata.getString("userPhone", null);
                                    String password = sharedata.getString("password", null);
                                    OkHttpUtils
                                            .post()
                                            .url(URLTOServer.reLoginUrl)
                                            .addParams("phone", String.valueOf(userPhone))
                                            .addParams("password", String.valueOf(password))
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e) {

                                                }

                                                @Override
                                                public void onResponse(String response) {
                                                    // Only a "success" state repeats the follow request;
                                                    // other states do nothing, and unparsable JSON is
                                                    // printed.
                                                    try {
                                                        JSONObject json = new JSONObject(response);
                                                        String state = json.getString("state");
                                                        if (state.equals("success")) {
                                                            getAttentionDataFromServer();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            });
                        }

                    }


                }else {
                        // When logged out the icon is always shown, and a tap opens LoginActivity
                        // with extra "login" set to "art" and shows a toast.
                        holder.iv_attention.setVisibility(View.VISIBLE);
                        holder.iv_attention.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mActivity, LoginActivity.class);
                                intent.putExtra("login","art");
                                mActivity.startActivity(intent);
                                Toast.makeText(mActivity, "请先登录！",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

            // The id is read from mLiker at click time by the captured position and passed to
            // PersonActivity as "id".
            holder.iv_userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String userId = mLiker.get(position).userId;
                    Intent intent = new Intent();
                    intent.putExtra("id", userId);
                    intent.setClass(mActivity, PersonActivity.class);
                    mActivity.startActivity(intent);
                }
            });
        return convertView;
}

    private static final String TAG="ArtCircleZanAdapter";
    /**
     * Shared by all rows and replaced on every bind; see the rebuild in getView.
     */
    private ArrayList<String> likerIds;
    /**
     * Holds the most recently parsed follow reply.
     */
    private ArtCircleAttentionBean artAttentionBean;
}
