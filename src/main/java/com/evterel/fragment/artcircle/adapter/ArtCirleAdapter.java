/*
 * Binds a list of art-circle blog posts to list rows and wires up each row's actions. getView
 * reuses rows through a ViewHolder kept as the view tag. It fills in the author name and avatar,
 * the signature and body text with emoji rendering, the first identity and hobby tags, a relative
 * publish time, the like count and like state, and either one scaled picture or a grid of
 * pictures. Row taps open the profile, photo viewer, detail, login or share screens. A like tap
 * posts to the server, and when the server reports no session it logs in again from stored
 * credentials and retries. Fields such as zanBlogId, userId and blog are shared by every row and
 * are overwritten on each bind or click, so they hold whichever row was touched last.
 */
package com.evterel.fragment.artcircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evterel.activity.LoginActivity;
import com.evterel.activity.UnderConstruction;
import com.evterel.fragment.artcircle.ArtCircleFragment;
import com.evterel.fragment.artcircle.activity.ArtCircleDetailActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.activity.PhotoviewActivity;
import com.evterel.fragment.artcircle.bean.ArtCircleAttentionBean;
import com.evterel.fragment.artcircle.bean.ArtCircleBean.Data.Blogs;
import com.evterel.fragment.artcircle.bean.ArtCircleZanBean;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.artcircle.utils.EmojiParser;
import com.evterel.fragment.artcircle.utils.NoScrollGridView;
import com.evterel.fragment.artcircle.utils.NoScrollGridView.OnTouchInvalidPositionListener;
import com.evterel.fragment.artcircle.utils.ParseEmojiMsgUtil;
import com.evterel.fragment.artcircle.utils.RelativeDateFormat;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.me.myalbums.utils.DensityUtils;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.ArtCircleLoadMoreListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter itself is the click listener for the buttons in the popup built by initPopuWindow;
 * row buttons get their own anonymous listeners inside getView.
 */
public class ArtCirleAdapter extends BaseAdapter implements OnClickListener {
	private static final String TAG = "ArtCirleAdapter";
	/**
	 * Intent key under which the comment button sends the row position, counted from 1, to the
	 * detail screen.
	 */
	public static final String ARTS_POSITION = "arts_position";
	/**
	 * Both share constants are sent as the "shareToWhere" extra so the share screen can tell the
	 * two targets apart.
	 */
	public static final String SHARE_TO_FRIENDS = "shareTOFriends";
	public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";
	/**
	 * Holds the same text as the "photo_position" literal used when starting PhotoviewActivity.
	 */
	public static final String PHOTO_POSITION = "photo_position";
	private Activity mActivity;
	private ArrayList<Blogs> mBlogs;
    /**
     * Compared with a post's userId in initPopuWindow to decide whether the delete action shows;
     * it starts as null.
     */
    String currentuserid = null;
	/**
	 * Written by a like tap and read when the like request is built, including the retry after a
	 * fresh login, so it always carries the blogId of the most recent tap.
	 */
	private int zanBlogId;
	private ArtCircleZanBean artCircleZanBean;
	private View inflate;
	private TextView pop_cancel;
	private TextView pop_delete;
	private TextView pop_report;
	// 声明popWidow对象
	private PopupWindow popupWindow;
	private View v_1;
	private View v_2;
	private ArtCircleAttentionBean artAttentionBean;
	private String iconUrl;
	private SharedPreferences sharedata;
	private String userId;
	private String shareContent;
	private Blogs blog;
	private List<String> identity;
	private List<String> hobbies;
	private MyGridView gridView;
	/**
	 * Screen width in pixels, read once in the constructor and used as the basis for sizing single
	 * pictures.
	 */
	private  int width;  
	private int height;
	private String blogUserId;
	private ArtCircleLoadMoreListView listView;
	private int likesnum;
	private String islike;
	private ArrayList<String> list;
	private String newImgUrl;
	/**
	 * Keeps the caller's list reference as it is, so later changes the caller makes to that list
	 * are what the rows show.
	 */
	public ArtCirleAdapter(ArrayList<Blogs> blogs,Activity activity){
		this.mBlogs=blogs;
		this.mActivity=activity;
		// Initializes the shared ImageLoader singleton with a default configuration, which must
		// happen before any displayImage call in getView.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mActivity)); 
		WindowManager wm = (WindowManager) mActivity.getSystemService(mActivity.WINDOW_SERVICE);
		 // These getDefaultDisplay sizes are in pixels.
		 width = wm.getDefaultDisplay().getWidth();
		 height = wm.getDefaultDisplay().getHeight();
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so the list shows empty instead of throwing.
		return mBlogs==null?0:mBlogs.size();
	}
	@Override
	public Object getItem(int position) {
		return mBlogs.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever posts are inserted or removed.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Stored in a field shared by all rows; it holds the post of the row bound last.
		blog = mBlogs.get(position);
		// Inflation and findViewById run only for a fresh row; recycled rows get their views back
		// from the tag without any lookups.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.main_frag_artcircle_all,null);
			holder.tv_username= (TextView) convertView.findViewById(R.id.tv_username);
			holder.iv_userIcon= (CircleImageView) convertView.findViewById(R.id.iv_userIcon);
			holder.tv_content= (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_signature= (TextView) convertView.findViewById(R.id.tv_signature);
			holder.tv_art= (TextView) convertView.findViewById(R.id.tv_art);
			holder.tv_hobby= (TextView) convertView.findViewById(R.id.tv_hobby);
			holder.one_pic= (ImageView) convertView.findViewById(R.id.one_pic);
			holder.myGridView = (NoScrollGridView) convertView.findViewById(R.id.myGridView);
			// Grid spacing values are in pixels.
			holder.myGridView.setVerticalSpacing(8);
			holder.myGridView.setHorizontalSpacing(8);
			holder.myGridView.setOnTouchInvalidPositionListener(new OnTouchInvalidPositionListener() {
		        public boolean onTouchInvalidPosition(int motionEvent) {
		            //此处return false表示，手指在GridView的无效区域滑动ListView也无法滑动
		            //若return true，则手指在GridView的无效区域滑动时，ListView可以滑动
		            return false;
		        }
		    });
			holder.ll_personal_detail= (LinearLayout) convertView.findViewById(R.id.ll_personal_detail);
			holder.tv_publishTime= (TextView) convertView.findViewById(R.id.tv_publishTime);
			holder.tv_comments= (TextView) convertView.findViewById(R.id.tv_comments);
			holder.btn_comment= (LinearLayout) convertView.findViewById(R.id.btn_comment);
			holder.btn_zan= (LinearLayout) convertView.findViewById(R.id.btn_zan);
			holder.btn_share= (LinearLayout) convertView.findViewById(R.id.btn_share);
			holder.iv_likes = (ImageView) convertView.findViewById(R.id.iv_likes);
			holder.tv_likes = (TextView) convertView.findViewById(R.id.tv_likes);
			holder.im_share = (ImageView) convertView.findViewById(R.id.im_share);
			holder.iv_attention = (ImageView) convertView.findViewById(R.id.iv_attention);
			holder.v_line = convertView.findViewById(R.id.v_line);
			holder.ll_xiangqin = (LinearLayout) convertView.findViewById(R.id.ll_xiangqin);
			
			
			// The holder is attached as the tag so the else branch below can recover it when this
			// view is recycled.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set again on each bind, because a recycled view still shows whatever the
		// previous post left in it.
		holder.tv_username.setText(mBlogs.get(position).nickName);
		//显示用户头像
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Avatars use the same caching as pictures, plus a default user icon shown both while
		// loading and when loading fails.
		DisplayImageOptions portraitOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.mipmap.icon_uesr_big)
		.showImageOnFail(R.mipmap.icon_uesr_big)
		.build();
		ImageLoader.getInstance().displayImage(mBlogs.get(position).portrait,holder.iv_userIcon,portraitOptions);
		//跳转到个人信息详情
		holder.iv_userIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The userId is read at tap time through the captured final position, so the
				// profile screen opens for the tapped row's author.
				userId = mBlogs.get(position).userId;
				Intent intent = new Intent();
				intent.putExtra("id", userId);
				intent.setClass(mActivity, PersonActivity.class);
				mActivity.startActivity(intent);
			}
		});
		//显示评论个数
		holder.tv_comments.setText(String.valueOf(mBlogs.get(position).comments));
		
		//显示个性签名
		if(mBlogs.get(position).signature!=null){
			// EmojiParser first converts the raw text, then ParseEmojiMsgUtil turns the result
			// into a SpannableString with image spans; a null signature falls back to the fixed
			// placeholder text.
			String signatureEmoji = EmojiParser.getInstance(mActivity).parseEmoji(mBlogs.get(position).signature);
			SpannableString signatureExpression = ParseEmojiMsgUtil.getExpressionString(mActivity, signatureEmoji);
			holder.tv_signature.setText(signatureExpression);
		}else{
			holder.tv_signature.setText("这家伙很懒，个性签名还没有！");
		}
		
		//显示动态内容
		if(mBlogs.get(position).content!=null){
			// The body is shown only when it is non-null; GONE removes its space, so text-less
			// posts sit tighter.
			holder.tv_content.setVisibility(View.VISIBLE);
			String parseEmoji = EmojiParser.getInstance(mActivity).parseEmoji(mBlogs.get(position).content);
			SpannableString expressionString = ParseEmojiMsgUtil.getExpressionString(mActivity, parseEmoji);
			holder.tv_content.setText(expressionString);
			
		}else{
			holder.tv_content.setVisibility(View.GONE);
		}
		
		//装艺身份和爱好
		 userId = blog.userId;
		identity = mBlogs.get(position).identity;
		// Only the first identity entry is shown; a null or empty list hides the tag.
		if(identity==null||identity.size()==0){
			holder.tv_art.setVisibility(View.GONE);
		}else {
			String sIdentity = identity.get(0);
			holder.tv_art.setVisibility(View.VISIBLE);
			holder.tv_art.setText(sIdentity);
			
		}
		hobbies = mBlogs.get(position).hobbies;
		if(hobbies==null||hobbies.size()==0){
			 holder.v_line.setVisibility(View.GONE);
			 holder.tv_hobby.setVisibility(View.GONE);
			 holder.tv_hobby.setVisibility(View.GONE);
		}else {
			// The separator line appears only when both tags are present. For example, identity
			// ["a"] with hobbies ["b"] shows the line, while an empty identity hides both the
			// identity tag and the line.
			if(identity==null||identity.size()==0){
				holder.tv_art.setVisibility(View.GONE);
				holder.v_line.setVisibility(View.GONE);
			}else {
				holder.tv_art.setVisibility(View.VISIBLE);
				holder.v_line.setVisibility(View.VISIBLE);
			}
			
			holder.tv_hobby.setVisibility(View.VISIBLE);
			String sHobbies = hobbies.get(0);
			holder.tv_hobby.setText(sHobbies);
		}
		//显示发表动态时间
		String parse = RelativeDateFormat.format(new Date(mBlogs.get(position).publishTime.time));
	
		// Date(long) takes milliseconds since the epoch, and RelativeDateFormat turns that instant
		// into text relative to now.
		holder.tv_publishTime.setText(parse);
		//显示朋友圈图片
		if(mBlogs.get(position).blogPath!=null){
			// Exactly one picture goes into the single ImageView, sized from its stored
			// dimensions; any other count goes into the grid.
			if(mBlogs.get(position).blogPath.size()==1){
				holder.one_pic.setVisibility(View.VISIBLE);
				holder.myGridView.setVisibility(View.GONE);
				// samImgSize's first entry gives the picture's pixel width and height, which the
				// branches below compare against the box size.
				int imgWidth = mBlogs.get(position).samImgSize.get(0).width;
				int imgHeight = mBlogs.get(position).samImgSize.get(0).height;
				DensityUtils.dp2px(mActivity, 160);
				// The box edge is two thirds of the screen width, using integer math. On a
				// 1080-pixel-wide screen, 480*1080/720 = 720.
				int wiv_wide = 480*width/720;
				// Wide or square pictures are limited by their width, and tall pictures by their
				// height.
				if(mBlogs.get(position).samImgSize.get(0).width>=mBlogs.get(position).samImgSize.get(0).height){//宽图和方图
					if(mBlogs.get(position).samImgSize.get(0).width>=wiv_wide){
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.one_pic.getLayoutParams();
						lp.width=wiv_wide;
						 // The height is scaled to keep the aspect ratio. With a 720 box, a
						 // 1000x500 picture becomes 720 wide and 720*500/1000 = 360 high.
						 lp.height=wiv_wide*mBlogs.get(position).samImgSize.get(0).height/mBlogs.get(position).samImgSize.get(0).width;
						 holder.one_pic.setLayoutParams(lp);
					}else {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.one_pic.getLayoutParams();
						// A picture smaller than the box keeps its natural size through
						// WRAP_CONTENT.
						lp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
						 lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
						 holder.one_pic.setLayoutParams(lp);
					}
				}else {//长图
					// Tall pictures that reach the box edge are capped at wiv_wide high.
					if(mBlogs.get(position).samImgSize.get(0).height>=wiv_wide){
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.one_pic.getLayoutParams();
						 // With a 720 box, a 400x900 picture becomes 720*400/900 = 320 wide and
						 // 720 high.
						 lp.width=wiv_wide*mBlogs.get(position).samImgSize.get(0).width/mBlogs.get(position).samImgSize.get(0).height;
						 lp.height=wiv_wide;
						 holder.one_pic.setLayoutParams(lp);
					}else {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.one_pic.getLayoutParams();
						lp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
						 lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
						 holder.one_pic.setLayoutParams(lp);
					}
				}
				
				Log.i(TAG, "iv_W =wiv_wide "+mBlogs.get(position).blogPath.get(0));
				// Loads into the ImageView with memory and disk caching and RGB_565, which uses 2
				// bytes per pixel.
				ImageLoader.getInstance().displayImage(mBlogs.get(position).blogPath.get(0), holder.one_pic,options);
				holder.one_pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// putStringArrayListExtra takes an ArrayList, so the paths are gathered
						// into a new one; index 0 opens the viewer on the only picture.
						ArrayList<String> arr = new ArrayList<String>();
						for (String bp : mBlogs.get(position).blogPath) {
							arr.add(bp);
						}
						Intent intent = new Intent();
						intent.setClass(mActivity, PhotoviewActivity.class);
						intent.putExtra("photo_position", 0);
						intent.putStringArrayListExtra("url", arr);
						mActivity.startActivity(intent);
					}
				});
			}else {
				holder.one_pic.setVisibility(View.GONE);
				holder.myGridView.setVisibility(View.VISIBLE);
				// A new grid adapter is built on every bind and stored in the shared gridView
				// field, so the grid always shows this row's paths.
				gridView = new MyGridView(mActivity,mBlogs.get(position).blogPath);
				holder.myGridView.setAdapter(gridView);
				if(mBlogs.get(position).blogPath!=null){
					holder.myGridView.setVisibility(View.VISIBLE);
					if(gridView!=null){
						// picPosition tells the viewer which picture to open first; tapping the
						// third thumbnail sends 2.
						holder.myGridView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int picPosition, long id) {
								ArrayList<String> arr = new ArrayList<String>();
								for (String bp : mBlogs.get(position).blogPath) {
									arr.add(bp);
								}
								
								Intent intent = new Intent();
								intent.setClass(mActivity, PhotoviewActivity.class);
								intent.putExtra("photo_position", picPosition);
								intent.putStringArrayListExtra("url", arr);
								mActivity.startActivity(intent);
							}
						});
					}
				}else {
					holder.myGridView.setVisibility(View.GONE);
				}
			}
		}else {
			// A post with no picture list hides both the single picture and the grid.
			holder.one_pic.setVisibility(View.GONE);
			holder.myGridView.setVisibility(View.GONE);
		}
		
		
		holder.btn_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login state is compared as text, and any value other than "true" sends the
				// user to the login screen.
				if(GetLoginStateUtils.getLoginState(mActivity).equals("true")){
					int blogId = mBlogs.get(position).blogId;
					Intent intent = new Intent(mActivity, ArtCircleDetailActivity.class);
					intent.putExtra("enterType", "special");
					// The position is sent counted from 1, so the first row sends 1.
					intent.putExtra(ARTS_POSITION, position + 1);
					intent.putExtra("blogId", blogId);
					mActivity.startActivity(intent);
				}else{
					Toast.makeText(mActivity, "请先登录！",Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mActivity,LoginActivity.class);
					// The "login" extra with value "art" marks the login as started from this
					// list.
					intent.putExtra("login", "art");
					mActivity.startActivity(intent);
				}
				
			}
		});
		
		//显示点赞个数
		 likesnum = mBlogs.get(position).likes;
		list = new ArrayList<String>();
		// Adds one entry per post, each holding this row's own like count. For example, with five
		// posts and 7 likes on row 2, the list holds five "7" entries and get(2) gives "7".
		for (int i = 0; i < mBlogs.size(); i++) {
			int likes = mBlogs.get(position).likes;
			list.add(String.valueOf(likes));
		}
		holder.tv_likes.setText(list.get(position));
		
		 // "yes" shows the red heart and "no" the grey one; any other value leaves whatever
		 // background this recycled view already had.
		 islike = mBlogs.get(position).like;
		 if(islike.equals("yes")){
			 holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_heart_red);
		 }else if(islike.equals("no")){
			 holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_heart_gery);
		 }
		//点赞
		holder.btn_zan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The blogId is copied into the shared field before the login check, so a retry
				// after re-login sends the same post.
				zanBlogId = mBlogs.get(position).blogId;
				if(GetLoginStateUtils.getLoginState(mActivity).equals("true")){
					getZanDataFromServer();
				}else{
					Intent intent = new Intent(mActivity,LoginActivity.class);
					intent.putExtra("login", "art");
					mActivity.startActivity(intent);
					Toast.makeText(mActivity,"请先登录！", Toast.LENGTH_SHORT).show();
				}
				
				

			}
			//请求服务器
			private void getZanDataFromServer() {
			    // Sends the blogId as a form parameter; the server's reply state decides whether
			    // this was a like or an unlike.
			    OkHttpUtils
				.post()
				.url(URLTOServer.userlike)
				.addParams("blogId", String.valueOf(zanBlogId))
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// Network failures are only logged, and the user sees no message.
						Log.d(TAG, "onError: "+e.getMessage());
					}
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: "+response);
						// A null body shows a toast; any other body is parsed as an
						// ArtCircleZanBean.
						if(response==null){
							Toast.makeText(mActivity,"服务器返回为空",Toast.LENGTH_SHORT).show();
						}else {
							//有数据 
							processZanData(response);
						}
					}
				});
			}
			// Maps the reply state to an action: "noLogin" triggers a fresh login, "sucLike" and
			// "sucLikeCancle" show a toast and ask the fragment to update this row.
			private void processZanData(String response) {
				try {
					Gson gson = new Gson();
					artCircleZanBean = gson.fromJson(response, ArtCircleZanBean.class);
					String state = artCircleZanBean.state;
					// These four states are accepted without any action or message.
					if(state.equals("success")||state.equals("fail")||state.equals("error")||state.equals("illegal")){
					}else if(state.equals("noLogin")){
						reLogin();
					}else if(state.equals("sucLike")){
						Toast.makeText(mActivity, "点赞成功！", Toast.LENGTH_SHORT).show();
						// The row update goes through ArtCircleFragment's static methods, keyed by
						// the row position captured at bind time.
						ArtCircleFragment.onUpDataItemZan(position);
					}else if(state.equals("sucLikeCancle")){
						Toast.makeText(mActivity, "取消成功！", Toast.LENGTH_SHORT).show();
						ArtCircleFragment.onUpDataItemCancelZan(position);
					}
				} catch (Exception e) {
					// Any exception, such as malformed JSON or a missing state that makes equals
					// throw, ends in the failure toast.
					e.printStackTrace();
					Toast.makeText(mActivity, "点赞失败！", Toast.LENGTH_SHORT).show();
				}
				
				
			}
			 // Reads the phone and password stored in the "data" preferences, posts them to the
			 // re-login URL, and on success repeats the like request.
			 protected void reLogin() {
				 SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
				 String userPhone = sharedata.getString("userPhone", null);
				 String password = sharedata.getString("password", null);	 
				 OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				 .addParams("phone", String.valueOf(userPhone))
				 .addParams("password", String.valueOf(password))
				 .build().execute(new StringCallback() {
					 @Override
					 public void onError(Call call, Exception e) {
						 Toast.makeText(mActivity, "点赞失败！", Toast.LENGTH_SHORT).show();
					 }
					 @Override
					 public void onResponse(String response) {
						 try {
							JSONObject jObject = new JSONObject(response);
							String string = jObject.getString("state");
							// Only a "success" state retries; any other state stops quietly, and
							// unparsable JSON is only printed.
							if(string.equals("success")){
								// The retry reads zanBlogId at this moment, so it sends whatever
								// post was tapped last.
								getZanDataFromServer();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					 }
				 });
			}
		});
		//分享
		
		holder.btn_share.setOnClickListener(new OnClickListener() {
			// Kept as a field so the inner button listener can dismiss the very popup it belongs
			// to.
			public SharePopWindow menuWindow;
			@Override
			public void onClick(View v) {
				menuWindow = new SharePopWindow(mActivity, new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The popup closes first, whichever button was tapped.
							menuWindow.dismiss();
							switch (v.getId()) {
							case R.id.iv_friend_icon://朋友圈
								// Without a network connection the share is refused with a toast,
								// and no screen opens.
								if(CheckNetConnect.isNetworkAvailable(mActivity)){
									int sBlogId = mBlogs.get(position).blogId;
									String nickName = mBlogs.get(position).nickName;
									Intent shareIntent = new Intent();
									String wxInfoUrl = URLTOServer.WXInfoUrl;
									shareIntent.setClass(mActivity, WXEntryActivity.class);
									// The shared link is the info URL plus the blog id as a query.
									// For blogId 42 the text ends in "?blogId=42".
									shareIntent.putExtra("contentStr", wxInfoUrl+"?blogId="+sBlogId);
									shareIntent.putExtra("shareType", "blogShare");
									shareIntent.putExtra("shareToWhere", SHARE_TO_FRIENDS_CIRCLE);
									// The title sent is the author's nickname followed by a fixed
									// suffix.
									shareIntent.putExtra("nickName", nickName+"发表了动态");
									if(mBlogs.get(position).content!=null){
										shareContent = mBlogs.get(position).content;
									}else{
										shareContent = "";
									}
									shareIntent.putExtra("content", shareContent);
									if(mBlogs.get(position).blogPath!=null){
										// Uses the first picture as the icon, with "bigAbbrImg" in
										// its path replaced by "samAbbrImg"; a post without
										// pictures sends an empty icon URL.
										iconUrl = mBlogs.get(position).blogPath.get(0).replace("bigAbbrImg", "samAbbrImg");
										shareIntent.putExtra("iconUrl",iconUrl);
									}else{
										shareIntent.putExtra("iconUrl", "");
									}
									
									mActivity.startActivity(shareIntent);
								}else{
									Toast.makeText(mActivity,"请检查网络！", Toast.LENGTH_SHORT).show();
								}
								break;
							// Builds the same intent as the branch above, except that shareToWhere
							// carries SHARE_TO_FRIENDS.
							case R.id.iv_friends_icon://朋友
								//分享给朋友子们
								if(CheckNetConnect.isNetworkAvailable(mActivity)){
									int sBlogId = mBlogs.get(position).blogId;
									String nickName = mBlogs.get(position).nickName;
									Intent shareIntent = new Intent();
									String wxInfoUrl = URLTOServer.WXInfoUrl;
									shareIntent.setClass(mActivity, WXEntryActivity.class);
									shareIntent.putExtra("contentStr", wxInfoUrl+"?blogId="+sBlogId);
									shareIntent.putExtra("shareType", "blogShare");
									shareIntent.putExtra("shareToWhere", SHARE_TO_FRIENDS);
									shareIntent.putExtra("nickName", nickName+"发表了动态");
									if(mBlogs.get(position).content!=null){
										shareContent = mBlogs.get(position).content;
									}else{
										shareContent = "";
									}
									shareIntent.putExtra("content", shareContent);
									if(mBlogs.get(position).blogPath!=null){
										iconUrl = mBlogs.get(position).blogPath.get(0).replace("bigAbbrImg", "samAbbrImg");
										shareIntent.putExtra("iconUrl",iconUrl);
									}else{
										shareIntent.putExtra("iconUrl", "");
									}
									mActivity.startActivity(shareIntent);
								}else{
									Toast.makeText(mActivity,"请检查网络！", Toast.LENGTH_SHORT).show();
								}
				
								break;
				
							// Taps on any other view in the popup only close it.
							default:
		
								break;
							}
						}
					});
					//显示窗口
					 menuWindow.showAtLocation((View) mActivity.findViewById(R.id.ll_art_all),
							 Gravity.BOTTOM|Gravity.CENTER, 0, 0); 
				
			}
		});
		
		
		
		
		
		// The view is returned with every field and listener bound for this position.
		return convertView;
	}
	/**
	 * @param v
	 * @param position
	 *            创建PopuWindow 有关属性的设置
	 */
   @SuppressWarnings("deprecation")
private void initPopuWindow(View v, final int position) {
		// The author id is read on every call, but it only matters when the popup is first built.
		blogUserId = mBlogs.get(position).userId;
		// The popup is built once and then reused, so the visibility choices below reflect the
		// post that first opened it.
		if (popupWindow == null) {
			// 拿到popu的布局
			inflate = LayoutInflater.from(mActivity).inflate(
					R.layout.art_popupwindow, null);
			pop_cancel = (TextView) inflate.findViewById(R.id.pop_cancel);
			pop_report = (TextView) inflate.findViewById(R.id.pop_report);
			pop_delete = (TextView) inflate.findViewById(R.id.pop_delete);
			
			v_1 = inflate.findViewById(R.id.v_1);
			v_2 = inflate.findViewById(R.id.v_2);
			
			
			// Logged in as the author shows delete. A "friend" or "focus" relation shows report, a
			// divider and cancel. A "noRelation" or "fans" relation shows report only. Logged out
			// also shows report only.
			if(GetLoginStateUtils.getLoginState(mActivity).equals("true")){//已登录
				if(blogUserId.equals(currentuserid)){//是自己
					pop_delete.setVisibility(View.VISIBLE);
					
				}else{//不是自己
					if(mBlogs.get(position).relation.equals("friend")){//是朋友
						pop_report.setVisibility(View.VISIBLE);
						v_1.setVisibility(View.VISIBLE);
						pop_cancel.setVisibility(View.VISIBLE);
					}else if(mBlogs.get(position).relation.equals("focus")){//关注
						pop_report.setVisibility(View.VISIBLE);
						v_1.setVisibility(View.VISIBLE);
						pop_cancel.setVisibility(View.VISIBLE);
					}else if(mBlogs.get(position).relation.equals("noRelation")||mBlogs.get(position).relation.equals("fans")){//彼此没关系或者粉丝
						pop_report.setVisibility(View.VISIBLE);
					}
					
				}
			}else{
				pop_report.setVisibility(View.VISIBLE);
			
			}
			
			
			

			// All three buttons are handled by this adapter's onClick.
			pop_cancel.setOnClickListener(this);
			pop_report.setOnClickListener(this);
			pop_delete.setOnClickListener(this);
			

			// window,width,height
			popupWindow = new PopupWindow(inflate,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		}
		// 0x000000 read as ARGB has alpha 0, so the popup background is fully transparent.
		ColorDrawable cd = new ColorDrawable(0x000000);
		popupWindow.setBackgroundDrawable(cd);

		// 背景半透明
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		// Dims the whole activity window to half opacity while the popup shows; the dismiss
		// listener below restores it.
		lp.alpha = (float) 0.5;
		mActivity.getWindow().setAttributes(lp);

		// 窗口以外点击消失
		popupWindow.setOutsideTouchable(true);
		// Focusable together with outside-touchable lets a tap outside the popup close it, which
		// runs the dismiss listener.
		popupWindow.setFocusable(true);
		// 显示位置
		popupWindow
		.showAtLocation((View) v.getParent(), Gravity.CENTER, 0, 0);
		
		// 更新
		popupWindow.update();

		// 关闭时恢复背景透明度
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow()
						.getAttributes();
				// Resets the activity window to full opacity after the popup closes.
				lp.alpha = (float) 1;
				mActivity.getWindow().setAttributes(lp);

			}
		});
	}

	/**
	 * Cancel and report both open the UnderConstruction screen; delete and any other id fall to
	 * the default case and do nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent =  null;
		switch (v.getId()) {
			case R.id.pop_cancel:
				intent = new Intent();
				intent.setClass(mActivity, UnderConstruction.class);
				mActivity.startActivity(intent);
				break;
			case R.id.pop_report:
				intent = new Intent();
				intent.setClass(mActivity, UnderConstruction.class);
				mActivity.startActivity(intent);
				break;
			default:
				break;
		}

	}

	/**
	 * Holds the views found once per inflated row, so rebinding a recycled row needs no further
	 * lookups.
	 */
	public class ViewHolder{
		public TextView tv_username;
		public CircleImageView iv_userIcon;
		public TextView tv_content;
		public TextView tv_signature;
		public ImageView iv_pop;
		public NoScrollGridView myGridView;
		public LinearLayout ll_personal_detail;
		public TextView tv_publishTime;
		public TextView tv_art;
		public TextView tv_hobby;
		public TextView tv_comments;
		public LinearLayout btn_comment;
		public LinearLayout btn_zan;
		public LinearLayout btn_share;
		public ImageView iv_comments;
		public ImageView iv_likes;
		public TextView tv_likes;
		public ImageView im_share;
		public ImageView iv_attention;
		public ImageView one_pic;
		public View v_line;
		public LinearLayout ll_xiangqin;
		
	}

	/**
	 * Keeps a reference to the list view hosting these rows.
	 */
	public void setListView(ArtCircleLoadMoreListView listView) {
		this.listView = listView;
	}
	
	
	/**
	 * A null or "false" login state starts LoginActivity for a result with request code 0 and the
	 * "needCallback" flag; "true" and any other value do nothing.
	 */
	private void loginstate() {
		if(GetLoginStateUtils.getLoginState(mActivity)!=null){
			if(GetLoginStateUtils.getLoginState(mActivity).equals("true")){//已登录
				
			}else if(GetLoginStateUtils.getLoginState(mActivity).equals("false")){//未登录
				Intent intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("needCallback", true);
				mActivity.startActivityForResult(intent, 0);
			}
		}else{
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.putExtra("needCallback", true);
			mActivity.startActivityForResult(intent, 0);
		}
	}



	

}
