/*
 * Loads one goods item's details from the server and shows them in a list whose header holds the
 * name, classes, size, scene and a top image. The extra images fill the list rows below that
 * header. The view is inflated once, and loading runs only when the fragment is prepared, visible
 * and online. initData reads the stored credentials and PreviewActivity's static goodsId, then
 * builds the header. getCangPinInfoByWeb posts the goodsId and binds the parsed DetaileBean. A
 * "noLogin" or "noSeller" state calls reLogin or getSellerInfoByWeb, and on success each of these
 * sends the detail request again.
 */
package com.evterel.fragment.shoppingmall.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.activity.PhotoviewActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.shoppingmall.activity.PreviewActivity;
import com.evterel.fragment.shoppingmall.adapter.AddDetaileAdapter;
import com.evterel.fragment.shoppingmall.bean.DetaileBean;
import com.evterel.fragment.shoppingmall.management.fragment.BaseFragment;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DetaileFragment extends BaseFragment {

    private View view;
    private DetaileBean bean;
    private String imagePath = "";
    private String describe = "";
    private String goodsId;
    private String userId;
    private String userPhone;
    private String password;
    private TextView cangpin_name;
    private TextView user_name;
    private TextView chicun;
    private TextView xiangqing;
    private TextView tv_changjing;
    private ImageView iv_top;
    private static final String TAG = "XiangQingFragment";
    private AddDetaileAdapter mAdapter;
    /**
     * Static, so it is shared by every instance of this fragment; each successful detail response
     * replaces it with that response's extraImages, which may be null.
     */
    private static ArrayList<DetaileBean.Data.ExtraImages> list = new ArrayList<DetaileBean.Data.ExtraImages>();
    private DisplayImageOptions displayImageOptions;
    private Activity mActivity;
    /**
     * Intent extra key that tells PhotoviewActivity which index of the "url" list to show first.
     */
    public static final String PHOTO_POSITION = "photo_position";
    private View head_view;
    private ListView listview;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is captured here because onCreateView inflates with it and the network
        // callbacks use it for toasts and for starting activities.
        mActivity=getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns the same tree and does not
        // call loadData again from here.
        if(view==null){
            view=View.inflate(mActivity, R.layout.art_xiangqing_fragment, null);

            // isPrepared is set before loadData so that its guard can pass on this first inflation
            // if the fragment is already visible.
            isPrepared=true;

            loadData();
        }

        return view;
    }

    @Override
    public void loadData() {
        // If any of the three conditions fails, nothing happens and the data stays unloaded until
        // loadData is called again.
        if(isPrepared&&isVisible&&CheckNetConnect.isNetworkAvailable(getActivity())){

            // initData must run first, because it sets goodsId, listview and the header TextViews
            // that the response callback writes into.
            initData();

            getCangPinInfoByWeb();
        }
    }

    private void initData() {
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone",null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        // The goods id comes from a static field of PreviewActivity, read at the moment of
        // loading.
        goodsId = PreviewActivity.goodsId;

        listview = (ListView) view.findViewById(R.id.listview);
        // The header is built and added only once; repeating addHeaderView on every load would
        // stack duplicate headers above the rows.
        if(head_view==null){
            head_view = View.inflate(mActivity,R.layout.art_xiangqing_fragment_head,null);
            cangpin_name = (TextView) head_view.findViewById(R.id.cangpin_name);
            user_name = (TextView) head_view.findViewById(R.id.user_name);
            chicun = (TextView) head_view.findViewById(R.id.chicun);
            xiangqing = (TextView) head_view.findViewById(R.id.xiangqing);
            tv_changjing = (TextView) head_view.findViewById(R.id.tv_changjing);
            iv_top = (ImageView) head_view.findViewById(R.id.iv_top);

            listview.addHeaderView(head_view);
        }
    }

    public void getCangPinInfoByWeb(){
        OkHttpUtils.post().url(PreviewActivity.detaileUrl).addParams("goodsId", goodsId).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:"+response);

                        // Any exception inside this block, such as a null state or a missing data
                        // object, falls into the catch and shows the network-error toast.
                        if(response!=null){
                            try {
                                Gson gson=new Gson();

                                bean = gson.fromJson(response, DetaileBean.class);
                                String state = bean.state;
                                if(state.equals("success")){
                                    cangpin_name.setText(bean.data.goodsInfos.goodsName);

                                    String fClass = bean.data.goodsInfos.firstClass;
                                    String tClass = bean.data.goodsInfos.threeClass;
                                    String year = bean.data.goodsInfos.worksYear;

                                    // The first character of worksYear is dropped. For example,
                                    // firstClass "Oil", threeClass "Landscape" and year "A2019"
                                    // give "Oil/Landscape/2019"; a null year gives
                                    // "Oil/Landscape/".
                                    xiangqing.setText(fClass+"/"+tClass+"/"+(year == null ? "" : year.substring(1,year.length())));

                                    String width = bean.data.goodsInfos.width;
                                    String hight = bean.data.goodsInfos.height;
                                    // Height comes before width: height "60" and width "80" are
                                    // shown as "60×80cm".
                                    chicun.setText(hight + "×" + width + "cm");

                                    // A null picture becomes "" so that the replace calls below
                                    // cannot throw.
                                    final String viewPicture = bean.data.goodsInfos.viewPicture == null ? "" : bean.data.goodsInfos.viewPicture;
                                    // The "orgImg" part of the URL is swapped for "bigAbbrImg", so
                                    // ".../orgImg/a.jpg" loads ".../bigAbbrImg/a.jpg"; the click
                                    // handler opens that same URL.
                                    ImageLoader.getInstance().displayImage(viewPicture.replace("orgImg","bigAbbrImg"),iv_top,displayImageOptions);

                                    // The listener is replaced on each successful response and
                                    // captures that response's final viewPicture.
                                    iv_top.setOnClickListener(new View.OnClickListener(){

                                        @Override
                                        public void onClick(View v) {
                                            ArrayList<String> arrayPath = new ArrayList<String>();
                                            arrayPath.add(viewPicture.replace("orgImg","bigAbbrImg"));
                                            Intent intent=new Intent();
                                            intent.setClass(mActivity,PhotoviewActivity.class);
                                            // The viewer gets a one-element list under "url" and
                                            // starts at index 0.
                                            intent.putExtra(PHOTO_POSITION,0);
                                            intent.putStringArrayListExtra("url",arrayPath);
                                            mActivity.startActivity(intent);

                                        }
                                    });
                                    String scene = bean.data.goodsInfos.scene;
                                    // Each "*" separator becomes "、", so "a*b*c" is shown as
                                    // "a、b、c".
                                    tv_changjing.setText(scene == null ? "" : scene.replace("*","、"));

                                    list = bean.data.extraImages;

                                    if(list!=null){
                                        mAdapter = new AddDetaileAdapter(list,mActivity);

                                        if(mAdapter!=null){
                                            listview.setAdapter(mAdapter);
                                        }
                                    }else{
                                        // With no extra images, an adapter with zero rows replaces
                                        // any earlier adapter, so only the header is shown;
                                        // getView is never called because getCount is 0.
                                        listview.setAdapter(new BaseAdapter() {
                                            @Override
                                            public int getCount() {
                                                return 0;
                                            }

                                            @Override
                                            public Object getItem(int position) {
                                                return null;
                                            }

                                            @Override
                                            public long getItemId(int position) {
                                                return 0;
                                            }

                                            @Override
                                            public View getView(int position, View convertView, ViewGroup parent) {
                                                return null;
                                            }
                                        });
                                    }
                                }else if(state.equals("noLogin")){
                                    // The detail request is sent again from reLogin only after the
                                    // re-login succeeds; any other state is ignored.
                                    reLogin();
                                }else if(state.equals("noSeller")){
                                    getSellerInfoByWeb();
                                }else if(state.equals("error")){
                                    String message = bean.message;
                                    Toast.makeText(mActivity,message,Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Posts the phone and password saved in SharedPreferences by initData. A "success" state
     * triggers one new detail request. Other states, and JSON that fails to parse, end silently
     * apart from the printed stack trace.
     */
    protected void reLogin() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
                .addParams("password", password).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if(state.equals("success")){
                        getCangPinInfoByWeb();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Posts to the seller-session URL with no parameters. Only a "success" state leads to a new
     * detail request.
     */
    public void getSellerInfoByWeb(){
        OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse:"+response);

                // A non-success state or an unparseable body stops here, so the details stay
                // unloaded.
                if(response!=null){
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        String state = jsonObject.getString("state");
                        if(state.equals("success")){
                           getCangPinInfoByWeb();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
