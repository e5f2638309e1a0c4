/*
 * Shows one work's large picture together with its title, its size in cm and its description,
 * picked from a list by position. The two-argument constructor also stores the list and position
 * in the fragment arguments. onCreateView reads them back from there, so a fragment that the
 * system re-creates shows the same item. Tapping the picture shows or hides the title and footer
 * bars, and the back button finishes the hosting activity.
 */
package com.evterel.fragment.find.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.find.Entity.FindAuthorEntity;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.fragment.me.myalbums.utils.ScaleView;

import java.util.ArrayList;

/**
 * Silences the lint rule against fragments with constructors that take arguments.
 */
@SuppressLint("ValidFragment") 
/*
 * 查看作品大图的页面
 */
public class PersonPicturesFragment extends Fragment{
	/**
	 * Starts empty; it is replaced by the constructor and again by onCreateView from the
	 * arguments.
	 */
	private ArrayList<FindAuthorEntity.Data.Character.WrtWorksCore> pagerList=new ArrayList<FindAuthorEntity.Data.Character.WrtWorksCore>();
		
		private ScaleView iv_picture;
		private DisplayImageOptions displayImageOptions;
		private String password,userPhone;
		private TextView tv_title,tv_desc,tv_size;
		private String picId;
		private ImageView iv_share,iv_back;
		private String login_sate;
		private TextView tv_titlecounts;
		private int count;
		private RelativeLayout rl_title,rl_foot,rl_changes;
		/**
		 * 0 or 1, flipped on each tap of the picture; it starts at 0, so the first tap makes the
		 * bars visible.
		 */
		private int barsVisible=0;
		private String serverError="服务器异常";
		private String serverOver="网络异常";
		/**
		 * Index into pagerList of the work shown.
		 */
		private int position;
		
		/**
		 * The system re-creates the fragment through this constructor; the list and position
		 * then come from the arguments that the other constructor set.
		 */
		public PersonPicturesFragment() {
		}

		/**
		 * The list and position are kept in the arguments too, so that a re-created fragment
		 * has them.
		 */
		@SuppressLint("ValidFragment") 
		public PersonPicturesFragment(ArrayList<FindAuthorEntity.Data.Character.WrtWorksCore> pagerList,int position) {
				this.position=position;
				this.pagerList=pagerList;
				Bundle arguments=new Bundle();
				// The list goes into the bundle as a Serializable, so its elements must be
				// serializable when the arguments are saved.
				arguments.putSerializable("pagerList", pagerList);
				arguments.putInt("position", position);
				setArguments(arguments);
		}
		
		//判断大小行为
		public int getCount(){
			// Returns the list size, which is 0 for an empty list.
			return pagerList.size() > 0 ? pagerList.size() : 0;
		}
		
		@Override
		@SuppressWarnings("unchecked")
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			// The arguments win over the fields set by the constructor, so both creation paths
			// read the same data.
			pagerList=(ArrayList<FindAuthorEntity.Data.Character.WrtWorksCore>) getArguments().getSerializable("pagerList");
			position=getArguments().getInt("position");
			ImageLoaderUtils.initBigImageLoader(getActivity());
			displayImageOptions=ImageLoaderUtils.getDisplayOptions();
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_pictures, null);
			initView(view);
			return view;
		}
		/**顶层进行成员变量或者控制器的初始化*/
		private void initView(View view) {
			getActivity().getSharedPreferences("data", getActivity().MODE_PRIVATE);
			// Login values are read from the same "data" preferences file that other screens use.
			SharedPreferences sharedata = getActivity().getSharedPreferences("data", getActivity().MODE_PRIVATE);
			userPhone=sharedata.getString("userPhone", null);
			password=sharedata.getString("password", null);
			login_sate=sharedata.getString("login_state", null);
			iv_picture = (ScaleView)view.findViewById(R.id.iv_picture);
			// Caches in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4, and the
			// same placeholder is shown while the image loads and if it fails.
			DisplayImageOptions options = new DisplayImageOptions.Builder() 
    			.cacheInMemory(true) 
    			.cacheOnDisk(true) 
    			.bitmapConfig(Bitmap.Config.RGB_565) 
    			.showImageOnLoading(R.drawable.load_new_tyj) 
    			.showImageOnFail(R.drawable.load_new_tyj) 
    			.build(); 
			//查看大图为空时改用展示图
			if (pagerList.get(position).viewPicture!=null&&!"".equals(pagerList.get(position).viewPicture)) {
				ImageLoader.getInstance().displayImage(pagerList.get(position).viewPicture.replace("orgImg", "bigAbbrImg"), iv_picture, options);
			}else{
				ImageLoader.getInstance().displayImage(pagerList.get(position).showPicture.replace("orgImg", "bigAbbrImg"), iv_picture, options);
			}
			tv_titlecounts=(TextView)view.findViewById(R.id.tv_titlecounts);
			iv_share =(ImageView)view.findViewById(R.id.iv_share);
			rl_changes=(RelativeLayout)view.findViewById(R.id.rl_changes);
			// The count, share and changes views are hidden on this screen.
			tv_titlecounts.setVisibility(View.GONE);
			iv_share.setVisibility(View.GONE);
			rl_changes.setVisibility(View.GONE);
			rl_title=(RelativeLayout)view.findViewById(R.id.rl_title);
			rl_foot=(RelativeLayout)view.findViewById(R.id.rl_foot);
			tv_title=(TextView)view.findViewById(R.id.tv_title);
			tv_desc=(TextView)view.findViewById(R.id.tv_desc);
			tv_size=(TextView)view.findViewById(R.id.tv_size);
			iv_back=(ImageView)view.findViewById(R.id.iv_back);
			tv_title.setText(pagerList.get(position).worksName);
			// Height comes first, then width: height 50 and width 40 give "50cmx40cm".
			tv_size.setText((pagerList.get(position).height+"cm"+"x"+pagerList.get(position).width+"cm"));
			tv_desc.setText(pagerList.get(position).textDescription);
			iv_back.setOnClickListener(new View.OnClickListener() {
				//返回键
				@Override
				public void onClick(View v) {
					// Closes the whole hosting activity, not just this fragment.
					getActivity().finish();
				}
			});
			iv_picture.setOnClickListener(new View.OnClickListener() {
				//点击图片切换标题栏和底栏的显示
				@Override
				public void onClick(View v) {
					// Any value other than 0 or 1 would make taps do nothing; only this listener
					// changes it.
					if(barsVisible==0){
						barsVisible=1;
						rl_title.setVisibility(View.VISIBLE);
						rl_foot.setVisibility(View.VISIBLE);
					}else if (barsVisible==1) {
						barsVisible=0;
						rl_title.setVisibility(View.GONE);
						rl_foot.setVisibility(View.GONE);
					}
				}
				
			});
		}
}
