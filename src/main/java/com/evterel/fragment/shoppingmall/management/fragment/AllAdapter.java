/*
 * Binds the full goods list to rows on the all-goods screen, choosing each row's time label and
 * visible action buttons from the record's state code. Taking an on-shelf item off the shelf runs
 * through instance methods that share the goodsId and list fields. offTheShelfFromServer posts the
 * request, processOffTheShelfData removes the row on success or shows a toast for each failure
 * state, and reLogin resends after a noLogin reply. Putting an item back on sale and deleting it
 * are static helpers that take the activity, adapter and goods as arguments, so AdderAdapter calls
 * them with its own list and is refreshed itself. Replies to these take-off, put-away and delete
 * requests are parsed into DelGoodsInfoBean, and only the state field decides the outcome.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.utils.RelativeDateFormat;
import com.evterel.fragment.shoppingmall.activity.EditCollectionInfoActivity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品管理-所有商品
 */
public class AllAdapter extends BaseAdapter {

    private final Activity mActivity;
    /**
     * This is the same list object AllFragment passes in and later appends to, so a removal here
     * also shows in the fragment's list.
     */
    private final ArrayList<AllBean.Data.Goods> mGoods;
    private SharedPreferences sharedata;
    /**
     * Holds the id of the latest take-off request; it is rebuilt for each request and emptied
     * after success.
     */
    private ArrayList<Object> list;
    /**
     * Set just before offTheShelfFromServer runs, then read by its reply handler and by the
     * reLogin retry.
     */
    private String goodsId;                                //商品下架的商品Id

    /**
     * Server state codes for a goods; getView has a layout only for codes 1 to 4.
     */
    private static final String ON_GOOD_STATE = "1";        //商品在架
    private static final String SCHEDULED_GOOD_STATE = "2";   //商品已预订
    private static final String SOLD_GOOD_STATE = "3";        //商品已售出
    private static final String OFF_GOOD_STATE = "4";        //商品下架
    private static final String DEL_GOOD_STATE = "5";         //删除商品
    private static final String EDIT_GOOD_STATE = "6";         //编辑商品
    private static final String TAG = "AdderAdapter";
    private int offShelfPosition;//把传递点击下架的position

    public AllAdapter(Activity activity, ArrayList<AllBean.Data.Goods> goods) {
          mActivity = activity;
          mGoods = goods;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mGoods == null ? 0 : mGoods.size();
    }

    @Override
    public Object getItem(int position) {

        return mGoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a new row is inflated and looked up; a recycled row gets its ViewHolder back from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.act_shopping_alldetail, null);
            holder.tv_goods_name = convertView.findViewById(R.id.tv_goods_name);
            holder.tv_add_time = convertView.findViewById(R.id.tv_add_time);
            holder.tv_goods_price = convertView.findViewById(R.id.tv_goods_price);
            holder.tv_page_views = convertView.findViewById(R.id.tv_page_views);
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.rl_operation = convertView.findViewById(R.id.rl_operation);
            holder.tv_shelves =  convertView.findViewById(R.id.tv_shelves);
            holder.tv_modify = convertView.findViewById(R.id.tv_modify);
            holder.tv_delete =  convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.load_new_tyj)
                .showImageOnFail(R.drawable.load_new_tyj)
                .build();
        // The placeholder drawable shows while loading and on failure, and images are cached in
        // memory and on disk.
        ImageLoader.getInstance().displayImage(mGoods.get(position).mainImage, holder.iv_icon, options);
        holder.tv_goods_name.setText(mGoods.get(position).goodsName);
        // Date(long) takes milliseconds since the epoch; RelativeDateFormat turns them into the
        // shown text.
        Date date = new Date(mGoods.get(position).operDate.time);
        String time = RelativeDateFormat.formatDateTime(date);
        holder.tv_goods_price.setText("¥ " + mGoods.get(position).newPrice );
        holder.tv_page_views.setText("浏览量  " + mGoods.get(position).browseCount);
        String state = mGoods.get(position).getState();
        // Example: state "1" shows "上架时间" and only the "下架" button, while "4" shows "上架" with
        // modify and delete; "2" and "3" hide the whole operation bar.
        if(ON_GOOD_STATE.equals(state)){
           holder.tv_add_time.setText("上架时间  " + time);
           holder.rl_operation.setVisibility(View.VISIBLE);
           holder.tv_shelves.setText("下架");
           holder.tv_shelves.setVisibility(View.VISIBLE);
           holder.tv_modify.setVisibility(View.GONE);
           holder.tv_delete.setVisibility(View.GONE);

        }else if(SCHEDULED_GOOD_STATE.equals(state)){
           holder.tv_add_time.setText("预定时间  " + time);
           holder.rl_operation.setVisibility(View.GONE);
        }else if(OFF_GOOD_STATE.equals(state)){
           holder.tv_add_time.setText("下架时间  " + time);
           holder.rl_operation.setVisibility(View.VISIBLE);
           holder.tv_shelves.setText("上架");
           holder.tv_shelves.setVisibility(View.VISIBLE);
           holder.tv_modify.setVisibility(View.VISIBLE);
           holder.tv_delete.setVisibility(View.VISIBLE);

        }else if(SOLD_GOOD_STATE.equals(state)){
           holder.tv_add_time.setText("出售时间  " + time);
           holder.rl_operation.setVisibility(View.GONE);
        }
        // Rebound on every getView so a recycled row acts on its current position; the state is
        // read at click time rather than at bind time.
        holder.tv_shelves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ON_GOOD_STATE.equals(mGoods.get(position).getState())) {
                    goodsId = mGoods.get(position).goodsId;
                    offShelfPosition = position;
                    offTheShelfFromServer();
                } else if (OFF_GOOD_STATE.equals(mGoods.get(position).getState())) {
                    // A successful reply sets this goods' state to "1", so the redraw shows the
                    // take-off button.
                    putAwayGoodsFromServer(mActivity, AllAdapter.this, mGoods.get(position));
                }
            }
        });
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing mGoods lets the helper remove the goods object from this adapter's own
                // list.
                delGoodsInfoFromServer(mActivity, AllAdapter.this, mGoods, mGoods.get(position));
            }
        });
        holder.tv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, EditCollectionInfoActivity.class);
                intent.putExtra("goodsId", mGoods.get(position).getGoodsId());
                mActivity.startActivity(intent);
            }
        });

       return convertView;
    }

    private void offTheShelfFromServer() {
        // The id is kept locally and written back into the field before processing, so a click on
        // another row during the request cannot change which row the reply removes.
        final String offGoodsId = goodsId;
        list = new ArrayList<Object>();
        // A one-element ArrayList prints as "[id]", e.g. id 17 gives "[17]", the same form
        // delGoodsInfoFromServer builds.
        list.add(goodsId);
        OkHttpUtils
                .post()
                .url(URLTOServer.offTheShelf)
                .addParams("goodsIds",list.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Network errors are only logged; no toast is shown and the list is
                        // unchanged.
                        Log.d(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response == null) {
                            Toast.makeText(mActivity, "服务器返回为空", Toast.LENGTH_SHORT).show();
                        } else {
                            goodsId = offGoodsId;
                            processOffTheShelfData(response);
                        }
                    }
                });

    }

    private void processOffTheShelfData(String response) {
        try {
              Gson gson=new Gson();
              // Gson fills the state; an unparseable reply or a missing state throws and reaches
              // the catch below, which shows the data-error toast.
              DelGoodsInfoBean delGoodsInfoBean=gson.fromJson(response,DelGoodsInfoBean.class);
              String state = delGoodsInfoBean.state;
            // "success" removes the row, "noLogin" logs in again and resends, and "fail", "error"
            // and "illegal" each show their own toast.
            if(state.equals("success")){
               //把此商品的所有信息删除
               list.clear();
               // Removes only the first row whose goodsId matches; matching by id keeps this right
               // even if rows shifted while waiting.
               for (int i = 0; i < mGoods.size(); i++) {
                   if (goodsId.equals(mGoods.get(i).goodsId)) {
                       mGoods.remove(i);
                       break;
                   }
               }
               this.notifyDataSetChanged();

            }else if(state.equals("fail")){
                 //商品下架失败
                 Toast.makeText(mActivity, "商品下架失败", Toast.LENGTH_SHORT).show();

            }else if(state.equals("error")){
                   //服务器异常
                   Toast.makeText(mActivity, "服务器异常", Toast.LENGTH_SHORT).show();

            }else if(state.equals("illegal")){
                   //参数不合法
                   Toast.makeText(mActivity, "参数不合法", Toast.LENGTH_SHORT).show();
            }else if(state.equals("noLogin")){
                //没有登陆
                reLogin();
            }
        }catch (Exception e){
           e.printStackTrace();
           // Reached for any exception thrown while parsing or handling the reply.
           Toast.makeText(mActivity, "服务器返回数据异常", Toast.LENGTH_SHORT).show();
        }

    }

    protected void reLogin() {
        // Reads the stored phone and password from the "data" preferences; a missing value is sent
        // as the text "null" by String.valueOf.
        sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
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
                        Log.e(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            if (state.equals("success")) {
                                // After a successful login the take-off request is sent again for
                                // the id in the goodsId field.
                                offTheShelfFromServer();
                            }else{
                                Toast.makeText(mActivity, "登录失败！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /** Puts an off-shelf row's goods on sale again (the added list's rows too). */
    static void putAwayGoodsFromServer(final Activity activity, final BaseAdapter adapter, final AllBean.Data.Goods goods) {
        // Static so AdderAdapter can reuse it; the request carries the goods id and a fixed
        // goodsType value.
        OkHttpUtils
                .post()
                .url(URLTOServer.putAwayGoods)
                .addParams("goodsId", goods.goodsId)
                .addParams("goodsType", "0")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Network errors only log, with no toast, unlike a failed reply.
                        Log.d(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            // A reply with state "success" sets the shared goods object's state to
                            // "1" in place, so whichever adapter holds it redraws the row with the
                            // take-off button. Any other state, a parse failure or a null state
                            // falls through to the failure toast.
                            if (new Gson().fromJson(response, DelGoodsInfoBean.class).state.equals("success")) {
                                goods.state = ON_GOOD_STATE;
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(activity, "上架失败！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** Deletes a row's goods and takes the row out of the list (the added list's rows too). */
    static void delGoodsInfoFromServer(final Activity activity, final BaseAdapter adapter, final ArrayList<AllBean.Data.Goods> list, final AllBean.Data.Goods goods) {
        OkHttpUtils
                .post()
                .url(URLTOServer.delGoodsInfo)
                .addParams("goodsIds", "[" + goods.goodsId + "]")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            if (new Gson().fromJson(response, DelGoodsInfoBean.class).state.equals("success")) {
                                // ArrayList.remove(Object) drops the first element equal to this
                                // goods from the caller's list, then the adapter is told to
                                // redraw.
                                list.remove(goods);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached for any state other than success, or when parsing the reply
                        // throws.
                        Toast.makeText(activity, "删除失败！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        private TextView tv_goods_name;
        private TextView tv_add_time;
        private TextView tv_goods_price;
        private TextView tv_page_views;
        private ImageView iv_icon;
        private RelativeLayout rl_operation;
        private TextView tv_shelves;
        private TextView tv_modify;
        private TextView tv_delete;
    }
}
