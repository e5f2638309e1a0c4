/*
 * Renders notification rows, each with a sender avatar and name, a relative time, and a right-hand
 * preview of the target post. getView picks the left side by the row's action: "1" and "2" show
 * the brief comment text with emoji, and "3" shows a star instead. The preview shows the post's
 * first image as a small thumbnail when imgPath exists, otherwise the emoji-parsed post text.
 * Tapping the avatar opens PersonActivity, passing the sender's id only for targetType 1 or 6.
 */
package com.evterel.fragment.artcircle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.bean.ArtCircleInformationBean;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.artcircle.utils.EmojiParser;
import com.evterel.fragment.artcircle.utils.ParseEmojiMsgUtil;
import com.evterel.fragment.artcircle.utils.RelativeDateFormat;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rows are read straight from the given list on each bind; the adapter keeps no copy.
 */
public class ArtInformationAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<ArtCircleInformationBean.Data.Informs> mInforms;

    /**
     * 当前通知的类型
     */
    private String action;

    private int commentId;

    public ArtInformationAdapter(Activity activity,
                            List<ArtCircleInformationBean.Data.Informs> informs) {

        mActivity = activity;
        mInforms = informs;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so no item or view is requested.
        return mInforms==null? 0 : mInforms.size();
    }

    @Override
    public Object getItem(int position) {
        return mInforms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A view is inflated only when none is recycled; otherwise the cached holder is reused and
        // the views keep the previous row's state until reset below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.art_information_detail, null);
            holder.iv_icon = (CircleImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_pinglun = (TextView) convertView.findViewById(R.id.tv_pinglun);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_star = (ImageView) convertView.findViewById(R.id.iv_star);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.iv_blog = (ImageView) convertView.findViewById(R.id.iv_blog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置头像
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.mipmap.icon_uesr_big)
                .showImageForEmptyUri(R.mipmap.icon_uesr_big)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        //根据action设置不同的数据
        action = mInforms.get(position).action;
        // Only actions "1", "2" and "3" touch the avatar, name, star and comment views. For any
        // other action these views keep what a recycled row last showed.
        if (action.equals("1")||action.equals("2")) {
            ImageLoader.getInstance().displayImage(mInforms.get(position).portrait, holder.iv_icon, options);
            holder.iv_star.setVisibility(View.GONE);
            holder.tv_name.setText(mInforms.get(position).nickName);   //设置用户名
            holder.tv_pinglun.setVisibility(View.VISIBLE);

            String result = mInforms.get(position).brifContent;
            // Empty or null brief content clears the text, so a recycled row does not show an
            // older comment.
            if (!TextUtils.isEmpty(result)) {
                //解析表情
                String content = EmojiParser.getInstance(mActivity).parseEmoji(result);
                SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString
                        (mActivity, content);
                holder.tv_pinglun.setText(spannableString);
            }else {
                holder.tv_pinglun.setText("");
            }
        } else if (action.equals("3")) {
            ImageLoader.getInstance().displayImage(mInforms.get(position).portrait, holder.iv_icon, options);
            holder.tv_name.setText(mInforms.get(position).nickName);   //设置用户名

            holder.iv_star.setVisibility(View.VISIBLE);
            holder.tv_pinglun.setVisibility(View.GONE);
        }


        // A non-null imgPath shows only its first entry, with "bigAbbrImg" swapped for
        // "samAbbrImg"; e.g. ".../bigAbbrImg/a.jpg" becomes ".../samAbbrImg/a.jpg". The same
        // options give the fallback icon on failure or an empty URI.
        if (mInforms.get(position).imgPath != null){
            holder.tv_content.setVisibility(View.GONE);
            holder.iv_blog.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mInforms.get(position).imgPath.get(0).replace("bigAbbrImg", "samAbbrImg"), holder.iv_blog, options);
        }else {
            holder.iv_blog.setVisibility(View.GONE);
            holder.tv_content.setVisibility(View.VISIBLE);
            String result = mInforms.get(position).content;

            //解析表情
            String content = EmojiParser.getInstance(mActivity).parseEmoji(result);
            SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString
                    (mActivity, content);

            holder.tv_content.setText(spannableString);   //设置博客内容
        }
        // createDate.time is in milliseconds since the epoch; it is unboxed into a Date and turned
        // into relative text by RelativeDateFormat.
        Long time = mInforms.get(position).createDate.time;
        Date date = new Date(time);
        String format = RelativeDateFormat.format(date);
        holder.tv_time.setText(format);

        //给头像添加监听事件
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // targetType is parsed from a string at click time. Types 1 and 6 both pass the
                // sender's id as "id", and any other type opens PersonActivity with no "id" extra.
                int targetType = Integer.parseInt(mInforms.get(position).targetType);
                Intent intent = new Intent();
                if (targetType == 1) {   //评论了你
                    String id = mInforms.get(position).sendUserId;
                    intent.putExtra("id", id);
                } else if (targetType == 6){  //表示点赞
                    String id = mInforms.get(position).sendUserId;
                    intent.putExtra("id", id);
                }
                intent.setClass(mActivity, PersonActivity.class);
                mActivity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the views found once per inflated row, stored as the row's tag.
     */
    public static class ViewHolder {
        public CircleImageView iv_icon;
        public TextView tv_name;
        public TextView tv_pinglun;
        public TextView tv_time;
        public ImageView iv_star;
        public TextView tv_content;
        public ImageView iv_blog;
    }
    /**
     * Matches a bracketed token with no whitespace, lazily up to the first closing bracket; e.g.
     * "[smile]" gives group 1 "smile".
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
}
