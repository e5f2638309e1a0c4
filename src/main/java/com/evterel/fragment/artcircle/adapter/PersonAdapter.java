/*
 * Feeds a list of blog posts into list rows. Each row shows the author's name, avatar, signature,
 * first identity and first hobby, emoji-rendered text, a relative publish time, and either one
 * scaled image or a grid of images. getView reuses inflated rows through a ViewHolder kept as the
 * view tag. It wires per-row handlers that open the photo viewer, a share popup, the comment
 * detail screen or the login screen. The like button posts to the server and, on a like or unlike
 * reply, calls static PersonActivity methods to update the item. Login state and stored
 * credentials are read once in the constructor, and several fields are shared scratch values that
 * each getView call or tap overwrites.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.evterel.fragment.artcircle.activity.ArtCircleDetailActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.activity.PhotoviewActivity;
import com.evterel.fragment.artcircle.bean.ArtCirclePersonBean;
import com.evterel.fragment.artcircle.bean.ArtCircleZanBean;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.artcircle.utils.EmojiParser;
import com.evterel.fragment.artcircle.utils.NoScrollGridView;
import com.evterel.fragment.artcircle.utils.ParseEmojiMsgUtil;
import com.evterel.fragment.artcircle.utils.RelativeDateFormat;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the click listener for the report popup built in initPopuWindow, which is
 * why it implements OnClickListener itself.
 */
public class PersonAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Log tag used both by the single-image log line and by the like request callbacks.
     */
    private static final String TAG = "ArtCirleAdapter";
    /**
     * Intent extra key for the index of the image PhotoviewActivity should open on: 0 for the
     * single-image view, the tapped cell index for the grid.
     */
    public static final String PHOTO_POSITION = "photo_position";
    private List<String> likesList;
    private Activity mActivity = null;
    /**
     * blogId is rewritten on every getView call. zanBlogId is set when a like button is tapped and
     * read by the request that follows. Both therefore hold the last row bound or touched, not a
     * value per row.
     */
    private int blogId,zanBlogId;
    private ArrayList<ArtCirclePersonBean.Data.Blogs> mBlogs;
    private ArtCircleZanBean artCircleZanBean;
    private int likesnum;
    private String islike;
    private String userId, loginstate;
    private String userPhone;
    private String password;
    private String iconUrl;
    private String shareContent;
    /**
     * Values for the shareToWhere extra passed to WXEntryActivity. Each of the two share buttons
     * in the popup sends one of them.
     */
    public static final String SHARE_TO_FRIENDS = "shareTOFriends";
    public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";
    /**
     * Display size in pixels, read once in the constructor. Only width is used, to derive the size
     * limit for a lone image in getView.
     */
    private int width,height;
    /**
     * Grid adapter most recently built in getView. It is replaced each time a row is bound, so it
     * never belongs to a particular row.
     */
    private MyGridView gridView;

    /**
     * 初始化数据
     *
     * @param msgs       文章列表
     */
    public PersonAdapter(ArrayList<ArtCirclePersonBean.Data.Blogs> msgs, Activity mActivity) {
        super();
        // The caller's list is kept by reference, so items added to it show up after
        // notifyDataSetChanged without a new adapter.
        this.mBlogs = msgs;
        this.mActivity = mActivity;
        //获取SharPrefernce中存取的登录状态和用户的ID及用户登录名和登录密码
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        // loginstate is captured only here. The like and comment handlers compare it to "true", so
        // a login finished after this adapter was built is not seen by it.
        loginstate = GetLoginStateUtils.getLoginState(mActivity);
        // 初始化Imageloader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mActivity));
        int n = mBlogs.size();
        // 获取屏幕宽度

        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // These calls give the default display's size in pixels at construction time; a later
        // rotation does not update the values.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return mBlogs == null ? 0 : mBlogs.size();
    }

    @Override
    public Object getItem(int position) {
        return mBlogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Declared final so the click listeners created below can read this row's blog after
        // getView returns.
        final ArtCirclePersonBean.Data.Blogs blog = mBlogs.get(position);
        ViewHolder holder = null;

        // A fresh row is inflated and its child views are looked up once. A recycled row reuses
        // the holder stored in its tag, so the binding code after the if/else must reset every
        // view it touches.
        if (convertView == null) {
            //优化 ListView界面加载速度 [通过标签的复用]
            holder = new ViewHolder();


            convertView = View.inflate(mActivity,R.layout.main_frag_artcircle_one, null);

            // 用户昵称
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            // The listener does nothing, but setting it makes the name view clickable, so a tap on
            // it is consumed here and not passed on as a row click.
            holder.tv_username.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // 用户头像
            holder.iv_userIcon = (CircleImageView) convertView.findViewById(R.id.iv_userIcon);
            // Same as the name view: the avatar becomes clickable and a tap on it does nothing.
            holder.iv_userIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // 文章内容
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            // 用户签名
            holder.tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);
            //用户的身份和爱好
            holder.tv_art = (TextView) convertView.findViewById(R.id.tv_art);
            holder.tv_hobby = (TextView) convertView.findViewById(R.id.tv_hobby);
            holder.v_line = convertView.findViewById(R.id.v_line);

            //得到一张图片的界面
            holder.one_pic = (ImageView) convertView.findViewById(R.id.one_pic);
            //item中显示的图片集合
            holder.myGridView = (NoScrollGridView) convertView.findViewById(R.id.myGridView);
            holder.myGridView.setVerticalSpacing(8);
            holder.myGridView.setHorizontalSpacing(8);

            holder.myGridView.setOnTouchInvalidPositionListener(new NoScrollGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent) {
                    return false;
                }
            });

            // 点击回复 item的所有布局
            holder.ll_personal_detail = (LinearLayout) convertView.findViewById(R.id.ll_personal_detail);

            //评论数
            holder.tv_comments = (TextView) convertView.findViewById(R.id.tv_comments);
            //底部评论layout
            holder.btn_comment = (LinearLayout) convertView.findViewById(R.id.btn_comment);
            //底部点赞layout
            holder.btn_zan = (LinearLayout) convertView.findViewById(R.id.btn_zan);
            //底部点赞的图标
            holder.iv_likes = (ImageView) convertView.findViewById(R.id.iv_likes);
            //底部点赞的数量
            holder.tv_likes = (TextView) convertView.findViewById(R.id.tv_likes);
            //底部分享
            holder.im_share = (ImageView) convertView.findViewById(R.id.im_share);
            holder.iv_attention = (TextView) convertView.findViewById(R.id.iv_attention);
            holder.ll_xiangqin = (LinearLayout) convertView.findViewById(R.id.ll_xiangqin);
            // Storing the holder as the tag is what lets the else branch skip all the findViewById
            // calls when the row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        //获取blogId
        blogId = blog.blogId;
        //获取姓名
        holder.tv_username.setText(mBlogs.get(position).nickName);
        //显示图片的配置
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(mBlogs.get(position).portrait, holder.iv_userIcon, options);

        //获取评论数
        holder.tv_comments.setText(String.valueOf(mBlogs.get(position).comments));
        // 判断签名是否为空
        if (mBlogs.get(position).signature != null) {
            String signs=EmojiParser.getInstance(mActivity).parseEmoji(mBlogs.get(position).signature);
            SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mActivity, signs);
            holder.tv_signature.setText(spannableString);
        } else {
            holder.tv_signature.setText("这家伙很懒，个性签名还没有！");
        }
        //得到用户身份
        List identity = mBlogs.get(position).identity;
        // Only the first identity is shown: the loop sets the same first entry on every pass. The
        // separator line v_line is made visible together with the identity.
        if(identity != null && identity.size() > 0){
            holder.tv_art.setVisibility(View.VISIBLE);
            holder.v_line.setVisibility(View.VISIBLE);
            for (int i = 0; i < identity.size(); i++) {
                holder.tv_art.setText(identity.get(0).toString());
            }
        } else{
            holder.tv_art.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.GONE);
        }
        //得到用户爱好
        List hobby = mBlogs.get(position).hobbies;
        // An empty hobby list also hides v_line. The separator therefore stays visible only when
        // both the identity and hobby lists are non-empty, for example identity ["painter"] with
        // hobbies [] hides it.
        if (hobby != null && hobby.size() > 0){
            holder.tv_hobby.setVisibility(View.VISIBLE);
            for (int i = 0; i < hobby.size(); i++) {
                holder.tv_hobby.setText(hobby.get(0).toString());
            }
        } else{
            holder.tv_hobby.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.GONE);
        }
        // 单独显示文字
        if (mBlogs.get(position).content != null) {
            holder.tv_content.setVisibility(View.VISIBLE);
            String contents = EmojiParser.getInstance(mActivity).parseEmoji(mBlogs.get(position).content);
            SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mActivity, contents);
            holder.tv_content.setText(spannableString);

        } else {
            //文字为空则不显示
            holder.tv_content.setVisibility(View.GONE);
        }
        //获取发布时间
        // 根据发布时间计算出
        Date sendDate = new Date(mBlogs.get(position).publishTime.time);
        holder.iv_attention.setText(RelativeDateFormat.format(sendDate));

        // A grid adapter is built and attached for every row, even when blogPath is null or holds
        // one image. The branch below then decides which of one_pic and the grid is visible.
        gridView = new MyGridView(mActivity, blog.blogPath);

        holder.myGridView.setAdapter(gridView);
            // There are three cases: null paths hide both image views, exactly one path uses
            // one_pic, and anything else uses the grid. A non-null empty list also takes the grid
            // branch.
            if (blog.blogPath!=null) {
                if (blog.blogPath.size() == 1) {
                    //隐藏gridView 单独显示只有一张的imageview
                    holder.one_pic.setVisibility(View.VISIBLE);
                    holder.myGridView.setVisibility(View.GONE);


                    //计算图像宽高并等比缩放并在指定位置显示
                    //获取宽高
                    int w = mBlogs.get(position).samImgSize.get(0).width;
                    int h = mBlogs.get(position).samImgSize.get(0).height;

                    // The limit is two thirds of the screen width. For example, a 1080 px wide
                    // screen gives D = 1080 * 480 / 720 = 720.
                    int D = (width * 480 / 720);//目标宽度
                    // Wide or square image: with D = 720, a 1440x900 image is shown at 720x450
                    // (720 * 900 / 1440). A 500x300 image is smaller than D, so it keeps
                    // WRAP_CONTENT.
                    if (w >= h) {
                        //宽图，判断实际宽度是否超过界定宽度如果超过则代入比例以匹配实际宽高
                        if (w >= D) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.one_pic.getLayoutParams();
                            lp.width = D;
                            lp.height = D * h / w;
                            holder.one_pic.setLayoutParams(lp);
                        } else {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.one_pic.getLayoutParams();
                            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            holder.one_pic.setLayoutParams(lp);
                        }
                    } else {
                        //长图，判断实际高度是否超过界定高度，如果超过则代入比例以匹配实际宽高
                        if (h >= D) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.one_pic.getLayoutParams();
                            lp.width = D * w / h;
                            lp.height = D;
                            holder.one_pic.setLayoutParams(lp);
                        } else {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.one_pic.getLayoutParams();
                            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            holder.one_pic.setLayoutParams(lp);
                        }
                    }
                    // 显示单个图片
                    Log.i(TAG, "iv_W =wiv_wide " + mBlogs.get(position).blogPath.get(0));

                    ImageLoader.getInstance().displayImage(mBlogs.get(position).blogPath.get(0), holder.one_pic, options);

                    // Tapping the lone image opens PhotoviewActivity with every path of this blog
                    // and a start index of 0.
                    holder.one_pic.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The paths are copied into an ArrayList<String> because
                            // putStringArrayListExtra takes that exact type.
                            ArrayList<String> arrayPath = new ArrayList<String>();
                            for (String bp : blog.blogPath) {
                                arrayPath.add(bp);
                            }
                            Intent intent = new Intent();
                            intent.setClass(mActivity, PhotoviewActivity.class);
                            intent.putExtra(PHOTO_POSITION, 0);
                            intent.putStringArrayListExtra("url", arrayPath);
                            mActivity.startActivity(intent);
                        }
                    });


                } else {
                    holder.one_pic.setVisibility(View.GONE);
                    holder.myGridView.setVisibility(View.VISIBLE);
                    // This replaces the adapter attached a few lines above with a fresh one over
                    // the same paths.
                    gridView = new MyGridView(mActivity, blog.blogPath);
                    holder.myGridView.setAdapter(gridView);

                    if (gridView != null) {
                        holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                ArrayList<String> arrayPath = new ArrayList<String>();
                                for (String bp : blog.blogPath) {
                                    arrayPath.add(bp);
                                }

                                Intent intent = new Intent();
                                intent.setClass(mActivity, PhotoviewActivity.class);
                                intent.putExtra(PHOTO_POSITION, position);
                                intent.putStringArrayListExtra("url", arrayPath);
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                }
            } else {
                holder.one_pic.setVisibility(View.GONE);
                holder.myGridView.setVisibility(View.GONE);
            }

        //获取点赞赞数
        likesnum = mBlogs.get(position).likes;
        // Every entry of likesList holds this row's like count, and the list has one entry per
        // blog, so reading it at position gives this row's count. For example, with 3 blogs and
        // row 1 having 7 likes, the list is ["7","7","7"] and the label shows "7".
        likesList = new ArrayList<>();
        for (int i = 0; i < mBlogs.size(); i++) {
            int likes = mBlogs.get(position).likes;
            likesList.add(String.valueOf(likes));
        }
        holder.tv_likes.setText(likesList.get(position));
        //获取按钮状态
        islike = mBlogs.get(position).like;
        if (islike.equals("yes")){
            holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_heart_red);
        } else if(islike.equals("no")) {
            holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_heart_gery);
        }

        holder.im_share.setOnClickListener(new OnClickListener() {
            // The popup is kept in a field of this anonymous listener so the inner button listener
            // can reach it; it is assigned only when the share icon is tapped.
            public SharePopWindow menuWindow;
            @Override
            public void onClick(View view) {
                menuWindow = new SharePopWindow(mActivity, new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The popup is dismissed before the switch, so it closes for every button,
                        // including ids the switch does not handle.
                        menuWindow.dismiss();
                        switch (view.getId()) {
                            // This button sends SHARE_TO_FRIENDS_CIRCLE. The shared link is
                            // WXInfoUrl plus "?blogId=" and the id, and the title is the nickname
                            // followed by a fixed suffix. The content is the blog text, or "" when
                            // it is null. With no network only a toast is shown.
                            case R.id.iv_friend_icon:
                                if (CheckNetConnect.isNetworkAvailable(mActivity)) {
                                    //根据条目位置得到对应的位置的文章id
                                    int sBlogId = mBlogs.get(position).blogId;
                                    String nickName = mBlogs.get(position).nickName;

                                    Intent intent = new Intent();
                                    String str = URLTOServer.WXInfoUrl;
                                    intent.setClass(mActivity, WXEntryActivity.class);
                                    intent.putExtra("contentStr", str + "?blogId=" + sBlogId);
                                    intent.putExtra("shareType", "blogShare");
                                    intent.putExtra("shareToWhere", SHARE_TO_FRIENDS_CIRCLE);
                                    intent.putExtra("nickName", nickName + "发表了动态");
                                    //得到文章内容
                                    if (mBlogs.get(position).content != null) {
                                        shareContent = mBlogs.get(position).content;

                                    } else {
                                        shareContent = "";
                                    }
                                    intent.putExtra("content", shareContent);
                                    if (mBlogs.get(position).blogPath != null) {
                                        // Only the first image is used as the share icon, with
                                        // "bigAbbrImg" in its URL replaced by "samAbbrImg". A null
                                        // path list sends an empty icon URL instead.
                                        iconUrl = mBlogs.get(position).blogPath.get(0).replace("bigAbbrImg", "samAbbrImg");
                                        intent.putExtra("iconUrl", iconUrl);
                                    } else {
                                        intent.putExtra("iconUrl", "");
                                    }
                                    mActivity.startActivity(intent);

                                } else {
                                    Toast.makeText(mActivity, "请检查网络！", Toast.LENGTH_SHORT).show();
                                }

                                break;

                            // This button builds the same intent as the one above but sends
                            // SHARE_TO_FRIENDS as the destination.
                            case R.id.iv_friends_icon:
                                if (CheckNetConnect.isNetworkAvailable(mActivity)) {
                                    //根据条目位置得到对应的位置的文章id
                                    int sBlogId = mBlogs.get(position).blogId;
                                    String nickName = mBlogs.get(position).nickName;

                                    Intent intent = new Intent();

                                    String str = URLTOServer.WXInfoUrl;
                                    intent.setClass(mActivity, WXEntryActivity.class);
                                    intent.putExtra("contentStr", str + "?blogId=" + sBlogId);
                                    intent.putExtra("shareType", "blogShare");
                                    intent.putExtra("shareToWhere", SHARE_TO_FRIENDS);
                                    intent.putExtra("nickName", nickName + "发表了动态");
                                    //得到文章内容

                                    if (mBlogs.get(position).content != null) {
                                        shareContent = mBlogs.get(position).content;

                                    } else {
                                        shareContent = "";
                                    }
                                    intent.putExtra("content", shareContent);
                                    if (mBlogs.get(position).blogPath != null) {
                                        iconUrl = mBlogs.get(position).blogPath.get(0).replace("bigAbbrImg", "samAbbrImg");
                                        intent.putExtra("iconUrl", iconUrl);
                                    } else {
                                        intent.putExtra("iconUrl", "");
                                    }
                                    mActivity.startActivity(intent);

                                } else {
                                    Toast.makeText(mActivity, "请检查网络！", Toast.LENGTH_SHORT).show();
                                }
                            // The case above has no break, so it runs into default, which only
                            // breaks.
                            default:
                                break;
                        }
                    }
                });
                //显示窗口
                menuWindow.showAtLocation((View) mActivity.findViewById(R.id.ll_personal_homepage),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        //赞按钮点击事件
        holder.btn_zan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                  // The blog id is read at tap time from the row's position and stored in the
                  // shared field that getZanDataFromServer sends.
                  zanBlogId = mBlogs.get(position).blogId;

                // If the state captured at construction is not "true", the user is sent to
                // LoginActivity with a toast and no request is made.
                if (loginstate.equals("true")) {
                    getZanDataFromServer();
                } else {
                    Intent intent = new Intent(mActivity,LoginActivity.class);
                    mActivity.startActivity(intent);
                Toast.makeText(mActivity,"请先登录！",Toast.LENGTH_SHORT).show();}
            }

            private void getZanDataFromServer() {

                // POSTs only the blogId. The reply tells whether the tap liked or unliked the
                // post, so the same button toggles.
                OkHttpUtils
                        .post()
                        .url(URLTOServer.userlike)
                        .addParams("blogId", String.valueOf(zanBlogId))
                        .build()
                        .execute(new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e) {
                                Log.d(TAG, "onError: "+e.getMessage());
                                Toast.makeText(mActivity,"点赞失败",Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onResponse(final String response) {
                                Log.d(TAG, "onResponse: "+response);
                                if(response == null){
                                    Toast.makeText(mActivity,"服务器返回为空",Toast.LENGTH_SHORT).show();
                                } else {

                                    // The state string decides the outcome. "success" does
                                    // nothing. "fail" and "error" show the same failure toast.
                                    // "noLogin" calls reLogin, which only signs in again and does
                                    // not repeat the like. "sucLike" and "sucLikeCancle" toast and
                                    // hand the static PersonActivity methods an index one greater
                                    // than this adapter position.
                                    Gson gson = new Gson();
                                    // 返回数据
                                    artCircleZanBean = gson.fromJson(response, ArtCircleZanBean.class);
                                    //判断参数  state {success, fail, error, illegal, noLogin, sucLike, sucLikeCancle}
                                    String state = artCircleZanBean.state;
                                    if (state.equals("success")) {

                                    } else if (state.equals("fail")) {
                                        Toast.makeText(mActivity,"点赞失败",Toast.LENGTH_SHORT).show();

                                    } else if (state.equals("error")) {
                                        Toast.makeText(mActivity,"点赞失败",Toast.LENGTH_SHORT).show();

                                    } else if (state.equals("illegal")) {
                                        Toast.makeText(mActivity,"参数非法",Toast.LENGTH_SHORT).show();

                                    } else if (state.equals("noLogin")) {
                                        reLogin();
                                    } else if (state.equals("sucLike")) {
                                        Toast.makeText(mActivity,"点赞成功",Toast.LENGTH_SHORT).show();
                                        //更新界面
                                        PersonActivity.onUpDataItemZan(position+1);
                                    } else if (state.equals("sucLikeCancle")) {
                                        Toast.makeText(mActivity,"取消点赞",Toast.LENGTH_SHORT).show();
                                        //更新界面
                                        PersonActivity.onUpDataItemCancelZan(position+1);
                                    }
                                }
                            }
                        });

            }
        });

        //评论按钮点击事件
        holder.btn_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When logged in, opens ArtCircleDetailActivity with enterType "special" and this
                // row's blog id. Otherwise it opens the login screen with a toast.
                if (loginstate.equals("true")){
                    //根据条目位置得到对应的位置的文章id
                    int blogId = mBlogs.get(position).blogId;

                    //页面跳转
                    Intent intentDetail = new Intent(mActivity, ArtCircleDetailActivity.class);
                    intentDetail.putExtra("enterType","special");
                    intentDetail.putExtra("blogId", blogId);
                    mActivity.startActivity(intentDetail);
                } else {
                    Intent intent = new Intent(mActivity,LoginActivity.class);
                    mActivity.startActivity(intent);
                Toast.makeText(mActivity,"请先登录！",Toast.LENGTH_SHORT).show();}
            }
        });
        return convertView;

    }
    /**
     * Only pop_report acts, by opening UnderConstruction. Taps on pop_cancel and pop_delete fall
     * to default and do nothing, and the popup is not dismissed here.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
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
     * The popup and its views are created on the first initPopuWindow call and reused by later
     * calls.
     */
    private PopupWindow popupWindow;
    private TextView pop_cancel, pop_report, pop_delete;
    private View inflate;
    /**
     * Builds the popup once and then, on every call, shows it centred over the parent of the given
     * view while dimming the Activity window to half alpha. The dismiss listener restores full
     * alpha. The view passed in must have a parent, since that parent is the anchor.
     */
    private void initPopuWindow(View view) {

        if(popupWindow==null) {
            inflate = LayoutInflater.from(mActivity).inflate(R.layout.art_popupwindow,
                    null);
            pop_cancel = (TextView) inflate.findViewById(R.id.pop_cancel);
            pop_report = (TextView) inflate.findViewById(R.id.pop_report);
            pop_delete = (TextView) inflate.findViewById(R.id.pop_delete);

            pop_cancel.setOnClickListener(this);
            pop_report.setOnClickListener(this);
            pop_delete.setOnClickListener(this);

            popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The literal has a leading zero, so it is octal; its value is 0, which is a fully
        // transparent colour.
        ColorDrawable cd = new ColorDrawable(0000000000);
        popupWindow.setBackgroundDrawable(cd);

        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
         lp.alpha  =  0.5f;
         mActivity.getWindow().setAttributes(lp);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation((View)view.getParent(), Gravity.CENTER, 0, 0);
        popupWindow.update();

        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });

    }
    /**
     * Signs in again with the phone and password saved in the "data" preferences. A "success"
     * state does nothing more, and any other state shows a login toast. Network errors are
     * ignored. A reply that is not JSON or lacks "state" throws JSONException, which is only
     * printed.
     */
    protected void reLogin() {
        //获取SharPrefernce中存取的用户登录名和登录密码
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password)).
                build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("success")) {
                    } else {
                        Toast.makeText(mActivity,"请先登录！",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Opens LoginActivity for a result, with request code 0 and needCallback set, when the stored
     * state is null or "false". "true" or any other value does nothing.
     */
    private void loginstate() {
        // 判断登录跳转
        if (GetLoginStateUtils.getLoginState(mActivity) != null) {
            if (GetLoginStateUtils.getLoginState(mActivity).equals("true")) {

            } else if (GetLoginStateUtils.getLoginState(mActivity).equals("false")) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("needCallback", true);
                mActivity.startActivityForResult(intent, 0);
            }
        } else {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            intent.putExtra("needCallback", true);
            mActivity.startActivityForResult(intent, 0);
        }
    }

    /**
     * 列表项控件缓存
     */
    public static class ViewHolder {
        public TextView tv_username;
        public CircleImageView iv_userIcon;
        public ImageView iv_comments;// 评论图片数据
        public TextView tv_comments;// 评论数
        public TextView tv_content;
        public TextView tv_art;
        public TextView tv_hobby;
        public TextView tv_signature;
        public NoScrollGridView myGridView;
        public ImageView one_pic;
        public TextView iv_attention;
        public LinearLayout ll_personal_detail;
        public LinearLayout ll_xiangqin;
        public TextView tv_likes;// 点赞数据
        public ImageView iv_likes;// 点赞图片数据
        public LinearLayout btn_zan;
        public LinearLayout btn_comment;
        public ImageView im_share;
        public View v_line;
    }

}
