/*
 * Shows a fixed list of seven return reasons and hands the tapped one back to the calling screen.
 * onCreate copies the reasons array into reasonlist and reads the current choice from the
 * launching intent before initview binds the list, so ListAdapter can mark that row with a check
 * icon. Tapping a row sets RESULT_OK with the text under the "choosereason" extra and closes. The
 * back arrow and the back key close without setting a result.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tyjcustom.R;

import java.util.ArrayList;

public class ChooseReasonActivity extends Activity {

	private String userPhone;
	private String password;
	private String userId;
	private ImageView iv_back;
	private ListView lv_listview;
	private String[] reasons={"藏品与店铺描述不符","藏品破损","不喜欢、不想要了","七天无理由退货","未按约定时间发货","藏品发错","其他原因"};
	private ArrayList<String> reasonlist=new ArrayList<String>();
	private String reason;
	private String serverError="服务器异常";
	private String serverOver="网络异常";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_choose_reason);
		SharedPreferences sharedata = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		// Clearing before the copy keeps the list at exactly the seven array entries, in array
		// order.
		if(reasonlist!=null){
			reasonlist.clear();
		}
		for(int i=0;i<reasons.length;i++){
			reasonlist.add(reasons[i]);
		}
		// May be null when the caller passes no extra; then no row matches in getView and none
		// shows the check icon.
		reason = getIntent().getStringExtra("reason");
		initview();
		
	}
	private void initview() {
		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lv_listview=(ListView)findViewById(R.id.lv_listview);
		lv_listview.setAdapter(new ListAdapter(this, reasonlist));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res=false;
		
		// Only the back key is handled here: it closes with no exit animation and returns false.
		// Every other key goes to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ChooseReasonActivity.this.finish();
			overridePendingTransition(0,0);
		}
		else{
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	class ListAdapter extends BaseAdapter {
		private Context context;
		private String showMoban;
		private String deleteid;
		private int deleteposition;
		private ArrayList<String> Alllist = new ArrayList<String>();
		public ListAdapter(Context context, ArrayList<String> alllist) {

			this.context = context;
			Alllist = alllist;
		}
		@Override
		public int getCount() {
			return Alllist.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Recycled rows reuse their stored ViewHolder; new rows are inflated once and tagged
			// with one.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			else {
				convertView = View.inflate(context, R.layout.item_choosereason_list,
						null);
				viewHolder = new ViewHolder();
				viewHolder.iv_select=(ImageView)convertView.findViewById(R.id.iv_select);
				viewHolder.tv_reason=(TextView)convertView.findViewById(R.id.tv_reason);
				convertView.setTag(viewHolder);
			}
			
			if (Alllist.size() > 0) {
				
				viewHolder.tv_reason.setText(Alllist.get(position));
				// Visibility is set in both branches because a recycled row may still show the
				// check from the reason it held before.
				if(Alllist.get(position).equals(reason)){
					viewHolder.iv_select.setVisibility(View.VISIBLE);
				}
				else{
					viewHolder.iv_select.setVisibility(View.GONE);
				}
				// The listener is replaced on each bind so it reads this row's current position,
				// not the one the recycled view was first built for.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it=new Intent();
						it.putExtra("choosereason", Alllist.get(position));
						setResult(RESULT_OK, it);
						ChooseReasonActivity.this.finish();
					}
				});
			}
			

			return convertView;
		}
		
		public class ViewHolder {
			private TextView tv_reason;
			private ImageView iv_select;
		}

		

	}
}
