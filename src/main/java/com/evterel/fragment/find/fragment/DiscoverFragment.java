/*
 * Hosts the discovery screen: a radio group switches a frame between album, author and exhibition
 * child pages, and a header shows either the signed-in user's portrait or a login prompt. The
 * login state comes from the "login_state" entry in the "data" preferences, read in initView and
 * again when the login screen returns a successful result; onResume uses it to pick the header and
 * fetch the portrait. getUserInfo calls reLogin with the stored phone and password when the server
 * answers "noLogin", and reLogin calls getUserInfo again on success. initData uses views found in
 * initView, so it must run after it.
 */
package com.evterel.fragment.find.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.attention.activity.AttentionSearchActivity;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.fragment.me.MeActivity;
import com.evterel.fragment.me.myhuace.dragview.ChoosePic;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends BaseDiscoverFragment implements View.OnClickListener {
    private final static String TAG = "ContentFragment";

    private TextView home_login;
    private RadioGroup rg_group;
    private RadioButton rb_album;
    private RadioButton rb_people;
    private FrameLayout fl_discovery;

    /**
     * The album and exhibition pages are created once and reused on later switches; the author
     * page is created anew each time it is shown.
     */
    private FindAlbumFragment findAlbumFragment;
    private FindAuthorFragment findAuthorFragment;
    private FindExhibitionFragment findExhibitionFragment;
    /**
     * Holds the most recent transaction; each one is started, given one add or replace, and
     * committed straight away.
     */
    private FragmentTransaction transaction;
    private String userPhone;
    private String password;
    private DisplayImageOptions displayImageOptions;
    private ImageView iv_headpicture;
    private ImageView iv_headsearch;

    @Override
    public View initView() {

        // Phone and password are kept for reLogin; they are null when nothing was stored.
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);

        // The loader is set up before its display options are taken and before getUserInfo may
        // display a portrait with them.
        ImageLoaderUtils.initBigImageLoader(mActivity);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();

        View view = View.inflate(mActivity, R.layout.fragment_discover, null);
        iv_headpicture = (ImageView) view.findViewById(R.id.iv_headpicture);
        iv_headpicture.setOnClickListener(this);
        home_login = (TextView) view.findViewById(R.id.home_login);
        rg_group = (RadioGroup) view.findViewById(R.id.rg_group);
        fl_discovery = (FrameLayout) view.findViewById(R.id.fl_discovery);
        rb_album = (RadioButton) view.findViewById(R.id.rb_album);
        rb_people = (RadioButton) view.findViewById(R.id.rb_people);
        // Only the exact string "true" counts as logged in; null or any other value shows the
        // login prompt instead of the portrait.
        login_sate = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE).getString("login_state", null);
        //搜索按钮
        iv_headsearch = (ImageView) view.findViewById(R.id.iv_headsearch);
        iv_headsearch.setOnClickListener(this);

        if ("true".equals(login_sate)) {
            getUserInfo();
            iv_headpicture.setVisibility(View.VISIBLE);
            home_login.setVisibility(View.GONE);
        } else {
            iv_headpicture.setVisibility(View.GONE);
            home_login.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void initData() {
        home_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,LoginActivity.class);
                // needCallback asks the login screen for a result, which arrives in
                // onActivityResult under DISCOVERY_LOGIN.
                intent.putExtra("needCallback", true);
                startActivityForResult(intent, DISCOVERY_LOGIN);
            }

        });

        //添加初始子页面
        init_date();
        //监听事件
        setupWidgets();

    }


    //获取登录用户信息的接口
    private void getUserInfo() {
        // Asynchronous GET; the callbacks run later, after initView has returned, and update
        // iv_headpicture then.
        OkHttpUtils.get()
                .url(URLTOServer.getUserMess)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e)
                    {
                        // On network failure the header falls back to the default user icon and a
                        // short toast reports the error.
                        iv_headpicture.setImageResource(R.mipmap.icon_uesr_big);
                        Toast.makeText(mActivity,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response)
                    {
                        if (response==null)
                        {
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getString throws if "state" is missing, which lands in the catch
                            // below and leaves the header unchanged.
                            String state = obj.getString("state");
                            if (state.equals("noLogin"))
                            {
                                // Session expired: reLogin signs in again and, if that succeeds,
                                // calls this method once more.
                                reLogin();
                            }else if (state.equals("success"))
                            {
                                JSONObject objData = obj.getJSONObject("data");
                                String portrait = objData.getString("portrait");
                                ImageLoader.getInstance().displayImage(portrait,iv_headpicture,displayImageOptions);
                            }else{
                                Toast.makeText(mActivity,"服务器异常",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void init_date() {
        //开启事务
        if (Build.VERSION.SDK_INT >= 17) {
            // getChildFragmentManager exists on android.app.Fragment only from API 17, so older
            // devices fall back to the fragment's own manager.
            transaction = getChildFragmentManager().beginTransaction();
        } else {
            transaction = getFragmentManager().beginTransaction();
        }
        findAuthorFragment = new FindAuthorFragment();
        if (findAlbumFragment == null) {
            findAlbumFragment = new FindAlbumFragment();
        }

        // The static ChoosePic.Discovertype flag picks the first page: true shows albums; false
        // shows authors once and resets the flag to true, so the next creation opens on albums
        // again.
        if (ChoosePic.Discovertype) {
            transaction.add(R.id.fl_discovery, findAlbumFragment);
        } else {
            ChoosePic.Discovertype = true;
            // These radio changes happen before setupWidgets attaches the listener, because
            // initData calls init_date first, so they don't start a second transaction.
            rb_album.setChecked(false);
            rb_people.setChecked(true);
            transaction.add(R.id.fl_discovery, findAuthorFragment);
        }

        transaction.commit();
    }

    private void setupWidgets() {
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_album:
                        if (findAlbumFragment == null) {
                            findAlbumFragment = new FindAlbumFragment();
                        }

                        if (Build.VERSION.SDK_INT >= 17) {
                            transaction = getChildFragmentManager().beginTransaction();
                        } else {
                            transaction = getFragmentManager().beginTransaction();
                        }

                        // replace removes whatever page is in the frame before adding the chosen
                        // one.
                        transaction.replace(R.id.fl_discovery, findAlbumFragment);
                        transaction.commit();
                        // Asks for no activity transition animation on the switch.
                        mActivity.overridePendingTransition(0, 0);

                        break;
                    case R.id.rb_people:
                        // Unlike the other two pages, a new author page is built on every
                        // selection, so it starts from scratch each time.
                        findAuthorFragment = new FindAuthorFragment();

                        if (Build.VERSION.SDK_INT >= 17) {
                            transaction = getChildFragmentManager().beginTransaction();
                        } else {
                            transaction = getFragmentManager().beginTransaction();
                        }

                        transaction.replace(R.id.fl_discovery, findAuthorFragment);
                        transaction.commit();
                        mActivity.overridePendingTransition(0, 0);

                        break;
                    case R.id.rb_exhibition:
                        if (findExhibitionFragment == null) {
                            findExhibitionFragment = new FindExhibitionFragment();
                        }

                        if (Build.VERSION.SDK_INT >= 17) {
                            transaction = getChildFragmentManager().beginTransaction();
                        } else {
                            transaction = getFragmentManager().beginTransaction();
                        }

                        transaction.replace(R.id.fl_discovery, findExhibitionFragment);
                        transaction.commit();
                        mActivity.overridePendingTransition(0, 0);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_headsearch:
                Intent searchIntent = new Intent();
                // Opens the search screen with "isAll" set to "all".
                String str = "all";
                searchIntent.putExtra("isAll", str);
                searchIntent.setClass(mActivity, AttentionSearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.iv_headpicture:
                // Tapping the portrait opens the user's own page.
                Intent intent = new Intent(mActivity, MeActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Request code for the login screen started from home_login.
     */
    private static final int DISCOVERY_LOGIN = 2016;
    private String login_sate;
    private SharedPreferences sharedata;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login screen refreshes login_sate; the header views
        // are then updated from it in onResume.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DISCOVERY_LOGIN:
                    sharedata = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                    login_sate = sharedata.getString("login_state", null);
                    break;
            }
        }
    }

    //重新登录
    protected void reLogin() {
        // Posts the stored phone and password; failures are ignored and a non-success state does
        // nothing, so the header keeps its current image.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).
                addParams("phone", userPhone).
                addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            return;
                        }

                        try {
                            JSONObject obj = new JSONObject(response);
                            String state = obj.getString("state");

                            if (state.equals("success")) {
                                getUserInfo();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads neither preferences nor server state itself: it applies login_sate as last set
        // by initView or onActivityResult. When logged in, each resume fetches the portrait again.
        if ("true".equals(login_sate)) {
            getUserInfo();
            iv_headpicture.setVisibility(View.VISIBLE);
            home_login.setVisibility(View.GONE);
        } else {
            iv_headpicture.setVisibility(View.GONE);
            home_login.setVisibility(View.VISIBLE);
        }
    }
}
