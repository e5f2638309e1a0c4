/*
 * Builds the shop home screen. initView inflates the layout, loads the saved login details and
 * login state, shows a notice dialog once, wires the header buttons and embeds a
 * JXShoppingFragment in fl_shopping. The user-home and cart buttons read the login state again on
 * each click and send logged-out users to LoginActivity. Only the cart path waits for a result,
 * under request code 1, which onActivityResult uses to reload the stored credentials.
 */
package com.evterel.fragment.shoppingmall;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.find.fragment.BaseDiscoverFragment;
import com.evterel.fragment.shoppingmall.activity.SellActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.SearchShopActivity;
import com.evterel.fragment.shoppingmall.homepage.fragment.JXShoppingFragment;
import com.evterel.fragment.shoppingmall.shoppingcarts.MyShoppingCart;
import com.evterel.utils.GetLoginStateUtils;

/**
 * 
 * 商城
 * 
 */
public class MallFragment extends BaseDiscoverFragment {

	private String userPhone;
	private String password;
	private String userId;
	private String loginstate;

	private JXShoppingFragment jxShoppingFragment;
	private TextView tv_userhome;
	private FragmentTransaction transaction;
	private ImageView iv_shop_car;
	/**
	 * Number of times the notice dialog has been shown, loaded from the "tianbaoevent"
	 * preferences; showNoticeDialog stores this value plus one.
	 */
	private int event_times=0;
	private ImageView iv_shop_message;
	private FrameLayout fl_shopping;

	@Override
	public View initView() {
		View view = View.inflate(getActivity(), R.layout.mall_fragment, null);
		SharedPreferences sharedata = mActivity.getSharedPreferences("data",Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		// The login state is compared with the string "true" in the click handlers, so any other
		// value counts as logged out.
		loginstate = GetLoginStateUtils.getLoginState(mActivity);
		//天宝活动
		SharedPreferences sPreferences = mActivity.getSharedPreferences("tianbaoevent", Context.MODE_PRIVATE);
		event_times = sPreferences.getInt("event_times", 0);
		// Only a stored count below 1 shows the dialog; 0 is also the default when the key is
		// absent. After the first show the count is 1, so the dialog stays hidden.
		if (event_times < 1) {
			showNoticeDialog();
		}
		fl_shopping = (FrameLayout) view.findViewById(R.id.fl_shopping);
		tv_userhome = (TextView) view.findViewById(R.id.tv_userhome);
		tv_userhome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Read again on click because the login state can change after the view was built.
				loginstate = GetLoginStateUtils.getLoginState(mActivity);
				if (loginstate.equals("true")) {
					Intent intent = new Intent();
					intent.putExtra("isBuyer", "0");
					intent.setClass(mActivity, SellActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(mActivity, LoginActivity.class);
					// This login is started without a result, unlike the cart path, so
					// onActivityResult does not refresh the fields for it.
					intent.putExtra("login", "shop");
					startActivity(intent);
					Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		RelativeLayout search_shop = (RelativeLayout) view.findViewById(R.id.search_shop);
		search_shop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,SearchShopActivity.class);
				startActivity(intent);
			}
		});

		iv_shop_car = (ImageView) view.findViewById(R.id.iv_shop_car);
		iv_shop_car.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				loginstate = GetLoginStateUtils.getLoginState(mActivity);
				if (loginstate.equals("true")) {
					Intent intent = new Intent(getActivity(),MyShoppingCart.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					intent.putExtra("needCallback", true);
					// Request code 1 ties this launch to the case 1 branch of onActivityResult.
					startActivityForResult(intent, 1);
					Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// From API 17, android.app.Fragment offers getChildFragmentManager, so the child manager
		// is used; older versions fall back to the host activity's manager.
		if (Build.VERSION.SDK_INT >= 17) {
			transaction = getChildFragmentManager().beginTransaction();
		} else {
			transaction = getFragmentManager().beginTransaction();
		}
		// The existing instance is reused if initView runs again on this fragment object.
		if (jxShoppingFragment == null) {
			jxShoppingFragment = new JXShoppingFragment();
		}
		transaction.add(R.id.fl_shopping, jxShoppingFragment);
		transaction.commit();
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only a RESULT_OK return reloads the cached phone, password, user id and login state;
			// a cancelled login leaves them as they were.
			if (resultCode == Activity.RESULT_OK) {
				SharedPreferences sharedata = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
				userPhone = sharedata.getString("userPhone", null);
				password = sharedata.getString("password", null);
				userId = sharedata.getString("userId", null);
				loginstate = GetLoginStateUtils.getLoginState(mActivity);
			}
			break;

		default:
			break;
		}
	}
	/** 
	 * 天宝活动弹框
	 */
	private void showNoticeDialog() {
		SharedPreferences sp = mActivity.getSharedPreferences("tianbaoevent",Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The counter is saved before the dialog is built, so the dialog counts as shown even if
		// the user dismisses it at once.
		editor.putInt("event_times", event_times+1);
		editor.commit();
		final Dialog dialog = new Dialog(mActivity,R.style.load_dialog);
		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.tianbao_event_dialog, null);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
        // 获取屏幕的宽度
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		
		//设置弹框宽度, 宽度会减去左右的边距
		LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.with);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // The panel width is the screen width in pixels minus 96; on a 1080-pixel-wide screen the
        // panel is 984 pixels wide.
        lp.width = width - 96;
        ll.setLayoutParams(lp);
        
		dialog.setContentView(contentView);
		// The dialog also closes on back or on a tap outside, not only through the i_know button.
		dialog.setCancelable(true);
		Button title = (Button) contentView.findViewById(R.id.i_know);
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

}
