/*
 * Binds collection search results (SearchColBean.Data.Goods) to list rows, and lets the user take
 * a listed item off the shelf or delete an item that is already off the shelf. getView fills each
 * row from mGoods and picks which buttons to show from the item's state string. The off-shelf or
 * delete button opens a confirm dialog, and its positive button posts the goods id to the server.
 * A success reply changes mGoods (state "1" becomes "4", or the item is removed) and calls
 * notifyDataSetChanged so the list redraws. A "noLogin" reply logs in again with the phone and
 * password saved in the "data" preferences, then repeats the same request.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.evterel.fragment.shoppingmall.activity.EditCollectionInfoActivity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 藏品搜索结果适配器
 *
 */
public class SearchColAdapter extends BaseAdapter {

    /**
     * Log tag used for every request error and response in this adapter.
     */
    private static final String TAG = "SearchColAdapter";
    /**
     * Shared by every row. Before each request it is rebuilt as a one-element list holding the
     * goods id, so its toString gives the "goodsIds" value: id "123" becomes "[123]". Some replies
     * clear it.
     */
    private ArrayList<Object> list;
    /**
     * Set from the confirmed row each time the positive button is pressed. The requests themselves
     * read the id from the listener's captured goods object.
     */
    private String goodsId;
    /**
     * Position of the last confirmed row, written together with goodsId.
     */
    private int selectedPosition;
    /**
     * Assigned from the activity's "data" preferences on each re-login attempt.
     */
    private SharedPreferences sharedata;
    private final Activity mActivity;
    /**
     * Backing list shared with the caller by reference. Removals and state changes made here also
     * change the caller's list.
     */
    private final ArrayList<SearchColBean.Data.Goods> mGoods;

    public SearchColAdapter(Activity activity, ArrayList<SearchColBean.Data.Goods> goods) {
        mActivity = activity;
        mGoods = goods;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be created before results arrive.
        // getItem and getView still assume a non-null list.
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final ViewHolder holder;

        // Inflates the row layout only when no recycled view is passed in. The holder stored as
        // the view's tag lets later reuses skip the findViewById lookups.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.act_shopping_search_result, null);

            //  商品名称
            holder.tv_goodsname = convertView.findViewById(R.id.tv_goodsname);
            //  商品详情： 画种
            holder.tv_goodsdetail = convertView.findViewById(R.id.tv_goodsdetail);
            //  商品价格
            holder.tv_goodsprice = convertView.findViewById(R.id.tv_goodsprice);
            //  下架
            holder.tv_xiajia =  convertView.findViewById(R.id.tv_xiajia);
            //  编辑
            holder.tv_bianji =  convertView.findViewById(R.id.tv_bianji);
            //  图标
            holder.iv_icon =  convertView.findViewById(R.id.iv_icon);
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

        ImageLoader.getInstance().displayImage(mGoods.get(position).imagePath, holder.iv_icon, options);

        holder.tv_goodsname.setText(mGoods.get(position).goodsName);
        String wClass = mGoods.get(position).wClass;
        String sClass = mGoods.get(position).sClass;
        String fClass = mGoods.get(position).fClass;
        String size = mGoods.get(position).size;
        // The fields are joined with no separator between sClass and fClass. For example, wClass
        // "A", sClass "B", fClass "C" and size "50" give "A/BC/50cm".
        String tv_goodsdetail = wClass + "/" + sClass + fClass + "/" + size + "cm";
        holder.tv_goodsdetail.setText(tv_goodsdetail);
        holder.tv_goodsprice.setText("¥ " + mGoods.get(position).price);

        mGoods.get(position).setState(mGoods.get(position).state);

        // State "1" shows only the button labeled 下架. State "4" relabels it 删除 and also shows 编辑.
        // Any other state hides both. Every branch sets visibility, so a recycled row never keeps
        // the previous item's buttons. getState must not return null here, because equals is
        // called on it.
        if (mGoods.get(position).getState().equals("1")) {

            holder.tv_xiajia.setText("下架");
            holder.tv_xiajia.setVisibility(View.VISIBLE);
            holder.tv_bianji.setVisibility(View.GONE);
        } else if (mGoods.get(position).getState().equals("4")) {

            holder.tv_xiajia.setText("删除");
            holder.tv_xiajia.setVisibility(View.VISIBLE);
            holder.tv_bianji.setVisibility(View.VISIBLE);
        } else {
            holder.tv_xiajia.setVisibility(View.GONE);
            holder.tv_bianji.setVisibility(View.GONE);
        }

        //  为编辑文本添加点击事件,跳转到编辑收藏信息界面
        holder.tv_bianji.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // The edit screen receives only the goods id, under the key "goodsId".
                intent.putExtra("goodsId", mGoods.get(position).getGoodsId());
                intent.setClass(mActivity, EditCollectionInfoActivity.class);
                mActivity.startActivity(intent);

            }
        });

        //  为下架点击添加事件
        holder.tv_xiajia.setOnClickListener(new OnClickListener() {

            // Holds the row's holder at click time, so the off-shelf success handler can relabel
            // that row's buttons directly.
            private ViewHolder viewHolder;

            @Override
            public void onClick(View view) {

                viewHolder = holder;

                final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
                View contentView = LayoutInflater.from(mActivity).inflate(R.layout.shop_management_xiajiapop, null);
                TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
                // The title matches the state at click time. For any other state the layout's own
                // title stays, though the button is hidden in that case.
                if (mGoods.get(position).getState().equals("1")) {
                    tv_title.setText("确认下架该藏品?");
                } else if (mGoods.get(position).getState().equals("4")) {
                    tv_title.setText("确认删除该藏品？");
                }
                dialog.setContentView(contentView);
                dialog.show();
                TextView positiveButton = (TextView) contentView.findViewById(R.id.positiveButton);
                TextView negativeButton = (TextView) contentView.findViewById(R.id.negativeButton);

                negativeButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                });
                positiveButton.setOnClickListener(new OnClickListener() {

                    // Captured once when this listener is created, so the request body and the
                    // later removal refer to this object even if positions shift before the reply
                    // arrives.
                    private final SearchColBean.Data.Goods goods = mGoods.get(position);

                    @Override
                    public void onClick(View view) {

                        // Dismisses the dialog first, then picks the request from the state read
                        // now. "1" posts to offTheShelf, "4" posts to delGoodsInfo, and any other
                        // state sends nothing.
                        dialog.dismiss();
                        goodsId = mGoods.get(position).getGoodsId();
                        selectedPosition = position;
                        if (mGoods.get(position).getState().equals("1")) {

                            String offTheShelf = URLTOServer.offTheShelf;
                            offTheShelfFromServer(offTheShelf);
                        } else if (mGoods.get(position).getState().equals("4")) {

                            String delGoodsInfo = URLTOServer.delGoodsInfo;
                            delGoodsInfoFromServer(delGoodsInfo);
                        }
                    }

                    /**
                     * 请求数据
                     * @param path
                     */
                    private void offTheShelfFromServer(final String path) {
                        list = new ArrayList<Object>();
                        list.add(goods.getGoodsId());
                        // Posts one form field, "goodsIds", holding the bracketed list text. A
                        // failed call is only logged, so the row stays unchanged.
                        OkHttpUtils.post().url(path).addParams("goodsIds", list.toString()).build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, "onResponse: " + response);

                                // A null body shows a toast; any other body goes to the parser.
                                if (response == null) {
                                    Toast.makeText(mActivity, "服务器返回为空", Toast.LENGTH_SHORT).show();
                                } else {

                                    processOffTheShelfData(response);
                                }
                            }
                        });
                    }

                    private void delGoodsInfoFromServer(String path) {
                        list = new ArrayList<>();
                        list.add(goods.getGoodsId());
                        OkHttpUtils.post().url(path).addParams("goodsIds", list.toString()).build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, "onResponse: " + response);
                                if (response == null) {
                                    Toast.makeText(mActivity, "服务器返回为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    processDelGoodsInfoData(response);
                                }
                            }
                        });

                    }

                    /**
                     * 处理数据
                     * @param result
                     */
                    private void processOffTheShelfData(String result) {
                        try {
                            Gson gson = new Gson();

                            // Both replies are read into DelGoodsInfoBean, and only its state
                            // string is used. Malformed JSON, or a missing state that makes equals
                            // throw, lands in the catch and is only printed.
                            DelGoodsInfoBean delGoodsInfoBean = gson.fromJson(result, DelGoodsInfoBean.class);

                            String state = delGoodsInfoBean.state;

                            // On success the item becomes state "4" in mGoods, and its row
                            // switches at once to the delete label with edit shown.
                            // notifyDataSetChanged then rebinds every row from mGoods, which gives
                            // the same result.
                            if (state.equals("success")) {

                                list.clear();
                                mGoods.get(position).setState("4");

                                viewHolder.tv_xiajia.setText("删除");
                                viewHolder.tv_bianji.setVisibility(View.VISIBLE);
                                notifyDataSetChanged();

                            } else if (state.equals("fail")) {

                            } else if (state.equals("error")) {

                            } else if (state.equals("illegal")) {

                            } else if (state.equals("noLogin")) {

                                // After a successful login, reLogin repeats the off-shelf request.
                                // Another noLogin reply therefore starts another login round.
                                reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    private void processDelGoodsInfoData(String result) {
                        try {
                            Gson gson = new Gson();

                            DelGoodsInfoBean delGoodsInfoBean = gson.fromJson(result, DelGoodsInfoBean.class);

                            String state = delGoodsInfoBean.state;

                            // Removes by object rather than by index, so the right item goes even
                            // if the list order changed. ArrayList.remove(Object) drops the first
                            // element equal to it. The other handled states only empty the shared
                            // list.
                            if (state.equals("success")) {
                                list.clear();
                                mGoods.remove(goods);
                                notifyDataSetChanged();
                            } else if (state.equals("fail")) {
                                list.clear();
                            } else if (state.equals("error")) {
                                list.clear();
                            } else if (state.equals("illegal")) {
                                list.clear();
                            } else if (state.equals("noLogin")) {

                                reLoginDelGoodsInfoFromServer();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    /**
                     * 重新登录
                     */
                    protected void reLogin() {
                        // Reads the saved phone and password. String.valueOf turns a missing value
                        // into the text "null", which is what gets posted.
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
                            public void onResponse(String result) {
                                try {
                                    // The login reply is parsed with org.json. A success repeats
                                    // offTheShelfFromServer with the same captured goods. Any
                                    // other state shows a login-failed toast, and unparsable text
                                    // is only printed.
                                    JSONObject object = new JSONObject(result);
                                    String state = object.getString("state");

                                    if (state.equals("success")) {

                                        String offTheShelf = URLTOServer.offTheShelf;
                                        offTheShelfFromServer(offTheShelf);
                                    } else {

                                        Toast.makeText(mActivity, "登录失败！", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // Performs the same login as reLogin, but a success repeats the delete request
                    // instead of the off-shelf one.
                    protected void reLoginDelGoodsInfoFromServer() {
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
                            public void onResponse(String result) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    String state = object.getString("state");

                                    if (state.equals("success")) {

                                        String delGoodsInfo = URLTOServer.delGoodsInfo;
                                        delGoodsInfoFromServer(delGoodsInfo);
                                    } else {

                                        Toast.makeText(mActivity, "登录失败！", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Row view cache kept in each inflated view's tag and reused for whichever position that view
     * is bound to.
     */
    public static class ViewHolder{

        private TextView tv_goodsname;
        private TextView tv_goodsdetail;
        private TextView tv_goodsprice;
        private ImageView iv_icon;
        private TextView tv_xiajia;
        private TextView tv_bianji;
    }
}
