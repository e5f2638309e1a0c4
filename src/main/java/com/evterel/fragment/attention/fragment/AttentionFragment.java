/*
 * Hosts the attention screen: three tab buttons swap a child fragment in the fl_discovery
 * container, a search icon opens the search screen, and an avatar icon opens either the profile or
 * the login screen depending on the stored login state. initSetting prepares the image loader and
 * the portrait options that getUserInfo uses to show the user's avatar, which is fetched only when
 * logged in. The album tab's fragment is shown first and its button is marked selected. The
 * FragmentManager picked in initViews is reused for every tab switch.
 */
package com.evterel.fragment.attention.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.attention.activity.AttentionSearchActivity;
import com.evterel.fragment.attention.base.AttentionBaseFragment;
import com.evterel.fragment.me.MeActivity;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionFragment extends AttentionBaseFragment implements View.OnClickListener {
    private FragmentManager fm;
    /**
     * Three buttons acting as tabs; each click marks exactly one of them selected and clears the
     * other two.
     */
    private Button rb_people, rb_album, rb_exhibition;
    private ImageView iv_headsearch,attention_touxiang;
    /**
     * The fragment shown at startup; tab clicks create fresh instances instead of reusing this
     * one.
     */
    private AttentionSetFragment topalbum;
    private DisplayImageOptions portraitDisplayOptions;

    @Override
    protected void initSetting() {
        ImageLoaderUtils.initBigImageLoader(mActivity);
        portraitDisplayOptions = ImageLoaderUtils.getPortraitDisplayOptions();
    }

    @Override
    public View initViews() {
        View view = View.inflate(getActivity(), R.layout.fragment_attention, null);

        rb_people = (Button) view.findViewById(R.id.rb_people);
        rb_album = (Button) view.findViewById(R.id.rb_album);
        rb_exhibition = (Button) view.findViewById(R.id.rb_exhibition);
        iv_headsearch = (ImageView) view.findViewById(R.id.iv_headsearch);
        attention_touxiang = (ImageView) view.findViewById(R.id.attention_touxiang);
        // The avatar is fetched only when the stored login state is the string "true"; otherwise
        // the icon keeps the image from the layout.
        if (GetLoginStateUtils.getLoginState(mActivity).equals("true")){
            getUserInfo();
        }

        rb_people.setOnClickListener(this);
        rb_album.setOnClickListener(this);
        rb_exhibition.setOnClickListener(this);
        iv_headsearch.setOnClickListener(this);
        attention_touxiang.setOnClickListener(this);
        topalbum = new AttentionSetFragment();

        // getChildFragmentManager exists for framework fragments from API 17 (JELLY_BEAN_MR1);
        // older versions fall back to the activity-level manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fm = getChildFragmentManager();
        } else {
            fm = getFragmentManager();
        }

        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragment is in the container, so only one tab's content is
        // attached at a time.
        ft.replace(R.id.fl_discovery, topalbum);
        ft.commit();

        rb_album.setSelected(true);


        return view;


    }

    private void getUserInfo() {
        OkHttpUtils.get().url(URLTOServer.getUserMess).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(mActivity,R.string.net_error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        // A noLogin reply is ignored, leaving the default avatar; success loads
                        // data.portrait into the avatar with the portrait options; any other state
                        // shows a server error toast.
                        if(state.equals("noLogin")){
                        }else if(state.equals("success")){

                            JSONObject data =obj.getJSONObject("data");
                            String portrait = data.getString("portrait");
                            ImageLoader.getInstance().displayImage(portrait, attention_touxiang,portraitDisplayOptions);
                        }else {
                            Toast.makeText(mActivity,"服务器异常",Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // One Intent is made for every click, but only the search and avatar cases use it.
        Intent intent = new Intent();
        switch (v.getId()) {

            // Each tab click builds a new fragment and replaces the container, so the tab's state
            // starts over, for example the people list begins again at page 1.
            case R.id.rb_people:

                FragmentTransaction ftPeople = fm.beginTransaction();
                AttentionFigureFragment peopleFragment = new AttentionFigureFragment();
                ftPeople.replace(R.id.fl_discovery, peopleFragment);
                ftPeople.commit();

                rb_people.setSelected(true);
                rb_album.setSelected(false);
                rb_exhibition.setSelected(false);
                break;

            case R.id.rb_album:

                FragmentTransaction ft = fm.beginTransaction();
                AttentionSetFragment album = new AttentionSetFragment();
                ft.replace(R.id.fl_discovery, album);
                ft.commit();

                rb_people.setSelected(false);
                rb_album.setSelected(true);
                rb_exhibition.setSelected(false);
                break;

            case R.id.rb_exhibition:

                FragmentTransaction ftExhibition = fm.beginTransaction();
                AttentionShowFragment exhibitionFragment = new AttentionShowFragment();
                ftExhibition.replace(R.id.fl_discovery, exhibitionFragment);
                ftExhibition.commit();

                rb_people.setSelected(false);
                rb_album.setSelected(false);
                rb_exhibition.setSelected(true);
                break;

            case R.id.iv_headsearch:
                // Passes the string "focus" under the "isAll" extra to the search screen.
                String isAll = "focus";
                    intent.putExtra("isAll", isAll);
                    intent.setClass(mActivity, AttentionSearchActivity.class);
                    startActivity(intent);

                break;
            case R.id.attention_touxiang:
                // Login state is read again on each click, so a login made after this view was
                // built is taken into account here.
                if (GetLoginStateUtils.getLoginState(mActivity).equals("true")){
                    intent.setClass(mActivity, MeActivity.class);
                    startActivity(intent);
                }else {
                    intent.setClass(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
                break;


        }
    }


}
