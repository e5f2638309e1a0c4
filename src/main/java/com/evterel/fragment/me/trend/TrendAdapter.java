/*
 * Binds a list of blog posts, each an ArtCirclePersonBean.Data.Blogs, to inflated row views, and
 * wires each row's buttons to screens or server calls. getView recycles rows through a ViewHolder
 * kept in the view tag. It fills text, avatar, emoji content and relative time, then picks one
 * sized image, an image grid, or neither, and attaches listeners for photo viewing, sharing,
 * liking and commenting. Several adapter fields, such as blogId, zanBlogId, iconUrl and
 * shareContent, are shared by every row and rewritten on each bind or click, so they only hold the
 * last row handled. A like whose server state is noLogin triggers reLogin, which signs in again
 * with the phone and password kept in SharedPreferences.
 */
package com.evterel.fragment.me.trend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evterel.activity.LoginActivity;
import com.evterel.activity.UnderConstruction;
import com.evterel.fragment.artcircle.activity.ArtCircleDetailActivity;
import com.evterel.fragment.artcircle.activity.PhotoviewActivity;
import com.evterel.fragment.artcircle.adapter.MyGridView;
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
 * Serves as the list adapter and also as the click listener for the report popup that
 * initPopuWindow inflates.
 */
public class TrendAdapter extends BaseAdapter implements View.OnClickListener{
    private Activity mActivity = null;
    /**
     * Backing list, owned by the caller; the adapter only reads it, so changes made elsewhere show
     * after the caller refreshes the list.
     */
    private ArrayList<ArtCirclePersonBean.Data.Blogs> mBlogs ;
    private MyGridView gridView;
    private int height;
    private int width;
    private PopupWindow popupWindow;
    private View inflate;
    private TextView pop_cancel;
    private TextView pop_report;
    private TextView pop_delete;
    /**
     * Rewritten with the current row's id on every getView call, so after a scroll it holds
     * whichever row was bound last.
     */
    private int blogId;
    private int likesnum;
    private String islike;
    private List<String>likesList;
    /**
     * Set from the tapped row right before the like request is built, so the request body carries
     * that row's id.
     */
    private int zanBlogId;
    private ArtCircleZanBean artCircleZanBean;
    private static final String TAG = "ArtCirleAdapter";
    private String userId;
    /**
     * Intent extra key for the index of the image PhotoviewActivity opens first.
     */
    public static final String PHOTO_POSITION = "photo_position";
    private String iconUrl;
    private String shareContent;
    /**
     * Values for the shareToWhere extra, telling WXEntryActivity which share target was picked in
     * the share popup.
     */
    public static final String SHARE_TO_FRIENDS = "shareTOFriends";
    public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";


    public TrendAdapter(ArrayList<ArtCirclePersonBean.Data.Blogs> blogs, Activity activity) {
        this.mBlogs = blogs;
        this.mActivity = activity;
        // Sets up the global ImageLoader singleton with its default configuration; displayImage in
        // getView relies on this having run.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mActivity));
        // Reads the screen size once; width later caps the size of single images, so a rotation
        // after construction leaves the old value in place.
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

    }

    @Override
    public int getCount() {
        // Returns 0 for a null list, so the list shows no rows instead of failing.
        return mBlogs == null ? 0 : mBlogs.size();
    }

    @Override
    public Object getItem(int i) {
        // Hands back the raw blog bean at that index; an index past the end throws from the list.
        return mBlogs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are simply positions, so an id does not follow a blog when the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        final ArtCirclePersonBean.Data.Blogs blog = mBlogs.get(position);
        // Only a new row is inflated and looked up; a recycled row gets its cached views back from
        // the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mActivity, R.layout.main_frag_artcircle_one, null);
            holder.tv_username = (TextView) view.findViewById(R.id.tv_username);//姓名
            holder.iv_userIcon = (CircleImageView) view.findViewById(R.id.iv_userIcon);//头像
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);//内容
            holder.tv_signature = (TextView) view.findViewById(R.id.tv_signature);//签名
            holder.tv_art = (TextView) view.findViewById(R.id.tv_art);//3大
            holder.tv_hobby = (TextView) view.findViewById(R.id.tv_hobby);//3大
            holder.v_line = view.findViewById(R.id.v_line);
            holder.one_pic = (ImageView) view.findViewById(R.id.one_pic);//一张图片
            holder.myGridView = (NoScrollGridView) view.findViewById(R.id.myGridView);//网格
            holder.myGridView.setVerticalSpacing(8);
            holder.myGridView.setHorizontalSpacing(8);
            // The grid's invalid-position touch listener returns false for every touch.
            holder.myGridView.setOnTouchInvalidPositionListener(new NoScrollGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent) {
                    return false;
                }

            });
            holder.ll_personal_detail = (LinearLayout) view.findViewById(R.id.ll_personal_detail);//详情
            holder.tv_comments = (TextView) view.findViewById(R.id.tv_comments);//评论数量
            holder.btn_comment = (LinearLayout) view.findViewById(R.id.btn_comment);
            holder.btn_zan = (LinearLayout) view.findViewById(R.id.btn_zan);//点赞
            holder.iv_likes = (ImageView) view.findViewById(R.id.iv_likes);//点赞图片
            holder.tv_likes = (TextView) view.findViewById(R.id.tv_likes);//赞数量

            holder.im_share = (ImageView) view.findViewById(R.id.im_share);
            holder.iv_attention = (TextView) view.findViewById(R.id.iv_attention);
            holder.ll_xiangqin = (LinearLayout) view.findViewById(R.id.ll_xiangqin);

            // Storing the holder in the tag is what lets the else branch skip findViewById on
            // reuse.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Shared field, overwritten per bind.
        blogId = blog.blogId;//当前博文的id
        holder.tv_username.setText(mBlogs.get(position).nickName);
        // Caches avatars and post images in memory and on disk; RGB_565 takes 2 bytes per pixel
        // against 4 for ARGB_8888, halving bitmap memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(mBlogs.get(position).portrait, holder.iv_userIcon, options);
        holder.tv_comments.setText(String.valueOf(mBlogs.get(position).comments));//评论数量
        // A null signature shows a fixed placeholder line instead; setting text on both paths
        // keeps a recycled row from showing the previous user's signature.
        if (mBlogs.get(position).signature != null) {
            holder.tv_signature.setText(mBlogs.get(position).signature);
        }else {
            holder.tv_signature.setText("这家伙很懒，个性签名还没有！");
        }

        // Only the first identity entry is shown; an empty or null list hides both the label and
        // the divider line.
        List identity=mBlogs.get(position).identity;
        if (identity != null && identity.size() > 0) {
            holder.tv_art.setVisibility(View.VISIBLE);
            holder.v_line.setVisibility(View.VISIBLE);
            for (int i =0 ;i<identity.size();i++) {
                holder.tv_art.setText(identity.get(0).toString());
            }
        } else if(identity == null || identity.size()==0){
            holder.tv_art.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.GONE);
        }

        // Same rule for hobbies, showing only the first entry; a missing hobby list also hides the
        // shared divider, even when an identity is shown.
        List hobby=mBlogs.get(position).hobbies;
        if (hobby != null && hobby.size() > 0) {
            holder.tv_hobby.setVisibility(View.VISIBLE);
            for (int i =0 ;i<hobby.size();i++) {
                holder.tv_hobby.setText(hobby.get(0).toString());
            }
        } else if(hobby == null || hobby.size()==0){
            holder.tv_hobby.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.GONE);
        }

        // Null content hides the text view; otherwise the text goes through EmojiParser and then
        // ParseEmojiMsgUtil, which turns the parsed string into a SpannableString for display.
        if (mBlogs.get(position).content != null) {
            holder.tv_content.setVisibility(View.VISIBLE);
            String unicode = EmojiParser.getInstance(mActivity).parseEmoji(mBlogs.get(position).content);
            SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mActivity, unicode);
            holder.tv_content.setText(spannableString);

        }
        else{
            holder.tv_content.setVisibility(View.GONE);
        }


        //时间转化
        Date sendDate = new Date(mBlogs.get(position).publishTime.time);
        // publishTime.time goes into Date(long), so it is read as epoch milliseconds, and
        // RelativeDateFormat renders it in the iv_attention view.
        holder.iv_attention.setText(RelativeDateFormat.format(sendDate));

        // Each branch below sets the visibility of both one_pic and the grid, so a recycled row
        // never keeps the previous post's image layout.
        if (blog.blogPath != null) {
            // Exactly one path uses the single image with explicit sizing; two or more paths, and
            // also an empty list, fall to the grid branch.
            if (blog.blogPath.size() == 1) {
                holder.one_pic.setVisibility(View.VISIBLE);
                holder.myGridView.setVisibility(View.GONE);

                int w = mBlogs.get(position).samImgSize.get(0).width;
                int h = mBlogs.get(position).samImgSize.get(0).height;

                // Cap is two-thirds of the screen width, multiplied before dividing to keep
                // integer precision; for example width 1080 gives 1080*480/720 = 720.
                int size = width * 480 / 720;
                // Landscape or square: when wider than the cap, width is pinned to the cap and
                // height scaled by h/w; for example a 1600x1200 image with cap 720 becomes 720
                // wide and 720*1200/1600 = 540 high.
                if (w >= h) {//横向图片
                    if (w >= size) {//指定w
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.one_pic.getLayoutParams();
                        lp.width = size;
                        lp.height = size * h / w;
                        holder.one_pic.setLayoutParams(lp);
                    } else {//不动
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.one_pic.getLayoutParams();
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.one_pic.setLayoutParams(lp);
                    }
                } else {//纵向图片
                    // Portrait: the height is pinned to the cap and the width scaled by w/h; for
                    // example 900x1800 with cap 720 becomes 720*900/1800 = 360 wide and 720 high.
                    if (h >= size) {//指定高
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.one_pic.getLayoutParams();
                        lp.width = size * w / h;
                        lp.height = size;
                        holder.one_pic.setLayoutParams(lp);
                    } else {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.one_pic.getLayoutParams();
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.one_pic.setLayoutParams(lp);
                    }
                }
                Log.i(TAG, "iv_W =wiv_wide "+ mBlogs.get(position).blogPath.get(0));
                ImageLoader.getInstance().displayImage(mBlogs.get(position).blogPath.get(0), holder.one_pic, options);
                // Tapping the single image opens PhotoviewActivity at index 0 with all of this
                // post's paths.
                holder.one_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Paths are copied into an ArrayList because putStringArrayListExtra takes
                        // that type.
                        ArrayList<String> arrayPath =  new ArrayList<String>();
                        for (String bp : blog.blogPath) {
                            arrayPath.add(bp);
                        }
                        Intent intent = new Intent();
                        intent.setClass(mActivity, PhotoviewActivity.class);
                        intent.putExtra(PHOTO_POSITION,0);
                        intent.putStringArrayListExtra("url",arrayPath);
                        mActivity.startActivity(intent);
                    }
                });
            } else {
                // A new MyGridView adapter is built on each bind, so a recycled grid shows only
                // this post's paths; the gridView field keeps the latest one.
                holder.one_pic.setVisibility(View.GONE);
                holder.myGridView.setVisibility(View.VISIBLE);
                gridView = new MyGridView(mActivity, blog.blogPath);
                holder.myGridView.setAdapter(gridView);
                if (gridView != null) {
                    holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ArrayList<String> arrayPath = new ArrayList<>();
                            for (String bp : blog.blogPath) {
                                arrayPath.add(bp);
                            }
                            Intent intent = new Intent();
                            intent.setClass(mActivity, PhotoviewActivity.class);
                            intent.putExtra(PHOTO_POSITION,position);
                            intent.putStringArrayListExtra("url",arrayPath);
                            mActivity.startActivity(intent);
                        }
                    });
                }
            }
        }else{
            // No image paths hides both image views.
            holder.one_pic.setVisibility(View.GONE);
            holder.myGridView.setVisibility(View.GONE);
        }

        // likesList gets one entry per blog in the list, each holding this row's own like count,
        // so indexing it by position stays in range and shows this row's count.
        likesnum=mBlogs.get(position).likes;
        likesList = new ArrayList<>();
        for (int i =0 ;i <mBlogs.size();i++) {
            int likes = mBlogs.get(position).likes;
            likesList.add(String.valueOf(likes));

        }
        holder.tv_likes.setText(likesList.get(position));

        // "yes" shows the red heart and "no" the grey one; any other value leaves the background
        // as it was.
        islike = mBlogs.get(position).like;//判断点赞
        if (islike.equals("yes")) {
            holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_heart_red);
        } else if (islike.equals("no")) {
            holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_heart_gery);
        }

        //分享
        holder.im_share.setOnClickListener(new View.OnClickListener(){
            // Kept as a field of the listener so the inner click handler can dismiss the same
            // window it belongs to, which a local variable assigned after the handler is built
            // would not allow.
            public SharePopWindow menuWindow;

            @Override
            public void onClick(View view) {
                // 实例化SharePopWindow
                menuWindow = new SharePopWindow(mActivity, new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        // The popup is closed first, whatever share icon was tapped.
                        menuWindow.dismiss();
                        switch (view.getId()) {
                            case R.id.iv_friends_icon:
                                // Sharing needs both a network connection and a login state of
                                // exactly "true"; otherwise a toast says which one is missing and
                                // nothing starts.
                                if (CheckNetConnect.isNetworkAvailable(mActivity)) {
                                if (GetLoginStateUtils.getLoginState(mActivity).equals("true")) {

                                    //分享给朋友
                                    int sBlogId = mBlogs.get(position).blogId;
                                    String nickName = mBlogs.get(position).nickName;
                                    Intent intent = new Intent();
                                    // The shared link is WXInfoUrl with the blog id as a query
                                    // parameter; for example blogId 42 gives WXInfoUrl +
                                    // "?blogId=42".
                                    String wxInfoUrl = URLTOServer.WXInfoUrl;
                                    intent.setClass(mActivity,com.example.tyjcustom.wxapi.WXEntryActivity.class);
                                    intent.putExtra("contentStr",wxInfoUrl + "?blogId=" + sBlogId);
                                    intent.putExtra("shareType","blogShare");
                                    intent.putExtra("shareToWhere",SHARE_TO_FRIENDS);
                                    intent.putExtra("nickName",nickName+"发表了动态");
                                    // A null content becomes an empty string so the content extra
                                    // always carries text.
                                    if (mBlogs.get(position).content != null) {
                                        shareContent = mBlogs.get(position).content;
                                    }else{
                                        shareContent = "";
                                    }
                                    intent.putExtra("content",shareContent);

                                    if (mBlogs.get(position).blogPath != null) {
                                        // The share icon comes from the first image path with
                                        // "bigAbbrImg" replaced by "samAbbrImg"; a null path list
                                        // sends an empty iconUrl.
                                        iconUrl = mBlogs.get(position).blogPath.get(0).replace("bigAbbrImg","samAbbrImg");
                                        intent.putExtra("iconUrl",iconUrl);

                                    }else{
                                        intent.putExtra("iconUrl","");
                                    }
                                    mActivity.startActivity(intent);

                                }else{
                                    Toast.makeText(mActivity,"未登录！",Toast.LENGTH_SHORT).show();
                                }
                                }else {
                                    Toast.makeText(mActivity,"请检查网络！",Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // Same flow as the case above, except that shareToWhere is
                            // SHARE_TO_FRIENDS_CIRCLE.
                            case R.id.iv_friend_icon:
                                if (CheckNetConnect.isNetworkAvailable(mActivity)) {
                                    if (GetLoginStateUtils.getLoginState(mActivity).equals("true")) {
                                        //分享到朋友圈
                                        int sBlogId = mBlogs.get(position).blogId;
                                        String nickName = mBlogs.get(position).nickName;
                                        Intent intent = new Intent();
                                        String wxInfoUrl = URLTOServer.WXInfoUrl;
                                        intent.setClass(mActivity,com.example.tyjcustom.wxapi.WXEntryActivity.class);
                                        intent.putExtra("contentStr",wxInfoUrl + "?blogId=" + sBlogId);
                                        intent.putExtra("shareType","blogShare");
                                        intent.putExtra("shareToWhere",SHARE_TO_FRIENDS_CIRCLE);
                                        intent.putExtra("nickName",nickName+"发表了动态");
                                        if (mBlogs.get(position).content != null) {
                                            shareContent = mBlogs.get(position).content;
                                        }else{
                                            shareContent = "";
                                        }
                                        intent.putExtra("content",shareContent);

                                        if (mBlogs.get(position).blogPath != null) {
                                            iconUrl = mBlogs.get(position).blogPath.get(0).replace("bigAbbrImg","samAbbrImg");
                                            intent.putExtra("iconUrl",iconUrl);

                                        }else{
                                            intent.putExtra("iconUrl","");
                                        }
                                        mActivity.startActivity(intent);

                                    }else{
                                        Toast.makeText(mActivity,"未登录！",Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(mActivity,"请检查网络！",Toast.LENGTH_SHORT).show();
                                }

                                break;
                            default:
                                break;
                        }

                    }
                });
                // The popup is anchored to ll_trend looked up in the host activity, so that
                // activity's layout must contain that id.
                menuWindow.showAtLocation((View) mActivity.findViewById(R.id.ll_trend),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }

        });

        //点赞
        holder.btn_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied into the shared field before the request, which reads it while building
                // its parameters.
                zanBlogId = mBlogs.get(position).blogId;//每个博客id
                // Only a login state of exactly "true" sends the request; anything else shows a
                // not-logged-in toast.
                if (GetLoginStateUtils.getLoginState(mActivity).equals("true")) {
                    getZanDataFromServer();
                }else{
                    Toast.makeText(mActivity,"未登录！",Toast.LENGTH_SHORT).show();
                }
            }

            // Posts blogId to the userlike endpoint; the server both likes and cancels a like, and
            // its reply state says which one happened.
            private void getZanDataFromServer() {
                OkHttpUtils.post().url(URLTOServer.userlike).addParams("blogId",String.valueOf(zanBlogId)).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Network failures are only logged; the row is left unchanged.
                        Log.d("ArtCirleAdapter",  "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String s) {
                        Log.d("ArtCirleAdapter",  "onResponse: " + s);

                        // A null body shows a toast; otherwise the JSON is parsed with Gson into
                        // ArtCircleZanBean and its state picks the outcome.
                        if(s == null){
                            Toast.makeText(mActivity,  "服务器返回为空", Toast.LENGTH_SHORT).show();
                        }else{
                            Gson gson = new Gson();
                            // The parsed bean is kept in a shared field, so it holds the most
                            // recent reply from any row.
                            artCircleZanBean = gson.fromJson(s, ArtCircleZanBean.class);

                            String state = artCircleZanBean.state;
                            if(state.equals("success")){
                            }else if(state.equals("fail")){
                                Toast.makeText(mActivity,  "点赞失败", Toast.LENGTH_SHORT).show();
                            }else if(state.equals("error")){
                                Toast.makeText(mActivity,  "点赞失败", Toast.LENGTH_SHORT).show();
                            }else if(state.equals("illegal")){
                                Toast.makeText(mActivity,  "参数非法", Toast.LENGTH_SHORT).show();
                            }else if(state.equals("noLogin")){//未登录
                                // A noLogin reply starts the stored-credential re-login; the like
                                // is not sent again afterwards.
                                reLogin();
                            }else if(state.equals("sucLike")){//点赞成功
                                Toast.makeText(mActivity,  "点赞成功", Toast.LENGTH_SHORT).show();
                                // Passes this row's position to TrendActivity's static methods,
                                // one for a like and one for a cancelled like.
                                TrendActivity.onUpDataItemZan(position);
                            }else if(state.equals("sucLikeCancle")){//点赞取消
                                Toast.makeText(mActivity,  "取消点赞", Toast.LENGTH_SHORT).show();
                                TrendActivity.onUpDataItemCancelZan(position);
                            }

                        }
                    }
                });

            }
        });

        //评论
        holder.btn_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs a login state of "true", then opens ArtCircleDetailActivity for this blog
                // with enterType "special".
                if (GetLoginStateUtils.getLoginState(mActivity).equals("true")) {
                    int commentBlogId = mBlogs.get(position).blogId;
                    Intent intentDetail = new Intent(mActivity, ArtCircleDetailActivity.class);
                    intentDetail.putExtra("enterType", "special");
                    intentDetail.putExtra("blogId",commentBlogId);
                    mActivity.startActivity(intentDetail);
                }else{
                    Toast.makeText(mActivity,"未登录！",Toast.LENGTH_SHORT).show();

                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the report popup; only pop_report does anything, opening
        // UnderConstruction, and the other two ids fall through the switch.
        Intent intent4;
        switch(v.getId()){
            case R.id.pop_report:
                intent4 = new Intent();
                intent4.setClass(mActivity, UnderConstruction.class);
                mActivity.startActivity(intent4);
                break;
        }
    }
    /**
     * Inflates the popup once and reuses it after that; each call then dims the activity window to
     * half alpha, shows the popup centered over the parent of the given view, and restores full
     * alpha when it closes.
     */
    private void initPopuWindow(View view) {
        if(popupWindow == null){
            inflate = LayoutInflater.from(mActivity).inflate(R.layout.art_popupwindow, null);
            pop_cancel = (TextView) inflate.findViewById(R.id.pop_cancel);
            pop_report = (TextView) inflate.findViewById(R.id.pop_report);
            pop_delete = (TextView) inflate.findViewById(R.id.pop_delete);
            pop_cancel.setOnClickListener(this);
            pop_report.setOnClickListener(this);
            pop_delete.setOnClickListener(this);

            popupWindow = new PopupWindow(inflate,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // 0x000000 has a zero alpha channel, so the popup background is fully transparent.
        ColorDrawable cd = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(cd);
        Activity act = mActivity;
        Window win = act.getWindow();
        final WindowManager.LayoutParams lp = win.getAttributes();
        // Dimming applies to the whole activity window while the popup is up; the dismiss listener
        // below undoes it.
        lp.alpha = 0.5f;
        win.setAttributes(lp);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The view must already have a parent, because the popup is anchored to view.getParent().
        popupWindow.showAtLocation((View)view.getParent(), Gravity.CENTER, 0, 0);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Activity act = mActivity;
                Window win = act.getWindow();
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.alpha = 1f;
                win.setAttributes(lp);
            }
        });
    }



    /**
     * Signs in again with the phone and password saved in the "data" preferences; a success reply
     * changes nothing here, any other state shows a login-failed toast.
     */
    protected void reLogin() {
        SharedPreferences sharedata = mActivity.getSharedPreferences("data",Context.MODE_PRIVATE);
        // If a value is missing, String.valueOf turns the null into the text "null", which is what
        // gets posted.
        String userPhone = sharedata.getString("userPhone", null);//默认值传入为null
        String password = sharedata.getString("password", null);//默认值传入为null
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String s) {
                // A body that is not JSON, or has no state key, ends in the catch and only prints
                // the stack trace.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String state = jsonObject.getString("state");
                    if(state.equals("success")){
                    }else{
                        Toast.makeText(mActivity, "登录失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the user to LoginActivity, with needCallback true and request code 0, when the login
     * state is null or "false"; "true" and any other value do nothing.
     */
    private void loginstate() {
        if (GetLoginStateUtils.getLoginState(mActivity)!=null){
            if (GetLoginStateUtils.getLoginState(mActivity).equals("true")){

            }
            else if (GetLoginStateUtils.getLoginState(mActivity).equals("false")){
                Intent loginIntent = new Intent(mActivity,LoginActivity.class);
                loginIntent.putExtra("needCallback", true);
                mActivity.startActivityForResult(loginIntent, 0);
            }
        }else {
            Intent loginIntent = new Intent(mActivity,LoginActivity.class);
            loginIntent.putExtra("needCallback", true);
            mActivity.startActivityForResult(loginIntent, 0);
        }

    }
    /**
     * Holds the row's child views found once at inflate time, so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView tv_comments;
        public ImageView iv_comments;
        public LinearLayout btn_comment;
        public ImageView iv_likes;
        public LinearLayout btn_zan;
        public TextView tv_likes;
        public TextView tv_username;
        public TextView tv_signature;
        public TextView tv_art;
        public TextView tv_hobby;
        public View v_line;
        public ImageView one_pic;//中间的图片
        public TextView tv_content;
        public LinearLayout ll_personal_detail;
        public NoScrollGridView myGridView;
        public CircleImageView iv_userIcon;
        public ImageView im_share;
        public TextView iv_attention;
        public LinearLayout ll_xiangqin;
    }
}
