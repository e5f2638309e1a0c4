/*
 * Shows one collectible item, picked by the "goodsid" intent extra, in a three-tab pager. From
 * this screen the user can collect the item, add it to the cart, buy it at once, open its shop or
 * share it. Each action posts goodsId to a server endpoint through OkHttpUtils and branches on the
 * "state" field of the JSON reply. A "noLogin" reply triggers a re-login with the phone and
 * password cached in the "data" SharedPreferences, and then the matching request is sent again.
 * Fields such as isColl, goodState and mShopId are filled by these asynchronous callbacks and read
 * later by the click handlers, so the buttons act differently until the replies arrive. Share data
 * reaches the static showShare through static fields.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.tyjcustom.R;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.buy.fragment.CollectionBasisFragment;
import com.evterel.fragment.shoppingmall.activity.buy.fragment.CollectionDetailsFragment;
import com.evterel.fragment.shoppingmall.activity.buy.fragment.CollectionRecommendFragment;
import com.evterel.fragment.shoppingmall.orders.utils.DisplayUtil;
import com.evterel.fragment.shoppingmall.shoppingcarts.MyShoppingCart;
import com.evterel.fragment.shoppingmall.shoppingcarts.ProductInfo;
import com.evterel.fragment.shoppingmall.shoppingcarts.SerializableMap;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.StaticData;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 藏品详情页面
 */
public class CollectionDetailsActivity extends FragmentActivity {
    private static String TAG = "CollectionDetails";
    private ViewPager viewPager;
    private ScrollIndicatorView scrollIndicatorView;
    private IndicatorViewPager indicatorViewPager;
    private SharedPreferences sharedata;
    private CollectionBasisFragment cangPinFragment;
    private CollectionRecommendFragment tuijianFragment;
    private CollectionDetailsFragment xiangQingFragment;
    private ImageView iv_back;
    /**
     * Bottom-bar buttons. toBuy and add_to_car get grey backgrounds in
     * getCollectionBasisFromServer when the item's state is not "1".
     */
    private RelativeLayout add_to_car, toBuy, do_coll;
    private String userPhone;
    private String userId;
    private String password;
    private String goodsId;
    /**
     * A single Dialog, built lazily by initProgressDialog and reused by every request. Because it
     * is shared, a dismiss from any callback hides it for every request still in flight.
     */
    private Dialog loadbar = null;
    /**
     * The "goodsState" text from the suGoods reply. It stays null until that reply arrives, and
     * the cart and buy handlers go ahead only when it equals "1".
     */
    private String goodState;
    /**
     * Collected flag kept as the text "true" or "false". It stays null until getCollstate
     * succeeds, and while it is null the collect button only shows a toast.
     */
    private String isColl = null;
    /**
     * Endpoint chosen by the collect click: either the cancel or the collect URL. collection()
     * compares it again in its reply to pick the icon, so it must keep the same value between the
     * request and the reply.
     */
    private String collUrl = null;
    /**
     * Operation bar. It is shown for guests here, and getCollectionBasisFromServer hides it when
     * the logged-in user owns the item's shop.
     */
    private LinearLayout user_caozuo;
    private ImageView coll_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TyjApplication.addDestoryActivityList(this);
        setContentView(R.layout.act_coll_details);
        // ShareSDK must be initialised before showShare or ShareSDK.getPlatform is called from the
        // share menu.
        ShareSDK.initSDK(this);
        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Cached credentials. The reLogin* methods post userPhone and password. All three values
        // are read again in onResume and after a successful login return.
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("goodsid");
        // Built here as well as in the share click, so the static shareUrl already points at this
        // item before the menu is opened.
        shareUrl = URLTOServer.Goodtoshare + "?goodsId=" + goodsId;
        // Asynchronous: the share title, description, image and mShopId stay null until this reply
        // is handled.
        getCollDetaileFromServer();
        TyjApplication.addDestoryActivity(this, "CollectionDetailsActivity");
        View user_view = findViewById(R.id.user_view);
        user_view.setVisibility(View.VISIBLE);
        user_caozuo = (LinearLayout) findViewById(R.id.user_caozuo);
        // Guests see the bar. For a logged-in user, visibility waits for shopUserId from
        // getCollectionBasisFromServer.
        if (userId == null) {
            user_caozuo.setVisibility(View.VISIBLE);
        }
        do_coll = (RelativeLayout) findViewById(R.id.do_coll);
        coll_type = (ImageView) findViewById(R.id.coll_type);
        do_coll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // GetLoginStateUtils reports the login state as a string, so it is compared with
                // "true" and not tested as a boolean.
                if (GetLoginStateUtils.getLoginState(CollectionDetailsActivity.this).equals("true")) {
                    // A null isColl means the state query has not succeeded yet, so the code can't
                    // tell whether to collect or cancel.
                    if (isColl != null) {
                        // Example: isColl "true" picks the cancel URL. After a "success" reply,
                        // collection() sets isColl to "false" and shows the unselected icon, so
                        // the next tap collects again.
                        if (isColl.equals("true")) {
                            collUrl = URLTOServer.cancelGoodsCollect;
                        } else if (isColl.equals("false")) {
                            collUrl = URLTOServer.collectGoods;
                        }
                        collection();
                    } else {
                        Toast.makeText(CollectionDetailsActivity.this, "请先确保网络连通性，然后退出页面，重新进入！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Request code 1 matches the case in onActivityResult, which reloads the
                    // collect state, the item basics and the credentials when login returns
                    // RESULT_OK.
                    Intent intent = new Intent(CollectionDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("needCallback", true);
                    startActivityForResult(intent, 1);
                    Toast.makeText(CollectionDetailsActivity.this, "请先登录！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        RelativeLayout intent_store = (RelativeLayout) findViewById(R.id.intent_store);
        intent_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CollectionDetailsActivity.this, OtherStoreHomeActivity.class);
                // mShopId comes from getCollDetaileFromServer, so it is null if the store is
                // opened before that reply.
                intent.putExtra("shopId", mShopId);
                intent.putExtra("mUserId", userId);
                startActivity(intent);
            }
        });
        ImageView car = (ImageView) findViewById(R.id.car);
        car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GetLoginStateUtils.getLoginState(CollectionDetailsActivity.this).equals("true")) {
                    Intent intent = new Intent(CollectionDetailsActivity.this, MyShoppingCart.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CollectionDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("needCallback", true);
                    startActivityForResult(intent, 1);
                    Toast.makeText(CollectionDetailsActivity.this, "请先登录！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CollectionDetailsActivity.this.finish();

            }
        });
        viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        scrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
        // Selected tabs are drawn at 14 × 1.2 = 16.8. Both colours passed below are white, so size
        // is the only visual difference between selected and unselected tabs.
        float unSelectSize = 14;
        float selectSize = unSelectSize * 1.2f;
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff")).setSize(selectSize, unSelectSize));
        // White slide bar under the active tab, with a thickness of 3.
        scrollIndicatorView.setScrollBar(new ColorBar(this, Color.parseColor("#ffffff"), 3));
        // Keeps one page on each side of the current tab alive, so with three tabs the middle page
        // keeps both neighbours.
        viewPager.setOffscreenPageLimit(1);
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
        // MyAdapter supplies both the tab views and the cached fragments for the three pages.
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        add_to_car = (RelativeLayout) findViewById(R.id.add_to_car);
        add_to_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GetLoginStateUtils.getLoginState(CollectionDetailsActivity.this).equals("true")) {
                    // The literal comes first, so a null goodState (reply not yet received) makes
                    // the test false and shows the reserved/sold toast instead of throwing.
                    if (!"1".equals(goodState)) {
                        Toast.makeText(CollectionDetailsActivity.this, "该藏品已经被预订或已出售！",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The cart is checked first. addToCarToServer only runs when queryIsAdd's
                        // reply reports cart state "0".
                        queryIsAdd();
                    }
                } else {
                    Intent intent = new Intent(CollectionDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("needCallback", true);
                    startActivityForResult(intent, 1);
                    Toast.makeText(CollectionDetailsActivity.this, "请先登录！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        toBuy = (RelativeLayout) findViewById(R.id.right_now_topay);
        toBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GetLoginStateUtils.getLoginState(CollectionDetailsActivity.this).equals("true")) {
                    if (!"1".equals(goodState)) {
                        Toast.makeText(CollectionDetailsActivity.this, "该藏品已经被预订或已出售！",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // rightnowBy asks the server first. Only a "success" reply leads through
                        // addToMap to the order confirmation screen.
                        rightnowBy();
                    }
                } else {
                    Intent intent = new Intent(CollectionDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("needCallback", true);
                    startActivityForResult(intent, 1);
                    Toast.makeText(CollectionDetailsActivity.this, "请先登录！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageView iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(new View.OnClickListener() {

            private PopupWindow photoMenuWindow;
            private SharePopWindow menuWindow;

            public void onClick(View view) {
                if (CheckNetConnect.isNetworkAvailable(CollectionDetailsActivity.this)) {
                    // Copies the instance values into the static fields that showShare reads. They
                    // can still be null if the detail request has not returned.
                    shareUrl = URLTOServer.Goodtoshare + "?goodsId=" + goodsId;
                    shareTitle = mShareTitle;
                    sharedescribe = mSharedescribe;
                    shareimageurl = mShareimageurl;
                    View popupWindowView = getLayoutInflater().inflate(R.layout.share_save_dialog, null);
                    // The final argument makes the popup focusable, so it receives key and touch
                    // input while shown.
                    photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    // The literal is 0, a fully transparent colour. It is applied again with the
                    // same value further down.
                    photoMenuWindow.setBackgroundDrawable(new ColorDrawable(000000000));
                    // Anchored at the bottom of the screen with no offset, so the share panel
                    // slides up from the bottom edge.
                    photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_coll_details, null), Gravity.BOTTOM, 0, 0);
                    photoMenuWindow.setContentView(popupWindowView);
                    photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    photoMenuWindow.setFocusable(true);
                    photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                    ColorDrawable dw = new ColorDrawable(00000000);
                    photoMenuWindow.setBackgroundDrawable(dw);
                    popupWindowView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // height is the top of the visible panel inside the popup's full-width
                            // view. Example: with the panel top at 200 px, a finger lifted at y =
                            // 120 dismisses, and one lifted at y = 300 does not. Returning true
                            // consumes every touch on the popup view.
                            int height = popupWindowView.findViewById(R.id.pop_layout).getTop();
                            int y = (int) event.getY();
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (y < height) {
                                    photoMenuWindow.dismiss();
                                }
                            }
                            return true;
                        }
                    });

                    // Dims the activity window to 80% opacity while the menu is open. The dismiss
                    // listener restores full opacity.
                    backgroundAlpha(0.8f);
                    photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                        }
                    });
                    MyGridView gv_foot = (MyGridView) popupWindowView.findViewById(R.id.gv_foot);
                    // GridAdapter shows seven cells, one for each entry of types and drables.
                    gv_foot.setAdapter(new GridAdapter());
                    TextView tv_cancel = (TextView) popupWindowView.findViewById(R.id.tv_cancel);
                    tv_cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            photoMenuWindow.dismiss();
                        }
                    });
                    gv_foot.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            // Returning false leaves long clicks unconsumed, so they fall back to
                            // normal handling.
                            return false;
                        }
                    });
                    gv_foot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The popup is dismissed first, so its dismiss listener restores the
                            // window alpha before any share screen opens.
                            photoMenuWindow.dismiss();
                            // Grid positions follow the types array: 0–4 are the SDK platforms, 5
                            // copies the link and 6 opens the system chooser.
                            if (position == 5) {//复制链接
                                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // Stores the item's share link as plain text.
                                clip.setText(shareUrl); // 复制
                                Toast.makeText(CollectionDetailsActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                            } else if (position == 6) {//分享到其它
                                // Plain-text share with the title and link joined by a full-width
                                // colon. For example, a title T and a link U give the text "T：U".
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                                intent.putExtra(Intent.EXTRA_TEXT, shareTitle + "：" + shareUrl);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(intent, "分享到"));
                            } else {
                                // Only positions 0–4 reach here, and names has exactly five
                                // entries. Example: position 2 takes names[2], the QQ platform
                                // name, and opens the SDK editor for QQ.
                                showShare(CollectionDetailsActivity.this, ShareSDK.getPlatform(names[position]).getName(), true);
                            }
                        }
                    });
                } else {
                    Toast.makeText(CollectionDetailsActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Measures the pixel width of the TextView's current text with its own Paint, so font size and
     * typeface are included. Returns 0 for a null view. Adding bounds.left counts any offset of
     * the glyphs from the drawing origin.
     */
    private int getTextWidth(TextView textView) {
        int iRet = 0;
        if (textView != null) {
            Rect bounds = new Rect();
            String str = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(str, 0, str.length(), bounds);
            iRet = bounds.left + bounds.width(); // 获取字符串的长度
        }
        return iRet;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false. Every other key goes to the default
        // handling and returns its result.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            // Called right after finish, zero resources turn off the exit transition animation.
            overridePendingTransition(0, 0);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 收藏
     */
    private void collection() {
        // Posts to whichever URL the collect click chose. Only a "success" reply changes isColl
        // and the icon.
        initProgressDialog();
        OkHttpUtils.post()
                .url(collUrl)
                .addParams("goodsId", goodsId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(CollectionDetailsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "liebiao" + response);
                        loadbar.dismiss();
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                // After re-login this reloads the collect state through
                                // getCollstate and does not repeat the toggle, so the user has to
                                // tap again.
                                if (state.equals("noLogin")) {
                                    reLoginGetCollstate();
                                } else if (state.equals("success")) {
                                    loadbar.dismiss();
                                    // The branch comes from collUrl, not from the reply: a
                                    // successful collect marks the item collected, and a
                                    // successful cancel marks it not collected.
                                    if (collUrl.equals(URLTOServer.collectGoods)) {
                                        isColl = "true";
                                        coll_type.setImageResource(R.mipmap.icon_collection_p);
                                    } else if (collUrl.equals(URLTOServer.cancelGoodsCollect)) {
                                        isColl = "false";
                                        coll_type.setImageResource(R.mipmap.icon_collection_n);
                                    }

                                } else if (state.equals("error")) {
                                    loadbar.dismiss();
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadbar.dismiss();
                                Toast.makeText(CollectionDetailsActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadbar.dismiss();
                            Toast.makeText(CollectionDetailsActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 查询收藏状态
     */
    private void getCollstate() {
        // Asks isGoodsCollect whether the current user has collected this item. The reply's "data"
        // holds "true" or "false" as text.
        initProgressDialog();
        OkHttpUtils.post()
                .url(URLTOServer.isGoodsCollect)
                .addParams("goodsId", goodsId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(CollectionDetailsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "liebiao" + response);
                        loadbar.dismiss();
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLoginGetCollstate();
                                } else if (state.equals("success")) {
                                    // getString gives the value as text. Any value other than
                                    // "true" or "false" leaves isColl and the icon unchanged.
                                    String collState = obj.getString("data");
                                    if (collState != null) {
                                        if (collState.equals("true")) {
                                            isColl = "true";
                                            coll_type.setImageResource(R.mipmap.icon_collection_p);
                                        } else if (collState.equals("false")) {
                                            isColl = "false";
                                            coll_type.setImageResource(R.mipmap.icon_collection_n);
                                        }
                                    }
                                } else if (state.equals("error")) {
                                    loadbar.dismiss();
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadbar.dismiss();
                                Toast.makeText(CollectionDetailsActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadbar.dismiss();
                            Toast.makeText(CollectionDetailsActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 查询加入购物车的状态
     */
    @SuppressLint("LongLogTag")
    private void queryIsAdd() {
        // Asks getCartByGoodsId whether the item is already in the user's cart before saving it.
        // Cart state "0" means absent and "1" means present.
        initProgressDialog();
        OkHttpUtils.post()
                .url(URLTOServer.getCartByGoodsId)
                .addParams("goodsId", goodsId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(CollectionDetailsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "liebiao" + response);
                        loadbar.dismiss();
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLoginQueryIsAdd();
                                } else if (state.equals("success")) {
                                    JSONObject object = obj.getJSONObject("data");
                                    String cartState = object.getString("state");
                                    if (cartState.equals("0")) {
                                        // addToCarToServer shows the shared dialog again through
                                        // initProgressDialog, because this callback already
                                        // dismissed it.
                                        addToCarToServer();
                                    } else if (cartState.equals("1")) {
                                        loadbar.dismiss();
                                        Toast.makeText(CollectionDetailsActivity.this, "该藏品已在购物车中",
                                                Toast.LENGTH_SHORT).show();
                                    }

                                } else if (state.equals("error")) {
                                    loadbar.dismiss();
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadbar.dismiss();
                                Toast.makeText(CollectionDetailsActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadbar.dismiss();
                            Toast.makeText(CollectionDetailsActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @SuppressLint("LongLogTag")
    private void rightnowBy() {
        // Posts to nowBuy. A "success" reply then fetches the full item data and opens the order
        // confirmation screen.
        initProgressDialog();
        OkHttpUtils.post()
                .url(URLTOServer.nowBuy)
                .addParams("goodsId", goodsId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(CollectionDetailsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "liebiao" + response);
                        loadbar.dismiss();
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLoginRightnowBy();
                                } else if (state.equals("success")) {
                                    loadbar.dismiss();
                                    addToMap();
                                } else if (state.equals("error")) {
                                    loadbar.dismiss();
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadbar.dismiss();
                                Toast.makeText(CollectionDetailsActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadbar.dismiss();
                            Toast.makeText(CollectionDetailsActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @SuppressLint("LongLogTag")
    private void addToCarToServer() {
        // Saves the item to the cart. A "fail" state is reported as the item already being in the
        // cart.
        initProgressDialog();
        OkHttpUtils.post()
                .url(URLTOServer.saveCart)
                .addParams("goodsId", goodsId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(CollectionDetailsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "liebiao" + response);
                        loadbar.dismiss();
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    // After re-login only the save is repeated. The earlier
                                    // cart-membership check is not run again.
                                    reLogin();
                                } else if (state.equals("success")) {
                                    loadbar.dismiss();
                                    Toast.makeText(CollectionDetailsActivity.this, "成功加入购物车",
                                            Toast.LENGTH_SHORT).show();

                                } else if (state.equals("error")) {
                                    loadbar.dismiss();
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                } else if (state.equals("fail")) {
                                    Toast.makeText(CollectionDetailsActivity.this, "购物车已存在该商品",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadbar.dismiss();
                                Toast.makeText(CollectionDetailsActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadbar.dismiss();
                            Toast.makeText(CollectionDetailsActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the dialog once from the anim_load layout with the load_dialog style, and later calls
     * just show it again. setCancelable(false) stops the back key from closing it, so it goes away
     * only through a dismiss in a callback.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(CollectionDetailsActivity.this, R.style.load_dialog);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);

            loadbar.setContentView(v);
            loadbar.setCancelable(false);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    /**
     * Posts the cached phone and password to reLoginUrl and calls addToCarToServer again on a
     * "success" reply. A network error only shows a toast, and any other state ends the flow
     * silently.
     */
    protected void reLogin() {
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(CollectionDetailsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                addToCarToServer();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same re-login as reLogin, but it repeats rightnowBy. A network error here is ignored without
     * a message.
     */
    protected void reLoginRightnowBy() {
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                rightnowBy();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Same re-login, repeating queryIsAdd, so a successful re-login runs the whole cart check and
     * save again.
     */
    protected void reLoginQueryIsAdd() {
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                queryIsAdd();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Same re-login, repeating getCollstate. It is also the noLogin path of collection().
     */
    protected void reLoginGetCollstate() {
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                getCollstate();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 解决键盘不消失  点击空白不关闭
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger going down is checked, and the event is always passed on to super, so
        // views still receive the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * rectangle in window coordinates. Example: an EditText at left 100, top 400, 200 × 80 px
     * covers x 100–300 and y 400–480, so a touch at (350, 420) hides the keyboard and (150, 420)
     * does not. The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }

    /**
     * A null token means no focused view to hide from, so nothing is done. HIDE_NOT_ALWAYS leaves
     * a keyboard that the user opened explicitly.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Entry point used after a successful nowBuy reply. It delegates to getCollectionInfo.
     */
    private void addToMap() {
        getCollectionInfo();
    }

    /**
     * Fetches the full item record from viewDetails and packs it in the nested map shape that
     * BeSureOrderActivity receives as "map". The order screen opens only for a "success" reply.
     * Errors show a toast or are printed.
     */
    private void getCollectionInfo() {
        OkHttpUtils.post()
                .url(URLTOServer.viewDetails)
                .addParams("goodsId", goodsId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(CollectionDetailsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    JSONObject obj_one_goods = obj.getJSONObject("data");
                                    // This local shadows the goodsId field and takes the server's
                                    // value.
                                    String goodsId = obj_one_goods.getString("goodsId");
                                    String goodsName = obj_one_goods.getString("goodsName");
                                    String firstClass = obj_one_goods.getString("firstClass");//classification
                                    String material = obj_one_goods.getString("material");//材质
                                    String skill = obj_one_goods.getString("skill");
                                    String size = obj_one_goods.getString("goodsSize");
                                    String goodsType = obj_one_goods.getString("goodsType");
                                    // Example: firstClass "Oil", material "Canvas", skill "Hand",
                                    // goodsSize "60*40" give "Oil/CanvasHand/60×40cm". Material
                                    // and skill are joined with no separator.
                                    String detailInfo = firstClass + "/" + material + skill + "/" + size.replace("*", "×") + "cm";
                                    String newPrice = obj_one_goods.getString("newPrice");
                                    String orgPrice = obj_one_goods.getString("orgPrice");
                                    if (orgPrice != null) {
                                        String shopid = obj_one_goods.getString("shopId");
                                        String shopname = obj_one_goods.getString("shopName");
                                        String logopath = obj_one_goods.getString("logoUrl");
                                        // The preview picture goes into StaticData's static field,
                                        // not into the map.
                                        StaticData.productImg = obj_one_goods.getString("viewPicture");
                                        String pic = obj_one_goods.getString("mainImage");
                                        // Final shape: topMap {shopId → groupMap {logopath, name,
                                        // id, list: [ {"0" → ProductInfo} ]}}, one shop group with
                                        // one product.
                                        HashMap<String, Object> topMap = new HashMap<String, Object>();
                                        HashMap<String, Object> groupMap = new HashMap<String, Object>();
                                        List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
                                        HashMap<String, Object> dataMap = new HashMap<String, Object>();
                                        groupMap.put("logopath", logopath);
                                        groupMap.put("name", shopname);
                                        groupMap.put("id", shopid);
                                        dataMap.put("0", new ProductInfo(goodsId, "0", goodsName, pic, newPrice,
                                                detailInfo, "", "", false, orgPrice, goodsType));
                                        datalist.add(dataMap);
                                        groupMap.put("list", datalist);
                                        // The group is keyed by the shop id as text.
                                        topMap.put(String.valueOf(shopid), groupMap);
                                        Intent intent = new Intent(CollectionDetailsActivity.this, BeSureOrderActivity.class);
                                        SerializableMap myMap = new SerializableMap();
                                        Bundle bundle = new Bundle();
                                        myMap.setMap(topMap);
                                        bundle.putSerializable("map", myMap);
                                        // With a single item the total is just its new price with
                                        // a yen sign. For example, newPrice "1200" gives "¥ 1200".
                                        bundle.putString("totalprice", "¥ " + newPrice);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                } else if (state.equals("error")) {
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 查询藏品详情
     */
    @SuppressLint("LongLogTag")
    private void getCollectionBasisFromServer() {
        // Fetches the item's basic record from suGoods. It stores goodsState, greys the buy and
        // cart buttons when the item is not for sale, and hides the operation bar when the user
        // owns the shop.
        initProgressDialog();
        OkHttpUtils.post()
                .url(URLTOServer.suGoods)
                .addParams("goodsId", goodsId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(CollectionDetailsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        loadbar.dismiss();
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    JSONObject obj_data = obj.getJSONObject("data");
                                    goodState = obj_data.getString("goodsState");
                                    // Any state other than "1" greys both buttons. The click
                                    // handlers then block the action because of the same
                                    // goodState.
                                    if (!goodState.equals("1")) {
                                        toBuy.setBackgroundColor(Color.parseColor("#999999"));
                                        add_to_car.setBackgroundColor(Color.parseColor("#eeeeee"));
                                    }
                                    String shopUserId = obj_data.getString("shopUserId");
                                    // Only logged-in users are compared with the shop owner. For
                                    // guests the bar keeps the visibility set in onCreate.
                                    if (userId != null) {
                                        if (userId.equals(shopUserId)) {
                                            user_caozuo.setVisibility(View.GONE);
                                        } else {
                                            user_caozuo.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    loadbar.dismiss();
                                } else if (state.equals("error")) {
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The dialog is dismissed again here, so it also closes on a null reply or
                        // a JSON parse failure, whose paths have no dismiss of their own.
                        loadbar.dismiss();
                    }
                });
    }

    /**
     * Three tabs. tabNames indexes 0, 1 and 2 line up with the fragments built in
     * getFragmentForPage.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private String[] tabNames = {"藏品", "详情", "推荐"};

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView,
                                  ViewGroup container) {
            // Reuses the recycled view when one is given. The cast assumes the tab layout's root
            // is a TextView.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.shopping_sellorprder_tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tabNames[position]);
            int witdh = getTextWidth(textView);
            // The tab width is the measured text plus 12 dp converted to pixels by DisplayUtil.
            // For example, text measuring 56 px with 12 dp at 24 px gives 80 px.
            int padding = DisplayUtil.dipToPix(getApplicationContext(), 12);
            textView.setWidth(witdh + padding);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each page's fragment is built once, given the goodsid argument and kept in an
            // activity field, so later calls return the same instance. Any position outside 0–2
            // gets an empty Fragment.
            Fragment fragment = new Fragment();
            if (position == 0) {
                if (cangPinFragment != null) {
                    fragment = cangPinFragment;
                } else {
                    cangPinFragment = new CollectionBasisFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("goodsid", goodsId);
                    cangPinFragment.setArguments(bundle);
                    fragment = cangPinFragment;
                }
            } else if (position == 1) {
                if (xiangQingFragment != null) {
                    fragment = xiangQingFragment;
                } else {
                    xiangQingFragment = new CollectionDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("goodsid", goodsId);
                    xiangQingFragment.setArguments(bundle);
                    fragment = xiangQingFragment;
                }
            } else if (position == 2) {
                if (tuijianFragment != null) {
                    fragment = tuijianFragment;
                } else {
                    tuijianFragment = new CollectionRecommendFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("goodsid", goodsId);
                    tuijianFragment.setArguments(bundle);
                    fragment = tuijianFragment;
                }
            }
            return fragment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every login redirect on this screen uses request code 1. On RESULT_OK the collect state
        // and item basics are requested again, then the credentials are reread for later re-login
        // calls.
        switch (requestCode) {
            case 1:// 登录页返回
                if (resultCode == RESULT_OK) {
                    getCollstate();
                    getCollectionBasisFromServer();
                    SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
                    userPhone = sharedata.getString("userPhone", null);
                    password = sharedata.getString("password", null);
                    userId = sharedata.getString("userId", null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The collect state is fetched only when logged in. The item basics are fetched on every
        // resume, so the button colours and the owner check follow changes made on other screens.
        if ("true".equals(GetLoginStateUtils.getLoginState(this))) {
            getCollstate();
        }
        getCollectionBasisFromServer();
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
    }

    /**
     * Static share data shared by every instance of this activity and read by the static
     * showShare. The share click copies the m-prefixed instance values into these just before the
     * menu opens.
     */
    private static String shareUrl;
    private static String shareTitle;
    private static String sharedescribe;
    private static String shareimageurl;
    /**
     * Filled by getCollDetaileFromServer. mShopId feeds the store button.
     */
    private String mShareTitle;
    private String mSharedescribe;
    private String mShareimageurl;
    private String mShopId;

    @SuppressLint("LongLogTag")
    private void getCollDetaileFromServer() {
        OkHttpUtils.post()
                .url(URLTOServer.viewDetails)
                .addParams("goodsId", goodsId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(CollectionDetailsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        try {
                            if (response != null) {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    JSONObject obj_one_goods = obj.getJSONObject("data");
                                    String goodsName = obj_one_goods.getString("goodsName");
                                    String goodDes = obj_one_goods.getString("goodDes");
                                    String mainImage = obj_one_goods.getString("mainImage");
                                    // A JSON null comes through as the text "null", so both null
                                    // and "null" fall back to a single-space title.
                                    if (goodsName != null && !goodsName.equals("null")) {
                                        mShareTitle = goodsName;
                                    } else {
                                        mShareTitle = " ";
                                    }
                                    if (goodDes != null && !"null".equals(goodDes)) {
                                        mSharedescribe = goodDes;
                                    } else {
                                        // Fallback description for items without one.
                                        mSharedescribe = "艺品汇，用芯感受艺术";
                                    }
                                    // Without a main image, mShareimageurl keeps its earlier
                                    // value, which is null on first load.
                                    if (mainImage != null) {
                                        mShareimageurl = mainImage;
                                    }
                                    mShopId = obj_one_goods.getString("shopId");
                                } else if (state.equals("error")) {
                                    Toast.makeText(CollectionDetailsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    // 分享功能setting
    public class Holder {
        /**
         * Caches one grid cell's icon and label, so recycled cells skip findViewById.
         */
        private ImageView Picture;
        private TextView Name;
    }

    /**
     * Five SDK platform names, matching the first five entries of types. types and drables both
     * have seven entries aligned by index.
     */
    private String[] names = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};
    private String[] types = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博", "复制链接", "更多"};
    private int[] drables = {R.mipmap.share_wechat, R.mipmap.share_wechatmoments, R.mipmap.share_qq, R.mipmap.share_qzone, R.mipmap.share_sinaweibo, R.mipmap.share_copyurl, R.mipmap.share_more};

    /**
     * 设置窗口背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window. 1f is fully opaque and 0.8f dims it
        // behind the share popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 一键分享
     */
    public static void showShare(Context context, String platformToShare, boolean showContentEdit) {
        // Static, so it can use only its parameters and the static share fields. When
        // showContentEdit is false the share goes out silently without the editor, and a null
        // platform leaves the platform unset.
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        // 令编辑页面显示为Dialog模式
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(shareTitle);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(sharedescribe);
        // imageUrl是图片的网络地址
        oks.setImageUrl(shareimageurl);
        // The share link doubles as both the title link and the content URL.
        oks.setUrl(shareUrl);
        // site是分享此内容的网站名称
        oks.setSite("艺品汇");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.artshop.example/");
        // The venue name repeats the site name.
        oks.setVenueName("艺品汇");
        oks.show(context);

    }

    /**
     * Feeds the share grid. The cell count comes from types, so types and drables must stay the
     * same length.
     */
    class GridAdapter extends BaseAdapter {


        @Override
        public int getCount() {

            return types.length;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            // The item id is simply the position, which the click listener matches against the
            // types order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled cells carry their Holder as a tag. New cells are inflated and tagged once.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(CollectionDetailsActivity.this, R.layout.share_item_grid, null);
                holder = new Holder();
                holder.Picture = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.Name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }
            holder.Picture.setImageResource(drables[position]);
            holder.Name.setText(types[position]);
            return convertView;
        }

    }
}
