/*
 * Shows the user's shopping cart as an expandable list of shops and their goods, lets the user
 * choose goods for checkout or mark them for deletion, and keeps the choice in step with the
 * server. Data flows from getDataFromServer into processData, which rebuilds the shared groups
 * list and the children map (keyed by shop id) and moves goods that are not on sale into a footer
 * list. initEvents then binds the adapter to those same collections, so every later change edits
 * them in place and calls notifyDataSetChanged. calculate turns products whose state is "1" into
 * the total price and into topMap, which settlement hands to the order screen. Server replies
 * carry a state string, and "noLogin" triggers a re-login that repeats the failed request when it
 * succeeds.
 */
package com.evterel.fragment.shoppingmall.shoppingcarts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.MyListView;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.shoppingmall.activity.buy.activity.BeSureOrderActivity;
import com.evterel.fragment.shoppingmall.management.activity.DelInvalidGoodsBean;
import com.evterel.fragment.shoppingmall.management.activity.GoodsStateBean;
import com.evterel.fragment.shoppingmall.management.activity.ShoppingCartBean;
import com.evterel.utils.GetGoodsFS;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShoppingCart extends Activity implements ShopCartExpandableListViewAdapter.CheckInterface, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * goodsState codes from the server; processData keeps only "1" and "2" goods in the cart list
     * and moves every other code to invalidList.
     */
    private static final String ON_GOOD_STATE = "1";
    private static final String SCHEDULED_GOOD_STATE = "2";
    private static final String SOLD_GOOD_STATE = "3";
    private static final String OFF_GOOD_STATE = "4";
    private static final String DEL_GOOD_STATE = "5";
    /**
     * Selection codes sent as "state" to changeCartState and stored on each product; calculate and
     * isAllCheck treat "1" as chosen.
     */
    private static final String CHOOSE_STATE = "1";
    private static final String UN_CHOOSE_STATE = "2";
    private static final String DEL_STATE = "0";
    private static final String TAG = "MyShoppingCart";
    private ExpandableListView exListView;
    private CheckBox cb_allSelect, cb_allDel;
    private TextView tv_totalPrice, tv_all, tv_settlement, tv_del, tv_edit, tv_complete, tv_null, tv_noNet, tv_del_invalid_goods;
    private RelativeLayout rl_all, rl_allDel;
    private FrameLayout fl_all;
    /**
     * Replaced with a new list for each shop in processData, because each shop's list becomes that
     * shop's entry in children and must not be shared with the next shop.
     */
    private ArrayList<ProductInfo> products;
    /**
     * Reset to 0 for each shop in processData and passed into each GroupInfo as a string; no code
     * in this class sets it to anything else.
     */
    private int changePrice;
    private Map<String, List<ProductInfo>> children = new HashMap<>();//子元素的数据，按店铺id存放该店铺下的商品
    private List<GroupInfo> groups = new ArrayList<>();//准备关联组元素与数据的数据。组元素container的初始化
    private ShopCartExpandableListViewAdapter selva;
    /**
     * Checkout payload built by calculate: the key is a shop id string and the value a map with
     * "logopath", "name", "id" and "list". It is empty when nothing is chosen, which blocks
     * settlement.
     */
    private HashMap<String, Object> topMap = new HashMap<>();
    private ImageView iv_back;
    /**
     * Cart ids of every product, filled by shopList for the select-all request; calculate clears
     * it too, so it only holds ids between shopList and building that request.
     */
    private ArrayList<String> allItemList = new ArrayList<>();
    /**
     * Code ("1" or "2") for the pending select-all request; doCheckAll copies it into every
     * product's state.
     */
    private String chooseState;
    /**
     * Either "normal" or "edit"; copied into each GroupInfo, and onRefresh refuses to reload while
     * it is "edit".
     */
    private String type = "normal";
    /**
     * Initial edit flags given to every ProductInfo and GroupInfo built in processData; both stay
     * false in this class.
     */
    private Boolean isEditState = false;
    private Boolean isEditGroupState = false;
    /**
     * Loading dialog created once by initProgressDialog and reused; shown for the select-all
     * request and dismissed by that request's callbacks.
     */
    private Dialog loadBar;
    /**
     * Cart ids of products marked for deletion, filled by delShopList; its toString form is what
     * gets sent as cartIds.
     */
    private ArrayList<Object> delItemList = new ArrayList<>();
    /**
     * Shops whose every product was deleted; rebuilt on each removeShop call.
     */
    private ArrayList<GroupInfo> toBeDeleteGroups;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Goods whose goodsState is neither "1" nor "2". It stays null until the first successful
     * load, and removeShop uses that to decide whether to show the empty-cart text.
     */
    private ArrayList<ShoppingCartBean.Data.GoodsInfo> invalidList = null;
    /**
     * Footer holding the invalid-goods list; inflated once in initView and attached to exListView
     * only while invalidList has entries.
     */
    private View footView;
    private MyListView lv_invalid;
    private LinearLayout ll_Invalid;
    private InvalidAdapter invalidAdapter;
    private ShoppingCartBean shoppingCartBean;
    private DelInvalidGoodsBean delInvalidGoodsBean;
    /**
     * Credentials read by getLoginInfo from the "data" preferences just before each re-login
     * request.
     */
    private SharedPreferences shareData;
    private String userPhone;
    private String password;
    /**
     * Kept in a field so the retry handler in click can restore the cart layout after the
     * exception page replaced it.
     */
    private int pageLayout = R.layout.act_shopping_carts1;

    /**
     * Registers the activity under TAG, binds the views and starts the first load. The adapter
     * selva is only created once processData succeeds, so handlers that call it depend on an
     * earlier successful load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(pageLayout);
        TyjActivityManager.addActivity(this, TAG);
        initView();
        getDataFromServer();
    }

    /**
     * Looks up every view in the current content view and wires the click handlers. click's retry
     * calls it again after setContentView, which points all view fields at the fresh layout.
     */
    private void initView() {
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);//设置下拉刷新的监听
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setDistanceToTriggerSync(50);// 下拉触发刷新的距离
        tv_all = findViewById(R.id.tv_all);
        cb_allDel = findViewById(R.id.cb_allDel);
        cb_allDel.setOnClickListener(this);
        rl_allDel = findViewById(R.id.rl_allDel);
        fl_all = findViewById(R.id.fl_all);
        tv_complete = findViewById(R.id.tv_complete);
        tv_complete.setOnClickListener(this);
        tv_del = findViewById(R.id.tv_del);
        tv_del.setOnClickListener(this);
        tv_edit = findViewById(R.id.tv_edit);
        tv_edit.setOnClickListener(this);
        tv_noNet = findViewById(R.id.tv_noNet);
        tv_null = findViewById(R.id.tv_null);
        rl_all = findViewById(R.id.rl_all);
        tv_settlement = findViewById(R.id.tv_settlement);
        tv_settlement.setOnClickListener(this);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_totalPrice = findViewById(R.id.tv_totalPrice);
        exListView = findViewById(R.id.exListView);
        cb_allSelect = findViewById(R.id.cb_allSelect);
        cb_allSelect.setOnClickListener(this);
        // Inflated without a parent so processData can add it to exListView or remove it as
        // invalid goods appear or disappear.
        footView = View.inflate(this, R.layout.shoppingcart_footer_listview, null);
        ll_Invalid = footView.findViewById(R.id.ll_Invalid);
        lv_invalid = footView.findViewById(R.id.lv_invalid);
        tv_del_invalid_goods = footView.findViewById(R.id.tv_del_invalid_goods);
        tv_del_invalid_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeInvalidGoods();
            }
        });
    }

    /**
     * 初始化ExListView
     */
    private void initEvents() {
        // Builds a new adapter over the same groups and children objects this activity changes, so
        // later in-place edits only need notifyDataSetChanged. The activity registers itself to
        // receive the adapter's checkbox callbacks.
        selva = new ShopCartExpandableListViewAdapter(groups, children, this);
        selva.setCheckInterface(this);        // 全选和反选
        exListView.setAdapter(selva);
        // 第一次加载默认展开
        for (int i = 0; i < selva.getGroupCount(); i++) {
            // Every group is opened here because the group click listener below swallows taps, so
            // a collapsed group could never be opened by the user.
            exListView.expandGroup(i);
        }
        // 设置列表数据不能折叠
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group tap, so groups never collapse or expand when
                // touched.
                return true;
            }
        });
        // Totals must be recomputed because processData has just replaced every group and product.
        calculate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                // Entering edit mode swaps the edit button for complete, shows the delete bar,
                // writes "edit" into every group and clears all deletion marks, so each edit
                // session starts with nothing marked.
                if (groups.size() > 0 && groups != null) {
                    tv_edit.setVisibility(View.GONE);
                    tv_complete.setVisibility(View.VISIBLE);
                    rl_all.setVisibility(View.GONE);
                    rl_allDel.setVisibility(View.VISIBLE);
                    type = "edit";
                    for (int i = 0; i < groups.size(); i++) {
                        groups.get(i).setType(type);
                    }
                    reductionState();
                    selva.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, "购物车为空！", Toast.LENGTH_SHORT).show();
                }
                break;
            // Leaving edit mode clears the deletion marks and recomputes totals. If deletions
            // emptied the cart, the bottom bars are hidden instead.
            case R.id.tv_complete:
                tv_complete.setVisibility(View.GONE);
                tv_edit.setVisibility(View.VISIBLE);
                rl_allDel.setVisibility(View.GONE);
                type = "normal";
                if (groups.size() > 0 && groups != null) {
                    for (int i = 0; i < groups.size(); i++) {
                        groups.get(i).setType(type);
                    }
                    fl_all.setVisibility(View.VISIBLE);
                    rl_all.setVisibility(View.VISIBLE);
                    reductionState();
                    selva.notifyDataSetChanged();
                    calculate();
                } else {
                    rl_all.setVisibility(View.GONE);
                    fl_all.setVisibility(View.GONE);
                }
                break;
            // The checkbox has already toggled when this runs, so its new value picks the code to
            // send: checked gives "1", unchecked gives "2". Every cart id is sent, and the list on
            // screen changes only in the reply handlers.
            case R.id.cb_allSelect:
                if (groups.size() != 0) {
                    initProgressDialog();
                    shopList();
                    if (!cb_allSelect.isChecked()) {
                        chooseState = UN_CHOOSE_STATE;
                    } else {
                        chooseState = CHOOSE_STATE;
                    }
                    ChangeItemStateToServer();
                } else {
                    Toast.makeText(this, "请先添加作品！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_settlement:
                // topMap comes from the last calculate and is wrapped in SerializableMap so it
                // fits in the Bundle. The total is passed as the displayed text, for example "¥
                // 16.00", not as a number.
                if (topMap.size() != 0) {
                    String totalPrice = tv_totalPrice.getText().toString();
                    Intent intent = new Intent(this, BeSureOrderActivity.class);
                    SerializableMap myMap = new SerializableMap();
                    Bundle bundle = new Bundle();
                    myMap.setMap(topMap);
                    bundle.putSerializable("map", myMap);
                    bundle.putString("totalprice", totalPrice);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "您还没有选择商品哦！", Toast.LENGTH_SHORT).show();
                }
                break;
            // The delete-all checkbox only changes local edit flags; nothing goes to the server
            // until tv_del is confirmed.
            case R.id.cb_allDel:
                if (groups.size() != 0) {
                    if (!cb_allDel.isChecked()) {
                        reductionState();
                    } else {
                        changeState();
                    }
                    selva.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, "请先添加作品！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_del:
                // delShopList must run first so delItemList matches the current marks. The request
                // is sent only from the dialog's positive button.
                delShopList();
                if (delItemList.size() > 0 && delItemList != null) {
                    final Dialog dialog = new Dialog(this, R.style.load_dialog);
                    View contentView = LayoutInflater.from(this).inflate(R.layout.shop_carts_delectpop, null);
                    dialog.setContentView(contentView);
                    dialog.show();
                    TextView positiveButton = contentView.findViewById(R.id.positiveButton);
                    TextView negativeButton = contentView.findViewById(R.id.negativeButton);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            DelShopItemToServer();
                        }
                    });
                } else {
                    Toast.makeText(this, "请选择要删除的商品！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 要删除的商品
     */
    private void delShopList() {
        // Rebuilds delItemList from products whose editState is true, in group order and then
        // product order. editState is unboxed here, so every product must carry a non-null flag.
        if (delItemList != null) {
            delItemList.clear();
        }
        // 遍历groups，得到当前购物车中所有组元素
        for (int i = 0; i < groups.size(); i++) {
            GroupInfo group = groups.get(i);
            List<ProductInfo> childs = children.get(group.getId());
            // 遍历children，得到当前子元素下所有商品
            for (int j = 0; j < childs.size(); j++) {
                Boolean editState = childs.get(j).getEditState();
                if (editState) {
                    String itemId = childs.get(j).getCartId();
                    delItemList.add(itemId);
                }
            }
        }
    }

    /**
     * 全选、反选（编辑状态）
     */
    private void reductionState() {
        // 遍历groups，得到当前购物车中所有组元素
        for (int i = 0; i < groups.size(); i++) {
            // Clears the edit flag on every group and product and unchecks delete-all. It assumes
            // children holds a list for each group id, which processData ensures by adding each
            // group together with its list.
            GroupInfo group = groups.get(i);
            group.setEditGroupState(false);
            List<ProductInfo> childs = children.get(group.getId());
            // 遍历children，得到当前子元素下所有商品
            for (int j = 0; j < childs.size(); j++) {
                childs.get(j).setEditState(false);
            }
        }
        cb_allDel.setChecked(false);
    }

    /**
     * Mirror of reductionState: marks every group and product for deletion and checks delete-all.
     */
    private void changeState() {
        // 遍历groups，得到当前购物车中所有组元素
        for (int i = 0; i < groups.size(); i++) {
            GroupInfo group = groups.get(i);
            group.setEditGroupState(true);
            List<ProductInfo> childs = children.get(group.getId());
            // 遍历children，得到当前子元素下所有商品
            for (int j = 0; j < childs.size(); j++) {
                childs.get(j).setEditState(true);
            }
        }
        cb_allDel.setChecked(true);
    }

    /**
     * Collects every product's cart id whether or not it is chosen, because select-all applies one
     * state to the whole cart. It clears the previous list first.
     */
    private void shopList() {
        allItemList.clear();
        // 遍历groups，得到当前购物车中所有组元素
        for (int i = 0; i < groups.size(); i++) {
            GroupInfo group = groups.get(i);
            List<ProductInfo> childs = children.get(group.getId());
            // 遍历children，得到当前子元素下所有商品
            for (int j = 0; j < childs.size(); j++) {
                String itemId = childs.get(j).getCartId();
                allItemList.add(itemId);
            }
        }
    }

    //初始化对话框
    public void initProgressDialog() {
        // Creates the dialog on first use only; later calls show the same instance again.
        if (loadBar == null) {
            loadBar = new Dialog(this, R.style.load_dialog);
            loadBar.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadBar.setContentView(v);
            loadBar.show();
        } else {
            loadBar.show();
        }
    }

    /**
     * 删除商品
     */
    private void DelShopItemToServer() {
        // Sends delItemList as one string in ArrayList.toString form, so ids "12" and "15" go as
        // "[12, 15]". Local data changes only after a "success" reply, in removeShop, and
        // reLoginForDel resends the same delItemList.
        OkHttpUtils//
                .post()//
                .url(URLTOServer.delCarts)
                .addParams("cartIds", delItemList.toString())
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                        Toast.makeText(MyShoppingCart.this, "请检查网络哦！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: " + response);
                        // A null body only shows a server-error toast and leaves the cart
                        // untouched.
                        if (response != null) {
                            processDelShopItem(response);
                        } else {
                            Toast.makeText(MyShoppingCart.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 处理删除的数据
     *
     * @param response
     */
    private void processDelShopItem(String response) {
        // Maps the reply state: "success" removes the marked goods locally, "error" and parse
        // failures show a delete-failed toast, "illegal" shows a server-error toast, and "noLogin"
        // logs in again and retries. Any other state is ignored.
        try {
            Gson gson = new Gson();
            GoodsStateBean goodsStateBean = gson.fromJson(response, GoodsStateBean.class);
            String state = goodsStateBean.state;
            if ("success".equals(state)) {
                removeShop();
            } else if ("error".equals(state)) {
                Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
            } else if ("illegal".equals(state)) {
                Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
            } else if ("noLogin".equals(state)) {
                reLoginForDel();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除了子元素，商品没有孩子了就移除组元素
     */
    private void removeShop() {
        // Drops every product whose editState is true from its shop's list, then drops shops that
        // lost all their products. childNum only equals the list size on the last product when all
        // are marked: with 3 goods all marked it reaches 3 at j = 2 and the shop is queued once,
        // but with 2 of 3 marked it never matches. A shop with an empty list is never queued.
        toBeDeleteGroups = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            GroupInfo group = groups.get(i);
            List<ProductInfo> toBeDeleteProducts = new ArrayList<>();
            List<ProductInfo> childs = children.get(group.getId());
            int childNum = 0;
            for (int j = 0; j < childs.size(); j++) {
                Boolean editState = childs.get(j).getEditState();
                if (editState) {
                    toBeDeleteProducts.add(childs.get(j));
                    childNum += 1;
                }
                if (childNum == childs.size()) {
                    toBeDeleteGroups.add(groups.get(i));
                }
            }
            // Removing after the inner loop rather than inside it keeps the indexes j valid during
            // iteration.
            childs.removeAll(toBeDeleteProducts);
        }
        groups.removeAll(toBeDeleteGroups);
        // 重新设置购物车
        if (groups.size() != 0 && groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).setType("edit");
            }
            selva.notifyDataSetChanged();
        } else {
            fl_all.setVisibility(View.GONE);
            if (invalidList == null) {
                tv_null.setVisibility(View.VISIBLE);
            }
            selva.notifyDataSetChanged();
        }
    }

    /**
     * 改变商品的状态
     */
    private void ChangeItemStateToServer() {
        // Posts every cart id with the chosen code. The loading dialog must already be showing,
        // because both outcomes dismiss it.
        OkHttpUtils//
                .post()//
                .url(URLTOServer.changeCartState)
                .addParams("cartIds", allItemList.toString())
                .addParams("state", chooseState)
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                        // On a network failure the checkbox flips back to its state before the
                        // click, and product states stay as they were.
                        cb_allSelect.setChecked(!cb_allSelect.isChecked());
                        loadBar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: " + response);
                        if (response != null) {
                            processChangeItem(response);
                            loadBar.dismiss();
                        } else {
                            Toast.makeText(MyShoppingCart.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            loadBar.dismiss();
                        }
                    }
                });
    }

    /**
     * 改变的数据返回
     *
     * @param response
     */
    private void processChangeItem(String response) {
        try {
            Gson gson = new Gson();
            GoodsStateBean goodsStateBean = gson.fromJson(response, GoodsStateBean.class);
            String state = goodsStateBean.state;
            // On "success", doCheckAll applies chooseState to every product and recomputes the
            // totals.
            if ("success".equals(state)) {
                if (UN_CHOOSE_STATE.equals(state)) {
                    chooseState = UN_CHOOSE_STATE;
                } else if (ON_GOOD_STATE.equals(state)) {
                    chooseState = CHOOSE_STATE;
                }
                doCheckAll();
            } else if ("error".equals(state)) {
                // On "error" the code is inverted, so a requested "1" becomes "2". The checkbox is
                // set to match, and doCheckAll reapplies the code, which puts every product in the
                // opposite of the requested state.
                if (CHOOSE_STATE.equals(chooseState)) {
                    chooseState = UN_CHOOSE_STATE;
                } else if (UN_CHOOSE_STATE.equals(chooseState)) {
                    chooseState = CHOOSE_STATE;
                }
                cb_allSelect.setChecked(CHOOSE_STATE.equals(chooseState));
                doCheckAll();
                Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
            } else if ("illegal".equals(state)) {
                Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
            } else if ("noLogin".equals(state)) {
                reLoginForAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 全选和反选
     */
    private void doCheckAll() {
        // Copies the checkbox value into every group's and product's chosen flag, and chooseState
        // into every product's state. calculate reads state, not the flag, so the state is what
        // changes the total.
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setChoosed(cb_allSelect.isChecked());
            GroupInfo group = groups.get(i);
            List<ProductInfo> childs = children.get(group.getId());
            for (int j = 0; j < childs.size(); j++) {
                childs.get(j).setChoosed(cb_allSelect.isChecked());
                childs.get(j).setState(chooseState);
            }
        }
        selva.notifyDataSetChanged();
        calculate();
    }

    /**
     * 移除无效商品
     */
    private void removeInvalidGoods() {
        // Posts with no parameters, so the server decides which goods count as invalid. The list
        // on screen is cleared only after a "success" reply.
        OkHttpUtils//
                .post()//
                .url(URLTOServer.delInvalidCart)
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        Toast.makeText(MyShoppingCart.this, "移除失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            processRemoveInvalidGoods(response);
                        } else {
                            Toast.makeText(MyShoppingCart.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * On success, empties invalidList, refreshes its adapter and detaches the footer.
     * invalidAdapter exists here because the footer is attached only right before fillingData
     * runs. "error" shows a toast, and "noLogin" logs in and resends the removal.
     */
    private void processRemoveInvalidGoods(String response) {
        try {
            Gson gson = new Gson();
            delInvalidGoodsBean = gson.fromJson(response, DelInvalidGoodsBean.class);
            String state = delInvalidGoodsBean.state;
            if ("success".equals(state)) {
                invalidList.clear();
                invalidAdapter.notifyDataSetChanged();
                footView.setVisibility(View.GONE);
                exListView.removeFooterView(footView);
            } else if ("error".equals(state)) {
                Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
            } else if ("noLogin".equals(state)) {
                reLoginForRemove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从网络获取购物车数据，刷新页面
     */
    private void getDataFromServer() {
        // Loads the whole cart. On a network failure or a null body the layout is replaced by the
        // exception page and click wires its retry. Every outcome stops the refresh spinner, which
        // onRefresh leaves running.
        OkHttpUtils//
                .post()//
                .url(URLTOServer.getCarts)
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        setContentView(StaticData.exceptionPage);
                        click();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            processData(response);
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(MyShoppingCart.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * 处理数据
     *
     * @param response
     */
    private void processData(String response) {
        // Rebuilds groups, children and invalidList from scratch on each successful load, so
        // repeated refreshes don't duplicate shops. The footer is detached first and added back at
        // the end only if invalid goods remain.
        try {
            Gson gson = new Gson();
            shoppingCartBean = gson.fromJson(response, ShoppingCartBean.class);
            String state = shoppingCartBean.state;
            if ("success".equals(state)) {
                footView.setVisibility(View.GONE);
                exListView.removeFooterView(footView);
                if (groups != null) {
                    groups.clear();
                }
                if (children != null) {
                    children.clear();
                }
                if (invalidList != null) {
                    invalidList.clear();
                }
                BigDecimal newPrice = new BigDecimal("0");
                int allGoods = 0;
                int allChooseGoods = 0;
                List<ShoppingCartBean.Data> data = shoppingCartBean.data;
                int size;
                invalidList = new ArrayList<>();
                // Each shop's goods are split by goodsState: "1" and "2" become ProductInfo
                // entries, and any other code goes to invalidList.
                for (int i = 0; i < data.size(); i++) {
                    int childSize = data.get(i).goodsInfo.size();
                    int unSaleSize = 0;
                    size = data.get(i).goodsInfo.size();
                    products = new ArrayList<>();
                    changePrice = 0;
                    for (int j = 0; j < data.get(i).goodsInfo.size(); j++) {
                        ShoppingCartBean.Data.GoodsInfo goodsInfos = data.get(i).goodsInfo.get(j);
                        String goodsState = goodsInfos.getGoodsState();
                        if (!goodsState.equals(ON_GOOD_STATE) && !goodsState.equals(SCHEDULED_GOOD_STATE)) {
                            invalidList.add(goodsInfos);
                            unSaleSize += 1;
                        } else {
                            String goodsInfosState = goodsInfos.getState();
                            allGoods += 1;
                            int cartId = goodsInfos.cartId;
                            // The detail joins the class label, material and size with "/" and
                            // then "cm" is appended, giving a form like "label/material/sizecm".
                            String goodsDetail = GetGoodsFS.getFirstClass(goodsInfos.firstClass) + "/" + goodsInfos.getMaterial() + "/" + goodsInfos.getGoodsSize();
                            products.add(new ProductInfo(goodsInfos.getGoodsId(), String.valueOf(cartId), goodsInfos.getGoodsName(), goodsInfos.getImagePath(), goodsInfos.getNewPrice(), goodsDetail + "cm", goodsInfos.getState(), goodsInfos.getGoodsState(), isEditState, goodsInfos.getPrice(), goodsInfos.getGoodsType()));
                            if (goodsInfosState.equals("1")) {
                                newPrice = newPrice.add(new BigDecimal(goodsInfos.getNewPrice()));
                                allChooseGoods += 1;
                            }
                        }
                    }
                    // A shop is listed only if at least one of its goods is still on sale: with 3
                    // goods all invalid, 3 < 3 fails and the shop is skipped; with 1 invalid, 1 <
                    // 3 passes. The group's count, size, includes the invalid goods.
                    if (unSaleSize >= 0 && unSaleSize < childSize) {
                        groups.add(new GroupInfo(data.get(i).shopId, data.get(i).shopName, data.get(i).logoUrl, String.valueOf(size), String.valueOf(changePrice), type, isEditGroupState));
                        children.put(data.get(i).shopId, products);
                    }
                }
                // The cart area is shown whenever the server returned any shop, even if every shop
                // was skipped above; the empty text appears only when the data list is empty.
                if (data.size() > 0 && data != null) {
                    fl_all.setVisibility(View.VISIBLE);
                    tv_edit.setVisibility(View.VISIBLE);
                    rl_all.setVisibility(View.VISIBLE);
                    initEvents();
                    // The footer is added after initEvents has set the adapter, and only when
                    // invalid goods exist.
                    if (invalidList.size() > 0) {
                        footView.setVisibility(View.VISIBLE);
                        exListView.addFooterView(footView);
                        fillingData();
                    } else {
                        footView.setVisibility(View.GONE);
                        exListView.removeFooterView(footView);
                    }
                } else {
                    fl_all.setVisibility(View.GONE);
                    tv_null.setVisibility(View.VISIBLE);
                }
            } else if ("error".equals(state)) {
                setContentView(StaticData.exceptionPage);
                click();
                cb_allSelect.setChecked(false);
                Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
            } else if ("noLogin".equals(state)) {
                reLogin();
            }
        } catch (Exception e) {
            setContentView(StaticData.exceptionPage);
            click();
            e.printStackTrace();
        }
    }

    /**
     * 填充数据
     */
    private void fillingData() {
        // Binds the footer list to a new adapter over invalidList; a later removal clears that
        // same list and notifies this adapter.
        invalidAdapter = new InvalidAdapter(this, invalidList);
        lv_invalid.setAdapter(invalidAdapter);
    }

    /**
     * 登陆
     */
    protected void reLogin() {
        // Reads the stored credentials and posts them. String.valueOf turns a missing value into
        // the text "null". Only a "success" reply reloads the cart; other replies and network
        // errors are logged or ignored, and the page stays as it was.
        getLoginInfo();
        OkHttpUtils//
                .post()//
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("state").equals("success")) {
                                getDataFromServer();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same login request as reLogin, but a "success" reply resends the invalid-goods removal.
     */
    protected void reLoginForRemove() {
        getLoginInfo();
        OkHttpUtils//
                .post()//
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("state").equals("success")) {
                                removeInvalidGoods();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same login request, and a "success" reply resends the deletion with the current delItemList.
     */
    protected void reLoginForDel() {
        getLoginInfo();
        OkHttpUtils//
                .post()//
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("state").equals("success")) {
                                DelShopItemToServer();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same login request, and a "success" reply resends the select-all change. Unlike the other
     * three, it shows a login-failed toast when the reply is not "success".
     */
    protected void reLoginForAll() {
        getLoginInfo();
        OkHttpUtils//
                .post()//
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("state").equals("success")) {
                                ChangeItemStateToServer();
                            } else {
                                Toast.makeText(MyShoppingCart.this, "登录失败！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取登陆信息
     */
    private void getLoginInfo() {
        // Reloads the fields from the private "data" preferences each time it is called; a key
        // missing there gives null.
        shareData = getSharedPreferences("data", MODE_PRIVATE);
        userPhone = shareData.getString("userPhone", null);
        password = shareData.getString("password", null);
    }

    /**
     * 选中组元素或取消
     */
    @Override
    public void checkGroup(int groupPosition, String state) {
        // CheckInterface callback for a shop's checkbox. Code "1" chooses every product in that
        // shop and any other code unchooses them. The select-all box is then set from isAllCheck
        // and the totals recomputed.
        GroupInfo group = groups.get(groupPosition);
        List<ProductInfo> childs = children.get(group.getId());
        boolean isChecked;
        if (CHOOSE_STATE.equals(state)) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        for (int i = 0; i < childs.size(); i++) {
            childs.get(i).setChoosed(isChecked);
        }
        if (isAllCheck())
            cb_allSelect.setChecked(true);
        else
            cb_allSelect.setChecked(false);
        selva.notifyDataSetChanged();
        calculate();
    }

    /**
     * 改变子条目的状态
     *
     * @param groupPosition
     * @param childPosition
     * @param state
     */
    @Override
    public void checkChild(int groupPosition, int childPosition, String state) {
        // Derives the shop's chosen flag from its products' states. Only products with goodsState
        // "1" are compared with the new code, so products with goodsState "2" never make the group
        // count as mixed. For example, stored codes "1" and "1" with a new state "1" leave the
        // group chosen; a single "2" unchooses it.
        boolean allChildSameState = true; // 判断改组下面的所有子元素是否是同一状态
        GroupInfo group = groups.get(groupPosition);
        List<ProductInfo> childs = children.get(group.getId());
        for (int i = 0; i < childs.size(); i++) {
            String goodsState = childs.get(i).getGoodsState();
            if (CHOOSE_STATE.equals(goodsState)) {
                String childState = childs.get(i).getState();
                if (!(state.equals(childState))) {
                    allChildSameState = false;
                    break;
                }
            }
        }
        boolean isChecked;
        if (CHOOSE_STATE.equals(state)) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        if (allChildSameState) {
            group.setChoosed(isChecked);// 如果所有子元素状态相同，那么对应的组元素被设为这种统一状态
        } else {
            group.setChoosed(false);// 否则，组元素一律设置为未选中状态
        }
        if (isAllCheck()) {
            cb_allSelect.setChecked(true);// 全选
        } else {
            cb_allSelect.setChecked(false);// 反选
        }
        selva.notifyDataSetChanged();
        calculate();
    }

    /**
     * 改变编辑的子条目的状态
     *
     * @param groupPosition
     * @param childPosition
     * @param isChecked
     */
    @Override
    public void editCheckChild(int groupPosition, int childPosition, boolean isChecked) {
        // Edit-mode version of the same group rule: the group is marked only when every product's
        // editState equals isChecked. The flags are unboxed in the comparison, so none may be
        // null.
        boolean allChildSameState = true; // 判断改组下面的所有子元素是否是同一状态
        GroupInfo group = groups.get(groupPosition);
        List<ProductInfo> childs = children.get(group.getId());
        for (int i = 0; i < childs.size(); i++) {
            Boolean editState = childs.get(i).getEditState();
            if (editState != isChecked) {
                allChildSameState = false;
                break;
            }
        }
        if (allChildSameState) {
            group.setEditGroupState(isChecked);// 如果所有子元素状态相同，那么对应的组元素被设为这种统一状态
        } else {
            group.setEditGroupState(false);// 否则，组元素一律设置为未选中状态
        }
        // Delete-all follows isAllEditCheck. Totals aren't recomputed because edit marks don't
        // affect the price.
        if (isAllEditCheck()) {
            cb_allDel.setChecked(true);// 全选
        } else {
            cb_allDel.setChecked(false);// 反选
        }
        selva.notifyDataSetChanged();
    }

    /**
     * 删除状态时点击编辑图片
     *
     * @param groupPosition
     * @param isChecked
     */
    @Override
    public void editCheckGroup(int groupPosition, boolean isChecked) {
        // Sets the edit flag of every product in the shop to isChecked, then updates delete-all
        // from the groups' own edit flags.
        GroupInfo group = groups.get(groupPosition);
        List<ProductInfo> childs = children.get(group.getId());
        for (int i = 0; i < childs.size(); i++) {
            childs.get(i).setEditState(isChecked);
        }
        if (isAllEditCheck()) {
            cb_allDel.setChecked(true);// 全选
        } else {
            cb_allDel.setChecked(false);// 反选
        }
        selva.notifyDataSetChanged();
    }

    /**
     * 编辑状态下是否所有组元素都被选中
     *
     * @return
     */
    private boolean isAllEditCheck() {
        // True only if every group has its edit flag set; with no groups it returns true.
        for (GroupInfo group : groups) {
            Boolean editGroupState = group.getEditGroupState();
            if (!editGroupState) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否全选
     * 在售商品都被选中时返回true
     */
    private boolean isAllCheck() {
        // Counts products with goodsState "1" and, among them, those with state "1". It returns
        // true only if at least one is counted and all of them are chosen: 3 such products with 2
        // chosen gives 2 against 3 and false, and a cart of only goodsState "2" goods gives 0 and
        // false.
        int childChoose = 0;
        int groupChoose = 0;
        for (int i = 0; i < groups.size(); i++) {
            GroupInfo group = groups.get(i);
            List<ProductInfo> childs = children.get(group.getId());
            for (int j = 0; j < childs.size(); j++) {
                ProductInfo product = childs.get(j);
                String goodsState = product.getGoodsState();
                if (CHOOSE_STATE.equals(goodsState)) {
                    groupChoose += 1;
                    if (product.getState().equals(CHOOSE_STATE)) {
                        childChoose += 1;
                    }
                }
            }
        }
        return childChoose > 0 && childChoose == groupChoose;
    }

    /**
     * 统计操作：
     * 1.清空allItemList和topMap；
     * 2.遍历所有子元素，只要是被选中状态，就累计价格并放入topMap
     * 3.给底部的文本显示进行赋值
     */
    private void calculate() {
        // Example: shop 0 with chosen prices "12.50" and "3.5" gives newPrice 16.00, because
        // BigDecimal addition keeps the larger scale. Its list holds two maps, both keyed "0",
        // each with a copy of the product whose edit flag is false.
        allItemList.clear();
        topMap.clear();
        BigDecimal newPrice = new BigDecimal("0");
        int childSize = 0;
        int childChooseSize = 0;
        for (int i = 0; i < groups.size(); i++) {
            HashMap<String, Object> groupMap = new HashMap<>();
            List<Map<String, Object>> dataList = new ArrayList<>();
            GroupInfo group = groups.get(i);
            groupMap.put("logopath", group.getLogoPath());
            groupMap.put("name", group.getName());
            groupMap.put("id", group.getId());
            List<ProductInfo> childs = children.get(group.getId());
            for (int j = 0; j < childs.size(); j++) {
                childSize += 1;
                HashMap<String, Object> dataMap = new HashMap<>();
                ProductInfo product = childs.get(j);
                // Chosen here means state "1" whatever the goodsState, unlike isAllCheck, which
                // also requires goodsState "1".
                if (CHOOSE_STATE.equals(product.getState())) {
                    childChooseSize += 1;
                    newPrice = newPrice.add(new BigDecimal(product.getNewPrice()));
                    dataMap.put(String.valueOf(i), new ProductInfo(childs.get(j).getId(), childs.get(j).getCartId(), childs.get(j).getName(), childs.get(j).getImageUrl(), String.valueOf(childs.get(j).getNewPrice()), childs.get(j).getDetail() + "cm", childs.get(j).getState(), childs.get(j).getGoodsState(), false, childs.get(j).getOrgPrice(), childs.get(j).getGoodsType()));
                    dataList.add(dataMap);
                }
                groupMap.put("list", dataList);
            }
            // Shops with nothing chosen are left out, so topMap is empty exactly when no product
            // is chosen.
            if (dataList.size() > 0) {
                topMap.put(group.getId().toString(), groupMap);
            }
        }
        if (topMap.size() > 0) {
            tv_all.setVisibility(View.VISIBLE);
            tv_all.setText("全选(" + childChooseSize + ")");
            cb_allSelect.setVisibility(View.VISIBLE);
            // Select-all is set here from all products, including goodsState "2" ones, and is left
            // untouched when nothing is chosen.
            if (childSize > 0) {
                if (childSize == childChooseSize) {
                    cb_allSelect.setChecked(true);
                } else {
                    cb_allSelect.setChecked(false);
                }
            }
            if (newPrice != null) {
                tv_totalPrice.setText("¥ " + newPrice.toString());
            } else {
                tv_totalPrice.setText("¥ 0.00");
            }
        } else {
            tv_all.setText("全选(0)");
            if (newPrice != null) {
                tv_totalPrice.setText("¥ " + newPrice.toString());
            } else {
                tv_totalPrice.setText("¥ 0.00");
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Waits one second on the swipe layout's handler, then checks the network. In edit mode
        // the reload is refused and the spinner stopped; in normal mode the load runs and
        // getDataFromServer's callbacks stop the spinner.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CheckNetConnect.isNetworkAvailable(MyShoppingCart.this)) {
                    if (type.equals("edit")) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(MyShoppingCart.this, "对不起，编辑未完成无法刷新！", Toast.LENGTH_SHORT).show();
                    } else if (type.equals("normal")) {
                        tv_noNet.setVisibility(View.GONE);
                        getDataFromServer();
                    }
                } else {
                    Toast.makeText(MyShoppingCart.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }

    public void click() {
        // Wires the exception page's buttons, so it must run after
        // setContentView(StaticData.exceptionPage), since it looks up loading_again and back in
        // that layout. Retry acts only when isFastClick returns false, then restores pageLayout,
        // rebinds the views with initView and reloads.
        RelativeLayout exceptionPage = findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickListener.isFastClick()) {
                    setContentView(pageLayout);
                    initView();
                    getDataFromServer();
                }
            }
        });
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
