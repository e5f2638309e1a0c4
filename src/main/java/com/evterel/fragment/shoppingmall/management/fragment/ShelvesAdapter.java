/*
 * Binds a list of goods (ShelvesBean.Data.Goods) to rows showing image, name, price, view count
 * and an operation time, and lets the user put an item back on sale. The shelves button reads
 * goodsRate. A rate of "0" first asks through a dialog which goods type to use; any other rate
 * goes straight to the put-away request with type "0". The server reply is parsed for a state
 * string, and success removes the item from mGoods and redraws the list. "noLogin" and "noSeller"
 * replies each run one extra request (login or seller session), and on its success repeat the
 * put-away with the same type.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 货架数据适配器
 *
 */
public class ShelvesAdapter extends BaseAdapter {

    /**
     * Log tag used for request errors, responses and parse failures.
     */
    private static final String TAG = "ShelvesAdapter";
    /**
     * The shelves listener declares its own goodtype and goodsId, which shadow this field and the
     * goodsId below. Its retries therefore read the listener's copies, never these.
     */
    private String goodtype;
    private ArrayList arrayList2;
    private ArrayList<String> arrayList;
    private String goodsId;
    /**
     * Assigned from the activity's "data" preferences on each re-login.
     */
    private SharedPreferences sharedata;
    private final Activity mActivity;
    /**
     * Backing list shared with the caller by reference. A successful put-away removes the item
     * from it.
     */
    private final ArrayList<ShelvesBean.Data.Goods> mGoods;

    public ShelvesAdapter(Activity activity, ArrayList<ShelvesBean.Data.Goods> goods) {
        mActivity = activity;
        mGoods = goods;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getItem and getView still assume a non-null list.
        return mGoods == null ? 0 : mGoods.size();
    }

    @Override
    public Object getItem(int position) {
        return mGoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        final ViewHolder holder;

        // Inflates only when there is no recycled view, and stores the holder in the tag so reuse
        // skips the view lookups.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.act_shopping_shevlesdetail, null);

            //  商品名称
            holder.tv_goods_name = convertView.findViewById(R.id.tv_goods_name);
            //  下架时间
            holder.tv_add_time = convertView.findViewById(R.id.tv_add_time);
            //  商品价格
            holder.tv_goods_price = convertView.findViewById(R.id.tv_goods_price);
            //  浏览量
            holder.tv_page_views = convertView.findViewById(R.id.tv_page_views);
            //  图标
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            //  上架
            holder.tv_shelves = convertView.findViewById(R.id.tv_shelves);
            //  编辑
            holder.tv_modify = convertView.findViewById(R.id.tv_modify);
            //  删除
            holder.tv_delete = convertView.findViewById(R.id.tv_delete);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // 创建显示图片的配置对象
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 允许内存缓存
                .cacheOnDisk(true)// 允许sdcard缓存
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.load_new_tyj)// 在加载中,设置图片
                .showImageOnFail(R.drawable.load_new_tyj)// 在加载失败的时候
                .build();

        ImageLoader.getInstance().displayImage(mGoods.get(position).mainImage,
                holder.iv_icon, options);

        holder.tv_goods_name.setText(mGoods.get(position).goodsName);//  设置商品名称
        // operDate.time is passed to Date(long), which reads it as milliseconds since the epoch.
        // RelativeDateFormat's text goes after the label.
        Date date = new Date(mGoods.get(position).operDate.time);
        String time = RelativeDateFormat.formatDateTime(date);
        holder.tv_add_time.setText("下架时间  " + time);//  设置下架时间
        holder.tv_goods_price.setText("¥ " + mGoods.get(position).newPrice);//  设置价格
        holder.tv_page_views.setText("浏览量  " + mGoods.get(position).browseCount);//  设置被浏览次数

        //  为编辑文本添加点击事件,跳转到编辑收藏信息界面
        holder.tv_modify.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(mActivity, EditCollectionInfoActivity.class);
                intent.putExtra("goodsId",mGoods.get(position).getGoodsId());
                mActivity.startActivity(intent);

            }
        });

        //  为上架点击添加事件
        holder.tv_shelves.setOnClickListener(
                new OnClickListener() {

                    // Per-listener state filled on click: this row's goods object and id, plus the
                    // last requested type, which the noLogin and noSeller retries reuse.
                    private String goodsId;
                    private String goodtype;
                    private ShelvesBean.Data.Goods goods;

                    @Override
                    public void onClick(View view) {

                        // Captures the item at click time. The request sends its goodsId, and
                        // success removes this exact object.
                        goods = mGoods.get(position);
                        goodsId = goods.goodsId;
                        String goodsRate = mGoods.get(position).goodsRate;
                        // Only a goodsRate of exactly "0" opens the type dialog. A null or any
                        // other value posts type "0" at once.
                        if ("0".equals(goodsRate)) {

                            showOldNewDialog();
                        } else {

                            getShelvesFromServer("0");
                        }
                    }

                    private void getShelvesFromServer(final String type) {

                        // Stores the type before posting so both retries can repeat it. For
                        // example, choosing save in the dialog stores "1", and a later noSeller
                        // reply re-posts "1".
                        goodtype = type;
                        final String putAwayGoods = URLTOServer.putAwayGoods;
                        // Posts goodsId and goodsType. A network failure and a null body both show
                        // the server-error toast.
                        OkHttpUtils.post().url(putAwayGoods).
                                addParams("goodsId", goodsId).
                                addParams("goodsType", type).
                                build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.e(TAG, "onError: " + e.getMessage());
                                Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.i(TAG, "onResponse: " + response);
                                if (response == null) {
                                    Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                                } else {

                                    processShelvesData(response);
                                }
                            }
                        });
                    }

                    private void processShelvesData(String shelvesData) {

                        try {
                            Gson gson = new Gson();

                            // The reply is read as DelGoodsInfoBean for its state only. Malformed
                            // JSON, or a null state that makes equals throw, goes to the catch,
                            // which logs and shows nothing.
                            DelGoodsInfoBean shelvesBean = gson.fromJson(shelvesData,
                                    DelGoodsInfoBean.class);

                            String state = shelvesBean.state;
                            if (state.equals("success")) {


                                // Removing the captured object and redrawing makes the row leave
                                // this list. remove(Object) drops the first element equal to it,
                                // whatever its current index.
                                mGoods.remove(goods);
                                notifyDataSetChanged();
                                Toast.makeText(mActivity, "上架成功！", Toast.LENGTH_SHORT).show();
                            } else if (state.equals("fail")) {

                                Toast.makeText(mActivity, "上架失败！", Toast.LENGTH_SHORT).show();
                            } else if (state.equals("error")) {

                                Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                            } else if (state.equals("illegal")) {

                                Toast.makeText(mActivity, "参数有误！", Toast.LENGTH_SHORT).show();
                            } else if (state.equals("noLogin")) {

                                //  重新登录
                                reLogin();
                            } else if (state.equals("noSeller")) {

                                // noSeller starts a seller-session request that retries the
                                // put-away. Any state not listed here does nothing.
                                getSellerFromManaGoods();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "processShelvesData: " + e.getMessage());
                        }
                    }

                    /**
                     * 弹出对话框，选择上架的商品类型
                     */
                    public void showOldNewDialog() {

                        final Dialog dialog = new Dialog(
                                mActivity, R.style.load_dialog);

                        View view = View.inflate(mActivity
                                .getApplicationContext(), R.layout.oldnew_dialog, null);

                        dialog.setContentView(view);

                        TextView tv_save_cancel = (TextView) view
                                .findViewById(R.id.tv_save_cancel);
                        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);

                        //  为取消文本添加点击事件
                        tv_save_cancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {//  点击取消
                                // Cancel still posts the put-away, with type "0". Only closing the
                                // dialog without either button sends nothing.
                                dialog.dismiss();
                                //  商品类型为0
                                getShelvesFromServer("0");
                            }
                        });

                        //  为保存文本添加点击事件
                        tv_save.setOnClickListener(new OnClickListener() {//  点击保存

                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                //  商品类型为1
                                getShelvesFromServer("1");
                            }
                        });

                        dialog.show();
                    }

                    public void getSellerFromManaGoods() {

                        final String sellerSession = URLTOServer.sellerSession;
                        // Posts with no parameters. Only a non-null reply whose state is "success"
                        // repeats the put-away with the stored goodtype; anything else is dropped
                        // after logging.
                        OkHttpUtils.post().url(sellerSession).build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {

                                Log.e(TAG, "onError: " + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response) {

                                Log.d(TAG, "onResponse:" + response);
                                if (response != null) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        String state = object.getString("state");
                                        if (state.equals("success")) {

                                            getShelvesFromServer(goodtype);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }

                    /**
                     * 重新登录
                     */
                    protected void reLogin() {
                        // Reads the saved phone and password. String.valueOf turns a missing value
                        // into the text "null", which is then posted.
                        sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
                        String userPhone = sharedata.getString("userPhone", null);
                        String password = sharedata.getString("password", null);

                        final String reLoginUrl = URLTOServer.reLoginUrl;
                        OkHttpUtils.post().url(reLoginUrl)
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
                                    // A success repeats getShelvesFromServer with the stored type,
                                    // and other states do nothing. A repeated noLogin reply
                                    // therefore leads to another login round, and unparsable text
                                    // is only logged.
                                    JSONObject object = new JSONObject(response);
                                    String state = object.getString("state");
                                    if (state.equals("success")) {

                                        getShelvesFromServer(goodtype);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "onResponse: " + e.getMessage());
                                }
                            }
                        });

                    }
                }
        );

        //  为删除点击添加事件
        holder.tv_delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
        return convertView;
    }

    /**
     * Row view cache stored in each inflated row's tag and rebound to whatever position that view
     * shows.
     */
    public static class ViewHolder {

        private TextView tv_goods_name;
        private TextView tv_add_time;
        private TextView tv_goods_price;
        private TextView tv_page_views;
        private ImageView iv_icon;
        private TextView tv_shelves;
        private TextView tv_modify;
        private TextView tv_delete;
    }
}
