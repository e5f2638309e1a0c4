/*
 * Shows the comments of a detail page, one row each with avatar, nickname, relative time and
 * comment text. The comment list is taken once from the data object given to the constructor. A
 * level-1 comment shows its emoji-parsed text as is. A level-2 reply is built as a coloured span
 * sequence of a reply marker, the receiver's nickname with a colon, and the comment. Tapping the
 * avatar opens PersonActivity with the commenter's id.
 */
package com.evterel.fragment.artcircle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.bean.ArtCirclePinglunBean;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.artcircle.utils.EmojiParser;
import com.evterel.fragment.artcircle.utils.ParseEmojiMsgUtil;
import com.evterel.fragment.artcircle.utils.RelativeDateFormat;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ArtdetailPinglunAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final ArtCirclePinglunBean.Data mData;
    private final List<ArtCirclePinglunBean.Data.Comments> comments;

    /**
     * data must be non-null, since its comments field is read here once. Replacing data.comments
     * later is not seen, but changes inside the same list are.
     */
    public ArtdetailPinglunAdapter(Activity activity, ArtCirclePinglunBean.Data data) {

        mActivity = activity;
        mData = data;
        comments = mData.comments;
    }

    @Override
    public int getCount() {
        // A null comments list reports zero rows.
        return comments==null? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;


        // Inflates only when no view is recycled; the holder stored as the tag lets later binds
        // reuse the found views.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater from = LayoutInflater.from(mActivity);
            convertView = from.inflate(R.layout.art_pinglun_listview_item, null);

            holder.icon_uesr_big= (CircleImageView) convertView.findViewById(R.id.icon_uesr_big);
            holder.tv_username= (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_pinglun= (TextView) convertView.findViewById(R.id.tv_pinglun);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_username.setText(comments.get(position).nickName);

        // Memory and disk caching with RGB_565 decoding, at 2 bytes per pixel, keep avatar loading
        // cheap; the options are rebuilt on each bind.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(comments.get(position).portrait,holder.icon_uesr_big,options);


        // commentTime.time is in epoch milliseconds and is unboxed into a Date before relative
        // formatting.
        Long time = comments.get(position).commentTime.time;
        Date date = new Date(time);
        String format = RelativeDateFormat.format(date);
        holder.tv_time.setText(format);


        // The emoji-parsed text is built once and used by both comment levels.
        String result = comments.get(position).content;
        //解析表情
        String content = EmojiParser.getInstance(mActivity).parseEmoji(result);
        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString
                (mActivity, content);
        // Only levels 1 and 2 set the text; any other level leaves whatever a recycled row last
        // showed.
        if (comments.get(position).commentLevel == 1) {
            holder.tv_pinglun.setText(spannableString);
        }else if (comments.get(position).commentLevel == 2){
            String receivePeople = comments.get(position).receNick;

            String content2=comments.get(position).content;

            SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder();
            SpannableString receiveSpanString = new SpannableString(receivePeople+":");
            SpannableString replySpanString = new SpannableString("回复");
            // Copies the emoji spans of the parsed comment, so emoji survive when colour is added
            // over the whole text.
            SpannableString pinglunSpanString = new SpannableString(spannableString);
            // Dark is rgb(51,51,51) for the receiver's name and lighter grey is rgb(153,153,153)
            // for the reply marker and the comment.
            ForegroundColorSpan darkColorSpan=new ForegroundColorSpan(Color.rgb(51, 51, 51));
            ForegroundColorSpan greyColorSpan=new ForegroundColorSpan(Color.rgb(153, 153, 153));
            replySpanString.setSpan(greyColorSpan, 0, replySpanString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            receiveSpanString.setSpan(darkColorSpan,0,receiveSpanString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pinglunSpanString.setSpan(greyColorSpan, 0, pinglunSpanString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The append order fixes the layout: reply marker, receiver name and colon, then
            // comment; e.g. receiver "Amy" and comment "hi" give the marker followed by "Amy:hi".
            spannableStringBuilder.append(replySpanString);
            spannableStringBuilder.append(receiveSpanString);
            spannableStringBuilder.append(pinglunSpanString);
            holder.tv_pinglun.setText(spannableStringBuilder);
        }


        //添加点击头像后进入个人主页的点击事件
        holder.icon_uesr_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is read at click time from the position captured when the row was bound.
                userId = comments.get(position).userId;
                Intent intent = new Intent();
                intent.putExtra("id", userId);
                intent.setClass(mActivity, PersonActivity.class);
                mActivity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Set only by avatar clicks and holds the last clicked commenter's id.
     */
    private String userId;

    /**
     * Non-static inner class holding the views found once per inflated row.
     */
    class ViewHolder {
        public TextView tv_time;
        public TextView tv_username;
        public TextView tv_pinglun;
        public CircleImageView icon_uesr_big;
    }
    /**
     * Matches a bracketed token with no whitespace, lazily; e.g. "[smile]" gives group 1 "smile".
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

}
