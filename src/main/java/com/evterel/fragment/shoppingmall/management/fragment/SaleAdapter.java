/*
 * Binds a list of goods to rows showing an image, name, relative time, price and view count, each
 * row with a button that asks the server to unshelve that item. A tap stores the item's id in the
 * shared arrayList and calls offTheShelfFromServer. processOffTheShelfData reads the reply. On
 * success, the matching goods entry is removed and the list refreshed; failure states clear the
 * pending ids. The states noLogin and noSeller go through reLogin or getSellerFromManaGoods, which
 * restore the saved ids and send the same request again.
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

public class SaleAdapter extends BaseAdapter {
    private final Activity mActivity;
    /**
     * Held by reference from the constructor, not copied. Removals here therefore also change the
     * caller's list.
     */
    private final ArrayList<SaleBean.Data.Goods> mGoods;
    /**
     * Ids of the pending unshelve request. A fresh single-id list is made on each tap, and it is
     * cleared after a final result.
     */
    private ArrayList<String> arrayList = null;
    private int currentPosition;
    private static final String TAG = "ShelvesAdapter";
    private SharedPreferences sharedata;


    public SaleAdapter(Activity activity, ArrayList<SaleBean.Data.Goods> goods) {
        this.mActivity = activity;
        this.mGoods = goods;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing instead of failing.
        return mGoods == null ? 0 : mGoods.size();
    }

    @Override
    public Object getItem(int position) {
        return mGoods.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.act_shopping_saledetail, null);
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
            holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.tv_page_views = (TextView) convertView.findViewById(R.id.tv_page_views);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_shelves = (TextView) convertView.findViewById(R.id.tv_shelves);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Caches images in memory and on disk and uses RGB_565. The same placeholder shows while
        // loading and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.load_new_tyj)
                .showImageOnFail(R.drawable.load_new_tyj)
                .build();
        ImageLoader.getInstance().displayImage(mGoods.get(position).mainImage, holder.iv_icon, options);
        holder.tv_goods_name.setText(mGoods.get(position).goodsName);
        // operDate.time is passed to Date(long) as epoch milliseconds and then formatted by
        // RelativeDateFormat.
        Date date = new Date(mGoods.get(position).operDate.time);
        String time = RelativeDateFormat.formatDateTime(date);
        holder.tv_add_time.setText("上架时间  " + time);
        holder.tv_goods_price.setText("¥ " + mGoods.get(position).newPrice);
        holder.tv_page_views.setText("浏览量  " + mGoods.get(position).browseCount);
        // The listener captures the position at bind time. After a removal, notifyDataSetChanged
        // binds the rows again, so the captured positions stay current.
        holder.tv_shelves.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                arrayList = new ArrayList<>();
                String goodsId = mGoods.get(position).goodsId;
                currentPosition = position;
                arrayList.add(goodsId);
                offTheShelfFromServer();
            }
        });

        return convertView;
    }
    /**
     * 向服务器请求下架
     *
     */
    private void offTheShelfFromServer() {
        // Keeps a copy of the ids so the reply can restore arrayList if a later tap has replaced
        // it. The list is sent through toString; for example, one id "a1" is sent as "[a1]".
        final ArrayList<String> ids = arrayList;
        String url = URLTOServer.unShelveGoods;
        OkHttpUtils.post().url(url)
                .addParams("goodsIds", arrayList.toString()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                        Toast.makeText(mActivity, "请检查网络！", Toast.LENGTH_SHORT)
                                .show();
                    }
                    @Override
                    public void onResponse(String s) {
                        Log.i(TAG, "onResponse: " + s);
                        arrayList = ids;
                        // A null body leaves the row in place and shows a server-error toast.
                        if (s == null) {
                            Toast.makeText(mActivity, "服务器异常！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            processOffTheShelfData(s);
                        }
                    }
                });
    }

    private void processOffTheShelfData(String response) {
        try {
            Gson gson = new Gson();
            DelGoodsInfoBean delArtInfobean = gson.fromJson(response,
                    DelGoodsInfoBean.class);
            String state = delArtInfobean.state;
            if (state.equals("success")) {
                // Removes the first goods entry whose id is pending and then stops. Each tap sends
                // one id, so for ids [a1] only the row with goodsId a1 is removed.
                for (int i = 0; i < mGoods.size(); i++) {
                    if (arrayList.contains(mGoods.get(i).goodsId)) {
                        mGoods.remove(i);
                        break;
                    }
                }
                arrayList.clear();
                notifyDataSetChanged();
            } else if (state.equals("fail") || state.equals("error") || state.equals("illegal")) {
                arrayList.clear();
                Toast.makeText(mActivity, "下架失败！", Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) { // session过期
                reLogin();
            } else if (state.equals("noSeller")) {
                getSellerFromManaGoods();
            }
        } catch (Exception e) {
            // A parse failure, or a missing state, ends here. The ids are cleared and a failure
            // toast is shown.
            e.printStackTrace();
            if (arrayList != null) {
                arrayList.clear();
            }
            Toast.makeText(mActivity, "下架失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 当状态为noLogin时，自动进行登录
     */
    protected void reLogin() {
        sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Keeps a copy of the pending ids across the login call, so that after success the same
        // unshelve request can be sent again.
        final ArrayList<String> ids = arrayList;
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);
        String url = URLTOServer.reLoginUrl;
        OkHttpUtils.post().url(url)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e(TAG, "onError: " + e.getMessage());
                // A network error during login drops the pending ids, and the unshelve is not
                // retried.
                if (arrayList != null) {
                    arrayList.clear();
                }
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String state = jsonObject.getString("state");
                    if (state.equals("success")) {
                        arrayList = ids;
                        offTheShelfFromServer();
                    } else {
                        // A rejected login shows a toast, and the unshelve is not retried.
                        Toast.makeText(mActivity, "登录失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (arrayList != null) {
                        arrayList.clear();
                    }
                }
            }
        });
    }
    /**
     * 状态为noSeller时，自动获取卖家会话
     */
    public void getSellerFromManaGoods() {
        String sellerSession = URLTOServer.sellerSession;
        // Keeps a copy of the pending ids across the session call. Only a success reply restores
        // them and resends the request.
        final ArrayList<String> ids = arrayList;
        OkHttpUtils.post().url(sellerSession).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                        if (arrayList != null) {
                            arrayList.clear();
                        }
                    }

                    @Override
                    public void onResponse(String s) {
                        Log.d(TAG, "onResponse:" + s);
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String state = jsonObject.getString("state");
                                if (state.equals("success")) {
                                    arrayList = ids;
                                    offTheShelfFromServer();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (arrayList != null) {
                                    arrayList.clear();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Holds the row's child views, found once when the row is inflated and reused whenever the row
     * is recycled.
     */
    public static class ViewHolder {
        private TextView tv_goods_name;
        private TextView tv_add_time;
        private TextView tv_goods_price;
        private TextView tv_page_views;
        private ImageView iv_icon;
        private TextView tv_shelves;
    }
}
