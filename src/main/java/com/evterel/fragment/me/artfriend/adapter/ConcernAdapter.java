/*
 * Shows the users the current user follows in a ListView and lets them unfollow one. getView binds
 * each Focus entry's portrait, nickname and first identity label into a recycled row, and wires
 * the row's follow button to a confirmation dialog. Confirming copies that row's userId into
 * iUserId and then posts it to the server. A "sucFocCancle" reply removes the entry from the
 * shared mFocus list and redraws the rows. iUserId is state shared between the dialog and the
 * request, so it has to be written before cancelAttention reads it.
 */
package com.evterel.fragment.me.artfriend.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.me.artfriend.bean.ConcernBean;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ConcernAdapter extends BaseAdapter {
	private static final String TAG = "ConcernAdapter";
	/**
	 * Holds the caller's list by reference, not as a copy, so the removal in cancelAttention also
	 * changes the list the caller passed in.
	 */
	private ArrayList<ConcernBean.Data.Focus> mFocus;
	private Activity mActivity = null;
	/**
	 * Target of the next unfollow request: the dialog's confirm button sets it, and
	 * cancelAttention sends it as the userId parameter.
	 */
	private String iUserId;
	public ConcernAdapter(ArrayList<ConcernBean.Data.Focus> focus,Activity activity) {
		mFocus=focus;
		mActivity=activity;
		//初始化图片加载器
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mActivity));
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, although getItem and getView index mFocus without a
		// null check.
		return mFocus == null?0:mFocus.size();
	}

	@Override
	public Object getItem(int position) {
		return mFocus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a fresh row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.concern_item,null);
			
			holder.iv_userIcon = (CircleImageView) convertView.findViewById(R.id.iv_touxiang);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tv_identity = (TextView) convertView.findViewById(R.id.tv_identity);
			holder.tv_guanzhu = (TextView) convertView.findViewById(R.id.tv_guanzhu);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory;
		// portraits are cached both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(mFocus.get(position).portrait, holder.iv_userIcon,options);
		holder.tv_username.setText(mFocus.get(position).nickName);
		List identity = mFocus.get(position).identity;
		// Each bind must set this text, or a recycled row would keep the previous user's label;
		// only element 0 is shown, and a null or empty list gets the placeholder text.
		if (identity!=null&&identity.size()>0){
			for (int i = 0;i < identity.size();i++){
				holder.tv_identity.setText(identity.get(0).toString());
			}
		}else {
			holder.tv_identity.setText("未设置");
		}
		// Every row is drawn as already followed, and the listener is replaced on each bind so the
		// click captures this row's current position.
		holder.tv_guanzhu.setSelected(true);
		holder.tv_guanzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDelDialog(position);
				
			}
		});
		
		
		
		return convertView;
	}


	public static class ViewHolder {
		private CircleImageView iv_userIcon;
		private TextView tv_username;
		private TextView tv_identity;
		private TextView tv_guanzhu;
	}  
	/**
	 * 取消关注
	 */
	public void cancelAttention(final int position){
		// Captures the item object now so that on success the removal targets this entry by
		// identity, even if positions shift before the reply arrives.
		final ConcernBean.Data.Focus item = mFocus.get(position);
		OkHttpUtils.post().url(URLTOServer.addAttention)
		.addParams("userId", iUserId)
        .build()
        .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
            	Log.d(TAG, "onResponse:" + response);
                if (response != null){
                	try {
						JSONObject jsonObject = new JSONObject(response);
						String state = jsonObject.getString("state");
						// The reply's "state" picks the outcome: "noLogin" and "none" only show a
						// toast, "sucFocCancle" removes the captured item and redraws, and
						// "sucFoc" and "fail" do nothing. A missing "state" key throws
						// JSONException, which is only printed.
						if (state.equals("noLogin")){
							Toast.makeText(mActivity, "请先登录", Toast.LENGTH_SHORT).show();
						}else if (state.equals("sucFoc")){
							
						}else if (state.equals("sucFocCancle")){
							Toast.makeText(mActivity, "取消关注成功！", Toast.LENGTH_SHORT).show();
							mFocus.remove(item);
							notifyDataSetChanged();
						}else if (state.equals("fail")){
							
						}else if (state.equals("none")){
							Toast.makeText(mActivity, "用户不存在！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
            }
        });
		
	}
	public void showDelDialog(final int position) {
        //加载删除Dialog的布局
		final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
        View view=View.inflate(mActivity, R.layout.del_dialog, null);
        dialog.setContentView(view);
        //弹出框标题
        TextView title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
        title.setText("取消关注");
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("确定取消对该好友的关注？"); 
        TextView tv_del_cancel = (TextView) view.findViewById(R.id.tv_del_cancel);
        TextView tv_del = (TextView) view.findViewById(R.id.tv_del);
        tv_del.setText("确定");
        tv_del_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Must run before cancelAttention, which reads iUserId when it builds the request.
            	iUserId = mFocus.get(position).userId;
            	cancelAttention(position);
            	notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
