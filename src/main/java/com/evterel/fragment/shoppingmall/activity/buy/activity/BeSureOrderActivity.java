/*
 * Confirms an order built from a shopping-cart map passed in the Intent, then creates it on the
 * server and opens the payment screen. initVariables reads the cart map and display total,
 * initViews builds a ListView with an address header and a footer for invite and discount, and
 * loadData fetches the default address and the user's binding state in parallel. When a user has
 * been looked up by invite code, phone or scan, the confirm button binds that code first and only
 * then commits the order. Any "noLogin" reply triggers a re-login with the stored phone and
 * password, which retries the same request. State is shared through the map, totalPrice, code, the
 * single loadbar dialog and the static fields of StaticData.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.homepage.activity.ScanCodeActivity;
import com.evterel.fragment.shoppingmall.activity.buy.adapter.AlreadySaleAdapter;
import com.evterel.fragment.shoppingmall.activity.buy.adapter.StoreAdapter;
import com.evterel.fragment.shoppingmall.activity.buy.bean.CollectionBean;
import com.evterel.fragment.shoppingmall.shoppingcarts.ProductInfo;
import com.evterel.fragment.shoppingmall.shoppingcarts.SerializableMap;
import com.evterel.utils.CircleImageView;
import com.evterel.utils.DensityUtil;
import com.evterel.utils.StaticData;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单
 */
public class BeSureOrderActivity extends BaseActivity {

    private static String TAG="BeSureOrderActivity";
	private ImageView address_line;
    /**
     * Cart contents keyed by store id. Each value is a Map whose "list" entry is an ArrayList of
     * Maps, and every value in those inner Maps is a ProductInfo. The order commit, the discount
     * sum and the sold-out removal all walk this same shape, and the removal edits it in place.
     */
    private Map<String, Object> map;
	private TextView address_name;
	private TextView address_address;
	private TextView address_phone;
	private LinearLayout no_address;
	private LinearLayout hav_address;
    private TextView total_price;
    private StoreAdapter aAdapter;
    private SharedPreferences sharedata;
    private String userPhone;
	private String password;
    /**
     * Display total as text. It must parse as a double once any "¥ " prefix is stripped, because
     * every discount calculation calls Double.valueOf on it after replace("¥ ", "").
     */
    private String totalPrice;
    private TextView distribution_mode;
    private EditText code_or_phone;
    private ImageView icon_sao;
    private RelativeLayout insert_info;
    private RelativeLayout introduce;
    private View line;
    private TextView yh_price;
    private CircleImageView user_icon;
    private TextView user_nick;
    private TextView user_sign;
    private TextView btn_jy;
    /**
     * Invite code or phone of the user to bind. It is set by selectUser from the input field or by
     * byUserIdSelect from a scan, and any non-empty value makes the confirm button call binding()
     * before commitOrderToServer().
     */
    private String code;
    private LinearLayout show;
    private RelativeLayout user_info;
    private ListView listview;
    public static String getUserId;
    /**
     * A single dialog that initProgressDialog creates once and then re-shows. Every request
     * callback dismisses this same instance, so overlapping requests share one spinner.
     */
    private Dialog loadbar = null; //加载动画
    @Override
    protected void initVariables() {
        // Cleared on entry so that request code 3 only ever reads an id produced by a scan started
        // from this screen.
        StaticData.getUserId=null;
    	// Phone and password are kept for the reLogin* methods, which post them to reLoginUrl
    	// whenever the server answers "noLogin".
    	sharedata =getSharedPreferences("data", MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone",null);
		password = sharedata.getString("password",null);
        // The starting Intent must carry extras with a "map" SerializableMap and a "totalprice"
        // String. Without the map, map stays unset and the adapter and every price walk fail.
        Bundle bundle=getIntent().getExtras();
        SerializableMap serializableMap=(SerializableMap) bundle.get("map");
        totalPrice = (String) bundle.get("totalprice");
        map=serializableMap.getMap();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_besure_order);

        // Registers this activity with TyjApplication under the key "BeSureOrderActivity". The
        // same call is made again just before the payment screen opens.
        TyjApplication.addDestoryActivity(this,"BeSureOrderActivity");

        //确认订单
        Button sure_button = (Button) findViewById(R.id.sure_button);
        // The confirm flow needs a delivery address first. With a pending invite code it runs
        // binding(), whose success path commits the order. Without one it commits directly.
        sure_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text "null" is rejected as well as null and "", so an address id read as
                // that text from JSON does not count as set.
                if(StaticData.addressId != null&& (!StaticData.addressId.equals("")) && (!StaticData.addressId.equals("null"))){
                    if(code!=null&&(!code.equals(""))) {
                        binding();
                    }else{
                        commitOrderToServer();
                    }
                }else{
                    Toast.makeText(BeSureOrderActivity.this, "您还有信息没有填写！", Toast.LENGTH_SHORT).show();
                }

            }

        });
        //返回键返回
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows the total exactly as received. getisBinding or a user lookup may later overwrite
        // it with the discounted figure.
        total_price = (TextView) findViewById(R.id.total_price);
        total_price.setText(totalPrice);
        // The header holds the address row. The footer holds delivery mode, the invite input, the
        // looked-up user card and the discount row, and its views are only reachable through
        // foot_view.
        View head_view =View.inflate(BeSureOrderActivity.this, R.layout.act_head_sureorder, null);
        View foot_view =View.inflate(BeSureOrderActivity.this, R.layout.distribution_mode, null);
        line=foot_view.findViewById(R.id.line);
        introduce=(RelativeLayout)foot_view.findViewById(R.id.introduce);
        yh_price = (TextView) foot_view.findViewById(R.id.yh_price);
        insert_info=(RelativeLayout) foot_view.findViewById(R.id.insert_info);
        show = (LinearLayout) foot_view.findViewById(R.id.show);
        user_info=(RelativeLayout)foot_view.findViewById(R.id.user_info);
        btn_jy=(TextView)foot_view.findViewById(R.id.btn_jy);
        code_or_phone=(EditText)foot_view.findViewById(R.id.code_or_phone);
        user_icon=(CircleImageView)foot_view.findViewById(R.id.user_icon);
        user_nick=(TextView)foot_view.findViewById(R.id.user_nick);
        user_sign=(TextView)foot_view.findViewById(R.id.user_sign);
        icon_sao=(ImageView)foot_view.findViewById(R.id.icon_sao);
        // Looks up the user typed into code_or_phone. A match stores it in code so the next
        // confirm binds it.
        btn_jy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectUser();
            }
        });
        icon_sao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner needs camera permission. If it is granted, the scan starts at once.
                // Otherwise the same launch runs in permissionGranted, and a denial only shows a
                // toast.
                if(PermissionsUtil.hasPermission(BeSureOrderActivity.this,new String[]{Manifest.permission.CAMERA})){
                    Intent intent = new Intent();
                    intent.setClass(BeSureOrderActivity.this, ScanCodeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // needCallback=true with request code 3 makes the result come back to
                    // onActivityResult, which then loads the scanned user through byUserIdSelect.
                    intent.putExtra("needCallback",true);
                    startActivityForResult(intent, 3);
                }else{
                    PermissionsUtil.requestPermission(BeSureOrderActivity.this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            Intent intent = new Intent();
                            intent.setClass(BeSureOrderActivity.this, ScanCodeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("needCallback",true);
                            startActivityForResult(intent, 3);
                        }
                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            Toast.makeText(BeSureOrderActivity.this, "有必要权限未授权，无法进入应用", Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{Manifest.permission.CAMERA});
                }
            }
        });
        address_line = (ImageView) head_view.findViewById(R.id.address_line);///地址条目边线
        distribution_mode = (TextView) foot_view.findViewById(R.id.distribution_mode);///配送方式类型
        RelativeLayout address = (RelativeLayout) head_view.findViewById(R.id.address);//地址条目
        // Opens address selection with request code 1. The chosen address comes back through
        // StaticData, not through the result Intent.
        address.setOnClickListener(new View.OnClickListener() {//地址条目的监听事件
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeSureOrderActivity.this, SelectAddressActivity.class);//跳转到地址选择的界面
                startActivityForResult(intent, 1);
            }
        });

        address_name = (TextView) head_view.findViewById(R.id.address_name);//地址条目——收件人名字
        address_phone = (TextView) head_view.findViewById(R.id.address_phone);///地址条目——收件人电话
        address_address = (TextView) head_view.findViewById(R.id.address_address);///地址条目——收件的详细地址
        hav_address = (LinearLayout) head_view.findViewById(R.id.hav_address);///有收货地址的情况，这个控件显示出来   收件人  电话  和地址，无收货地址的情况 no_address这个默认控件会显示出来，显示添加地址的控件
        no_address = (LinearLayout) head_view.findViewById(R.id.no_address);

        // Header and footer are added before setAdapter, which older ListView versions require.
        // Without them the address and discount controls would not appear.
        listview = (ListView)findViewById(R.id.order);
        listview.addHeaderView(head_view);
        listview.addFooterView(foot_view);

		// StoreAdapter receives the same map instance, so the in-place removals in
		// showDialogForNull show up after notifyDataSetChanged.
		aAdapter = new StoreAdapter(BeSureOrderActivity.this,map);//确认订单界面数据适配器
		listview.setAdapter(aAdapter);//将数据源装载到适配器  适配器装载到控件  listview
    }

    /**
     * Collects every ProductInfo id from all stores and posts them with the current address id to
     * create the order. On "success" it forwards the returned order fields to PayOrderActivityN
     * and finishes. On "reserveFail" it lists the unavailable goods in a dialog so the user can
     * drop them.
     */
    private void commitOrderToServer() {
        final List<String> sendtoServer = new ArrayList<>();
        Set<String> set = map.keySet();
        Log.d(TAG, "onClick:999 " + String.valueOf(map));
        System.out.println(map);
        // This walks every store, then each goods Map in its list, then every value in that Map.
        // For example, two stores holding 2 and 1 goods give three ids.
        for (String obj : set) {
            ArrayList<Map<String, Object>> item = (ArrayList<Map<String, Object>>) ((Map<String, Object>) map.get(obj)).get("list");
            for (Map<String, Object> goodsDetail : item) {
                Set<String> goodsSet = goodsDetail.keySet();
                for (String goods : goodsSet) {
                    ProductInfo productInfo = (ProductInfo) goodsDetail.get(goods);
                    sendtoServer.add(productInfo.getId());
                }
            }
        }
        // An empty cart sends nothing and only shows a toast.
        if (sendtoServer.size() > 0) {
            //加载动画
            initProgressDialog();
            // goodsIds is the List's toString form, for example "[12, 34]", not a JSON array or
            // repeated params.
            OkHttpUtils.post().url(URLTOServer.create)
                    .addParams("goodsIds", sendtoServer.toString())
                    .addParams("receiveId", StaticData.addressId)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    BeSureOrderActivity.this.loadbar.dismiss();
                    Toast.makeText(BeSureOrderActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "liebiao" + response);
                    BeSureOrderActivity.this.loadbar.dismiss();
                    if (response != null) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String state = obj.getString("state");
                            // On an expired session, re-logs in and re-runs this whole method with
                            // the same map and address.
                            if (state.equals("noLogin")) {
                                reLoginCommitOrderToServer();
                            } else if (state.equals("success")) {
                                JSONObject obj_data = obj.getJSONObject("data");
                                String orderId = obj_data.getString("orderId");
                                String price = obj_data.getString("price");
                                String maxTianbao = obj_data.getString("maxTianbao");
                                String discount = obj_data.getString("discount");
                                String originalCost = obj_data.getString("originalCost");
                                // Registers the activity again before handing over to the payment
                                // screen.
                                TyjApplication.addDestoryActivity(BeSureOrderActivity.this, "BeSureOrderActivity");
                                Intent intent = new Intent();
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("price", price);
                                intent.putExtra("maxTianbao", maxTianbao);
                                intent.putExtra("discount", discount);
                                intent.putExtra("originalCost", originalCost);
                                intent.setClass(BeSureOrderActivity.this, PayOrderActivityN.class);
                                startActivity(intent);
                                // Finishing removes this screen, so back from payment does not
                                // return to an order that has already been created.
                                finish();
                                BeSureOrderActivity.this.loadbar.dismiss();
                            } else if (state.equals("error")) {
                                BeSureOrderActivity.this.loadbar.dismiss();
                                Toast.makeText(BeSureOrderActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            } else if (state.equals("none")) {
                                BeSureOrderActivity.this.loadbar.dismiss();
                            } else if (state.equals("reserveFail")) {
                                List<CollectionBean> list = new ArrayList<CollectionBean>();
                                JSONArray obj_data = obj.getJSONArray("data");
                                for (int i = 0; i < obj_data.length(); i++) {
                                    CollectionBean bean = new CollectionBean();
                                    JSONObject obj_data_one = obj_data.getJSONObject(i);
                                    bean.setCollectionId(obj_data_one.getString("goodsId"));
                                    bean.setCollectionImg(obj_data_one.getString("imgUrl"));
                                    bean.setCollectionName(obj_data_one.getString("name"));
                                    bean.setCollState(obj_data_one.getString("state"));
                                    list.add(bean);
                                }
                                showDialogForNull(list);
                            } else if (state.equals("illegal")) {
                                Toast.makeText(BeSureOrderActivity.this, "参数异常", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            BeSureOrderActivity.this.loadbar.dismiss();
                            Toast.makeText(BeSureOrderActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        BeSureOrderActivity.this.loadbar.dismiss();
                        Toast.makeText(BeSureOrderActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            Toast.makeText(BeSureOrderActivity.this, "未添加商品！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the pending code as "info". Only a "success" reply goes on to commitOrderToServer, and
     * the other states end with the order not submitted.
     */
    private void binding() {
        initProgressDialog();
        OkHttpUtils.post().url(URLTOServer.bindingInviteRelation)
                .addParams("info", code)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                BeSureOrderActivity.this.loadbar.dismiss();
                Toast.makeText(BeSureOrderActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "liebiao" + response);
                BeSureOrderActivity.this.loadbar.dismiss();
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLoginBind();
                        } else if (state.equals("success")) {
                            BeSureOrderActivity.this.commitOrderToServer();
                            BeSureOrderActivity.this.loadbar.dismiss();
                        } else if (state.equals("error")) {
                            BeSureOrderActivity.this.loadbar.dismiss();
                            Toast.makeText(BeSureOrderActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("none")) {
                            BeSureOrderActivity.this.loadbar.dismiss();
                        } else if(state.equals("reserveFail")){

                        } else if (state.equals("illegal")) {
                            Toast.makeText(BeSureOrderActivity.this, "参数异常", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BeSureOrderActivity.this.loadbar.dismiss();
                        Toast.makeText(BeSureOrderActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    BeSureOrderActivity.this.loadbar.dismiss();
                    Toast.makeText(BeSureOrderActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled, listing goods the server could not reserve. Closing
     * it leaves the cart as it was. Confirming removes those goods from map, recomputes the total
     * and refreshes the list, after which the user can confirm the order again.
     */
    private void showDialogForNull(List<CollectionBean> list) {
        final Dialog dialog = new Dialog(BeSureOrderActivity.this, R.style.load_dialog);
        View contentView = LayoutInflater.from(BeSureOrderActivity.this).inflate(R.layout.null_of_alreadybuy, null);
        //设置内容区域为自定义View
        dialog.setContentView(contentView);
        //按空白处不能取消动画
        dialog.setCancelable(false);
        TextView closeBtn = (TextView) contentView.findViewById(R.id.negativeButton);
        //加载listview
        ListView my_listview = (ListView) contentView.findViewById(R.id.my_listview);
        //根据条数设置列表区域的高度
        RelativeLayout dongtaishezhi = (RelativeLayout) contentView.findViewById(R.id.dongtaishezhi);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) dongtaishezhi.getLayoutParams();
        // The list area grows with the row count: 1 row gives 108dp, 2 rows 172dp, and 3 or more
        // are capped at 234dp. With 0 rows the layout height is left unchanged.
        if (list.size() == 1) {
            linearParams.height = DensityUtil.dip2px(BeSureOrderActivity.this, 108.0F);
        } else if (list.size() == 2) {
            linearParams.height = DensityUtil.dip2px(BeSureOrderActivity.this, 172.0F);
        } else if (list.size() >= 3) {
            linearParams.height = DensityUtil.dip2px(BeSureOrderActivity.this, 234.0F);
        }
        dongtaishezhi.setLayoutParams(linearParams);
        AlreadySaleAdapter asAdapter = new AlreadySaleAdapter(BeSureOrderActivity.this, list);
        my_listview.setAdapter(asAdapter);

        closeBtn.setClickable(true);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView sureBtn = (TextView) contentView.findViewById(R.id.positiveButton);
        sureBtn.setClickable(true);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each sold-out id is consumed once it is matched. The ids that are still left
                // decide which later goods entries are removed.
                List<String> ids = new ArrayList<String>();
                //遍历已抢空采集物集合
                for (CollectionBean collectionBean : list) {
                    ids.add(collectionBean.getCollectionId());
                }
                Set<String> set = map.keySet();
                Log.d(TAG, "onClick:999 " + String.valueOf(map));
                System.out.println(map);
                // The store ids are copied into an array first because map.remove is called inside
                // the loop, and removing while iterating the key set directly would break
                // iteration.
                Object[] obj = set.toArray();//所有的门店id
                BigDecimal newPrice = new BigDecimal("0");
                for (int i = 0; i < obj.length; i++) {
                    //根据门店id ,获取每个门店的list
                    // 遍历list,
                    ArrayList<Map<String, Object>> item = (ArrayList<Map<String, Object>>) ((Map<String, Object>) map.get(obj[i])).get("list");
                    List<Map<String, Object>> mList = new ArrayList<>();
                    for (int j = 0; j < item.size(); j++) {
                        Set<String> goodsSet = item.get(j).keySet();
                        List<String> sList = new ArrayList<String>();
                        //拿到每个map中的key, 和ids中的collectionbean的id匹配
                        // 如果匹配,则根据门店Id,(obj[i])及采集物对应的位置,j ,删除map中对应的数据,
                        // 并在ids中删除对应的Id
                        for (String goods : goodsSet) {
                            ProductInfo productInfo = (ProductInfo) item.get(j).get(goods);
                            // A goods Map is marked for removal when any of its ProductInfo ids is
                            // sold out. For example, with ids [A] and a store list [{x:A},{y:B}],
                            // only {x:A} goes into mList.
                            if (ids.contains(productInfo.getId())) {
                                mList.add(item.get(j));
                                sList.add(productInfo.getId());
                            }
                        }
                        // Matched ids are dropped so that a second entry carrying the same id,
                        // later in this or another store, is kept.
                        ids.removeAll(sList);
                        Log.d(TAG, "1");
                    }
                    // removeAll removes every element equal to an entry in mList. What is left is
                    // priced below.
                    item.removeAll(mList);
                    // The new total sums newPrice over all remaining goods of every type, unlike
                    // getAllGoodsTypePrice, which counts only type "1". For example, remaining
                    // prices 10 and 5.5 make totalPrice "¥ 15.5".
                    for (Map<String, Object> goodsDetail : item) {
                        for (Object goods : goodsDetail.values()) {
                            newPrice = newPrice.add(new BigDecimal(((ProductInfo) goods).getNewPrice()));
                        }
                    }
                    // A store left without goods is removed from map, so neither the adapter nor
                    // the next commit sees an empty store.
                    if (item.size() == 0) {
                        map.remove(obj[i]);
                    }
                }
                System.out.println(map);
                Log.d(TAG, "onClick: 888" + String.valueOf(map));
                //合计和优惠按剩下的商品重新计算
                totalPrice = "¥ " + newPrice.toString();
                total_price.setText(totalPrice);
                // The discount row is only recalculated when it is showing, using 10% of the
                // remaining type-"1" goods.
                if (introduce.getVisibility() == View.VISIBLE) {
                    yh_price.setText("—¥  " + Arith.round(getAllGoodsTypePrice() * 0.1, 2));
                    total_price.setText(String.valueOf(Arith.round(Double.valueOf(totalPrice.replace("¥ ", "")) - getAllGoodsTypePrice() * 0.1, 2)));
                }
                aAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * One loadbar is shown for both requests. Whichever callback finishes first dismisses it, so
     * it may hide before the other reply arrives.
     */
    @Override
    protected void loadData() {
        initProgressDialog();
        getDefaultAddress();
        getisBinding();
	}

    /**
     * Asks whether the user already has an invite binding and sets up the footer. Bound users get
     * the 10% discount row with no input. Unbound users get the invite input. Carts with no
     * type-"1" goods hide the whole section either way.
     */
    private void getisBinding() {
        OkHttpUtils.post().url(URLTOServer.isBinding)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                BeSureOrderActivity.this.loadbar.dismiss();
                Toast.makeText(BeSureOrderActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "liebiao" + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLoginIsBing();
                        } else if (state.equals("success")) {
                            JSONObject obj_data = obj.getJSONObject("data");
                            boolean isBinding = obj_data.getBoolean("state");
                            double allPrice=0.0;
                            double youhui=0.0;
                            // data.state is a boolean, separate from the reply's top-level "state"
                            // string.
                            if (isBinding) {
                                introduce.setVisibility(View.VISIBLE);
                                allPrice=getAllGoodsTypePrice();
                                // An exact 0.0 sum means the cart has no type-"1" goods, so no
                                // discount applies and the invite section is hidden.
                                if(allPrice==0.0){
                                    insert_info.setVisibility(View.GONE);
                                    show.setVisibility(View.GONE);
                                    introduce.setVisibility(View.GONE);
                                    user_info.setVisibility(View.GONE);
                                }else{
                                    line.setVisibility(View.GONE);
                                    // The discount is 10% of the type-"1" sum. For example,
                                    // totalPrice "¥ 100" with type-"1" goods summing 30 shows "—¥
                                    // 3.0" off and a total of 97.0, after Arith.round with 2.
                                    youhui=Arith.round(allPrice*0.1,2);
                                    yh_price.setText("—¥  "+youhui);
                                    total_price.setText(String.valueOf(Arith.round(Double.valueOf(totalPrice.replace("¥ ", ""))-allPrice*0.1,2)));
                                    insert_info.setVisibility(View.GONE);
                                    user_info.setVisibility(View.GONE);
                                    show.setVisibility(View.GONE);
                                }
                            }else{
                                if(getAllGoodsTypePrice()==0.0){
                                    insert_info.setVisibility(View.GONE);
                                    show.setVisibility(View.GONE);
                                    introduce.setVisibility(View.GONE);
                                    user_info.setVisibility(View.GONE);
                                }else {
                                    insert_info.setVisibility(View.VISIBLE);
                                    show.setVisibility(View.VISIBLE);
                                    introduce.setVisibility(View.GONE);
                                    user_info.setVisibility(View.GONE);
                                }
                            }
                            BeSureOrderActivity.this.loadbar.dismiss();
                        } else if (state.equals("error")) {
                            BeSureOrderActivity.this.loadbar.dismiss();
                            Toast.makeText(BeSureOrderActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("fail")) {
                            BeSureOrderActivity.this.loadbar.dismiss();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BeSureOrderActivity.this.loadbar.dismiss();
                        Toast.makeText(BeSureOrderActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    BeSureOrderActivity.this.loadbar.dismiss();
                    Toast.makeText(BeSureOrderActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Looks up the user named by the typed invite code or phone. A match shows that user's card
     * and previews the 10% discount. "fail" or "illegal" restore the input view.
     */
    private void selectUser() {
        // The trimmed text is stored in code before the request, so a later confirm binds whatever
        // was typed last.
        code=code_or_phone.getText().toString().trim();
        if(code.equals("")){
            Toast.makeText(this, "请输入邀请码或手机号", Toast.LENGTH_SHORT).show();
        }else{
            OkHttpUtils.post().url(URLTOServer.queryUserInfo)
                    .addParams("Info",code)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    BeSureOrderActivity.this.loadbar.dismiss();
                    Toast.makeText(BeSureOrderActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "liebiao" + response);
                    if (response != null) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("noLogin")) {
                                reLoginSelect();
                            } else if (state.equals("success")) {
                                JSONObject obj_data = obj.getJSONObject("data");
                                String nickName = obj_data.getString("nickName");
                                String avatar = obj_data.getString("portrait");
                                String signature = obj_data.getString("signature");
                                Glide.with(BeSureOrderActivity.this)
                                        .load(avatar)
                                        .error(R.drawable.load_new_tyj)      //异常时的图片
                                        .skipMemoryCache(false)    //不跳过内存缓存
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(user_icon);
                                user_nick.setText(nickName);
                                // Signature text is only set when present. Otherwise the card
                                // keeps its previous text.
                                if (signature != null) {
                                    user_sign.setText(signature);
                                }
                                // This shows the found user and the discount row and hides the
                                // input prompt. It then subtracts 10% of the type-"1" sum from
                                // totalPrice, using the same calculation as getisBinding.
                                insert_info.setVisibility(View.VISIBLE);
                                user_info.setVisibility(View.VISIBLE);
                                show.setVisibility(View.GONE);
                                introduce.setVisibility(View.VISIBLE);
                                yh_price.setText("—¥  " + Arith.round(getAllGoodsTypePrice() * 0.1, 2));
                                total_price.setText(String.valueOf(Arith.round(Double.valueOf(totalPrice.replace("¥ ", "")) - getAllGoodsTypePrice() * 0.1, 2)));
                                BeSureOrderActivity.this.loadbar.dismiss();
                            } else if (state.equals("error")) {
                                BeSureOrderActivity.this.loadbar.dismiss();
                                Toast.makeText(BeSureOrderActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            } else if (state.equals("fail")) {
                                insert_info.setVisibility(View.VISIBLE);
                                user_info.setVisibility(View.GONE);
                                show.setVisibility(View.VISIBLE);
                                introduce.setVisibility(View.GONE);
                                BeSureOrderActivity.this.loadbar.dismiss();
                            } else if (state.equals("illegal")) {
                                insert_info.setVisibility(View.VISIBLE);
                                user_info.setVisibility(View.GONE);
                                show.setVisibility(View.VISIBLE);
                                introduce.setVisibility(View.GONE);
                                Toast.makeText(BeSureOrderActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                                BeSureOrderActivity.this.loadbar.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            BeSureOrderActivity.this.loadbar.dismiss();
                            Toast.makeText(BeSureOrderActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        BeSureOrderActivity.this.loadbar.dismiss();
                        Toast.makeText(BeSureOrderActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    /**
     * Loads the user's default address into the header and into the StaticData fields that the
     * confirm check and order request read. "none" shows the add-address prompt instead.
     */
    private void getDefaultAddress(){
        OkHttpUtils.post().url(URLTOServer.getDefault)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                BeSureOrderActivity.this.loadbar.dismiss();
                Toast.makeText(BeSureOrderActivity.this, R.string.net_error, Toast.LENGTH_SHORT ).show();
            }
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "liebiao" + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLogin();
                        } else if (state.equals("success")) {
                            no_address.setVisibility(View.GONE);
                            hav_address.setVisibility(View.VISIBLE);
                            address_line.setVisibility(View.VISIBLE);
                            JSONObject obj_data = obj.getJSONObject("data");
                            // receiveId becomes the address id that commitOrderToServer sends and
                            // that the confirm button checks.
                            StaticData.addressId = obj_data.getString("receiveId");
                            String province = obj_data.getString("province");
                            String city = obj_data.getString("city");
                            String area = obj_data.getString("area");
                            String detailedAddress = obj_data.getString("addr");
                            // The full address is province, city, area and street joined with no
                            // separators.
                            StaticData.receiveAddress = province + city + area + detailedAddress;
                            StaticData.receivePerson = obj_data.getString("name");
                            StaticData.receivePhone = obj_data.getString("tel");
                            address_name.setText(StaticData.receivePerson);
                            address_phone.setText(StaticData.receivePhone);
                            address_address.setText(StaticData.receiveAddress);
                            BeSureOrderActivity.this.loadbar.dismiss();
                        } else if (state.equals("error")) {
                            BeSureOrderActivity.this.loadbar.dismiss();
                            Toast.makeText(BeSureOrderActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("none")) {
                            BeSureOrderActivity.this.loadbar.dismiss();
                            no_address.setVisibility(View.VISIBLE);
                            hav_address.setVisibility(View.GONE);
                            address_line.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BeSureOrderActivity.this.loadbar.dismiss();
                        Toast.makeText(BeSureOrderActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    BeSureOrderActivity.this.loadbar.dismiss();
                    Toast.makeText(BeSureOrderActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

	//从地址选择、配送方式和扫码回调的地方
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);//调用父类的活动结果的方法
		// Request 1 comes from address selection, 2 maps the delivery type and 3 comes from the
		// scanner. Each one acts only on RESULT_OK.
		switch (requestCode) {
		case 1:
			if(resultCode == RESULT_OK){
				// The address row is refreshed from StaticData, which the selection screen is
				// expected to have filled.
				if(StaticData.addressId != null) {
					hav_address.setVisibility(View.VISIBLE);//有收货地址时,子控件显示出来，无收货地址时，添加控件显示出来
					no_address.setVisibility(View.GONE);
					address_name.setText(StaticData.receivePerson);
					address_phone.setText(StaticData.receivePhone);
					address_address.setText(StaticData.receiveAddress);//收货地址
				}
			}
			break;
		case 2:
			if(resultCode == RESULT_OK){
				// Type "1" means express delivery and "2" means self pickup. Any other value
				// leaves the label unchanged.
				if(StaticData.type.equals("1")){
					distribution_mode.setText("快递配送");//配送方式
				} else if (StaticData.type.equals("2")){
					distribution_mode.setText("自行提取");
				}
			}
			break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // The scanned id is read from StaticData.getUserId, not from the result
                    // Intent.
                    byUserIdSelect();
                }
                break;
		default:
			break;
		}
	}

    /**
     * Looks up a user by the scanned id, stored in code for binding. This mirrors selectUser and
     * also makes the user card open PersonActivity for the returned userId.
     */
    private void byUserIdSelect() {
        code=StaticData.getUserId;
        OkHttpUtils.post().url(URLTOServer.queryUserInfo)
                .addParams("Info", StaticData.getUserId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                BeSureOrderActivity.this.loadbar.dismiss();
                Toast.makeText(BeSureOrderActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "liebiao" + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLoginByUserIdSelect();
                        } else if (state.equals("success")) {
                                JSONObject obj_data = obj.getJSONObject("data");
                                String nickName = obj_data.getString("nickName");
                                String avatar = obj_data.getString("portrait");
                                String signature = obj_data.getString("signature");
                                final String userId = obj_data.getString("userId");
                            // The card's click target is the userId returned by the server, which
                            // may differ from the scanned value kept in code.
                            user_info.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setClass(BeSureOrderActivity.this, PersonActivity.class);
                                    intent.putExtra("id", userId);
                                    startActivity(intent);
                                }
                            });
                                Glide.with(BeSureOrderActivity.this)
                                        .load(avatar)
                                        .error(R.drawable.load_new_tyj)      //异常时的图片
                                        .skipMemoryCache(false)    //不跳过内存缓存
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(user_icon);
                                user_nick.setText(nickName);
                                if (signature != null) {
                                    user_sign.setText(signature);
                                }
                                insert_info.setVisibility(View.VISIBLE);
                                user_info.setVisibility(View.VISIBLE);
                                show.setVisibility(View.GONE);
                                introduce.setVisibility(View.VISIBLE);
                                // This uses the same 10% preview as selectUser: the discount is
                                // 10% of the type-"1" sum, subtracted from the total string once
                                // "¥ " is stripped.
                                yh_price.setText("—¥  " + Arith.round(getAllGoodsTypePrice() * 0.1, 2));
                                total_price.setText(String.valueOf(Arith.round(Double.valueOf(totalPrice.replace("¥ ", "")) - getAllGoodsTypePrice() * 0.1, 2)));
                                BeSureOrderActivity.this.loadbar.dismiss();
                        } else if (state.equals("error")) {
                            BeSureOrderActivity.this.loadbar.dismiss();
                            Toast.makeText(BeSureOrderActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("fail")) {
                            insert_info.setVisibility(View.VISIBLE);
                            user_info.setVisibility(View.GONE);
                            show.setVisibility(View.VISIBLE);
                            introduce.setVisibility(View.GONE);
                            BeSureOrderActivity.this.loadbar.dismiss();
                        } else if (state.equals("illegal")) {
                            insert_info.setVisibility(View.VISIBLE);
                            user_info.setVisibility(View.GONE);
                            show.setVisibility(View.VISIBLE);
                            introduce.setVisibility(View.GONE);
                            Toast.makeText(BeSureOrderActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                            BeSureOrderActivity.this.loadbar.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BeSureOrderActivity.this.loadbar.dismiss();
                        Toast.makeText(BeSureOrderActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    BeSureOrderActivity.this.loadbar.dismiss();
                    Toast.makeText(BeSureOrderActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Creates the non-cancellable loading dialog on first use and shows it every time. Later calls
     * re-show the same instance rather than stacking new dialogs.
     */
    public void initProgressDialog()
    {
        if(loadbar  ==  null)
        {
            //this---上下文
            loadbar  =  new Dialog(this,R.style.load_dialog);
            //loading---自定义的动画的布局文件
            View v =  getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            //设置点击进度对话框外的区域对话框不消失
            loadbar.setCancelable(false);
            loadbar.show();
        }else{
            loadbar.show();
        }
    }

    /**
     * Re-logs in with the stored phone and password and then repeats the default-address request.
     * Any other reply or a parse failure just hides the spinner.
     */
    protected void reLogin() {

        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                BeSureOrderActivity.this.loadbar.dismiss();
                Toast.makeText(BeSureOrderActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    if (state.equals("success")) {
                        getDefaultAddress();
                    } else {
                        BeSureOrderActivity.this.loadbar.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    BeSureOrderActivity.this.loadbar.dismiss();
                }

            }
        });
    }

    /**
     * Re-login for the typed-user lookup. Only "success" retries selectUser. A request error or
     * any other reply leaves the screen as it was.
     */
    protected void reLoginSelect() {

        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    if (state.equals("success")) {
                        selectUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Re-login for the scanned-user lookup. Only "success" retries byUserIdSelect, with the same
     * StaticData.getUserId.
     */
    protected void reLoginByUserIdSelect() {

        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    if (state.equals("success")) {
                        byUserIdSelect();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Re-login for the binding-state check. Success re-runs getisBinding, and any other reply or
     * failure dismisses the spinner.
     */
    protected void reLoginIsBing() {

        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                BeSureOrderActivity.this.loadbar.dismiss();
                Toast.makeText(BeSureOrderActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    if (state.equals("success")) {
                        getisBinding();
                    } else {
                        BeSureOrderActivity.this.loadbar.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    BeSureOrderActivity.this.loadbar.dismiss();
                }

            }
        });
    }

    /**
     * Re-login for order creation. Only "success" re-runs commitOrderToServer, which rebuilds the
     * id list from the current map.
     */
    protected void reLoginCommitOrderToServer() {

        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    if (state.equals("success")) {
                        commitOrderToServer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Re-login for invite binding. Only "success" re-runs binding() with the current code.
     */
    protected void reLoginBind() {

        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    if (state.equals("success")) {
                        binding();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sums newPrice, as doubles, over every cart good whose goods type is "1", and this sum is the
     * base of the 10% discount. For example, type-"1" goods at "12.5" and "7.5" plus a type-"2"
     * good at "30" give 20.0. Every type-"1" newPrice must parse as a number.
     */
    public double getAllGoodsTypePrice() {
        double price = 0;
        Set<String> set = map.keySet();
        for (String obj : set) {
            ArrayList<Map<String, Object>> item = (ArrayList<Map<String, Object>>) ((Map<String, Object>) map.get(obj)).get("list");
            for (Map<String, Object> goodsDetail : item) {
                Set<String> goodsSet = goodsDetail.keySet();
                for (String goods : goodsSet) {
                    ProductInfo productInfo = (ProductInfo) goodsDetail.get(goods);
                    // Writing "1".equals(...) means a null goods type simply does not match
                    // instead of throwing.
                    if ("1".equals(productInfo.getGoodsType())) {
                        price += Double.valueOf(productInfo.getNewPrice());
                    }
                }
            }
        }
        return price;
    }
}
