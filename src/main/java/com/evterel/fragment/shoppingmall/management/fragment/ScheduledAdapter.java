/*
 * Binds a list of scheduled goods to rows that show an image, name, reservation time, price and
 * view count, and reuses rows through a ViewHolder stored as the view's tag. Also holds a put-away
 * request chain: putAwayGoodsFromServer posts the goodsId field, and processPutAwayGoodsData
 * refreshes the list on "success" and calls reLogin on "noLogin". reLogin then repeats the
 * put-away request after a successful login.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

import android.app.Activity;
import android.content.Context;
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
import com.evterel.fragment.artcircle.utils.RelativeDateFormat;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledAdapter extends BaseAdapter {
    private static final String TAG = "ShelvesAdapter";

    private final Activity mActivity;

    /**
     * The caller's list is kept by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    private final ArrayList<ScheduledBean.Data.Goods> mGoods;



    public ScheduledAdapter(Activity activity, ArrayList<ScheduledBean.Data.Goods> goods) {
        mActivity = activity;
        mGoods = goods;


    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and getView are only called for positions below
        // this count.
        return mGoods == null ? 0 : mGoods.size();
    }

    @Override
    public Object getItem(int position) {
        return mGoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids change whenever items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled convertView already carries its holder in its tag, so findViewById runs only
        // when a row is inflated for the first time.
        ViewHolder holder = null;
        //判断是否有缓存
        if (convertView == null) {
            holder = new ViewHolder();
            //如果没有缓存，用View类的inflate方法，转化实例化布局文件
            convertView = View.inflate(mActivity, R.layout.act_shopping_scheduleddetail, null);
            //初始化条目里面具体的控件
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
            holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.tv_page_views = (TextView) convertView.findViewById(R.id.tv_page_views);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            //如果有缓存 ，则使用
            holder = (ViewHolder) convertView.getTag();
        }

        // The options are built again for every row; the loading and failure placeholders use the
        // same drawable, and RGB_565 uses two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)      //选择图片格式
                .showImageOnLoading(R.drawable.load_new_tyj)//图片加载时显示默认图片
                .showImageOnFail(R.drawable.load_new_tyj)  //加载失败时显示默认图片
                .build();
        //绑定图片的地址和ImageView的关系
        ImageLoader  imageLoader = ImageLoader.getInstance();
        // Loads the image asynchronously with memory and disk caching; on a reused row it replaces
        // the image of the row that was shown before.
        imageLoader.displayImage(mGoods.get(position).mainImage,holder.iv_icon,options);

        holder.tv_goods_name.setText(mGoods.get(position).goodsName);
        // operDate.time is treated as epoch milliseconds for java.util.Date, and
        // RelativeDateFormat then formats it for display.
        Date date = new Date(mGoods.get(position).operDate.time);
        String time = RelativeDateFormat.formatDateTime(date);
        holder.tv_add_time.setText("预定时间  "+time);
        holder.tv_goods_price.setText("¥ "+mGoods.get(position).newPrice);
        holder.tv_page_views.setText("浏览量  "+mGoods.get(position).browseCount);
        return convertView;
    }

    public static class ViewHolder {
        private TextView tv_goods_name;
        private TextView tv_add_time;
        private TextView tv_goods_price;
        private TextView tv_page_views;
        private ImageView iv_icon;

    }

    private String goodsId;

    /**
     * Posts the current goodsId field; a null response shows a toast, and any other response is
     * parsed.
     */
    private void putAwayGoodsFromServer() {
        String url = URLTOServer.putAwayGoods;
        OkHttpUtils
                .post()
                .url(url)
                .addParams("goodsId",goodsId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " +e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " +response);
                        if (response == null) {
                            Toast.makeText(mActivity, "服务器返回为空", Toast.LENGTH_SHORT).show();
                        } else {
                            processPutAwayGoodsData(response);
                        }
                    }
                });
    }

    private void processPutAwayGoodsData(String json) {
        try {
            Gson gson = new Gson();
            DelGoodsInfoBean delGoodsInfoBean = gson.fromJson(json, DelGoodsInfoBean.class);
            String state = delGoodsInfoBean.state;
            // Only "success" and "noLogin" have an effect; "fail", "error", "illegal" and unknown
            // states do nothing, and parse errors are only printed.
            if (state.equals("success")) {
                //刷新适配器
                notifyDataSetChanged();
            } else if (state.equals("fail")) {

            } else if (state.equals("error")) {
            } else if (state.equals("illegal")) {
            } else if (state.equals("noLogin")) {
                //请求重新登录
                reLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private SharedPreferences sharedata;

    /**
     * Reads the phone and password stored in the "data" preferences; a successful login repeats
     * putAwayGoodsFromServer with the same goodsId, and any other state shows a login-failure
     * toast.
     */
    protected void reLogin() {
        sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("success")) {
                        putAwayGoodsFromServer();
                    } else {
                        Toast.makeText(mActivity, "登录失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
