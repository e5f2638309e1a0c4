/*
 * Feeds a list view with comment rows for a news item, each showing the commenter's portrait,
 * nickname, a formatted comment time and the comment text. Replies prefix the text with the
 * addressee's nickname and make that name clickable. Clicking the portrait or that name starts
 * PersonActivity with the matching user id as the "id" extra. The Activity given to the
 * constructor both inflates the rows and starts those activities, and rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.evterel.fragment.homepage.activity.news.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.homepage.activity.news.bean.NewsCommentBean;
import com.evterel.fragment.homepage.utils.NewsCommentDateUtils;
import com.evterel.fragment.homepage.utils.TextViewUtil;
import com.evterel.utils.ImageLoaderUtils;

import java.util.Date;
import java.util.List;

public class NewsCommentAdapter extends BaseAdapter{
    private Activity context;
    private DisplayImageOptions displayImageOptions;
    private List<NewsCommentBean> comments;

    public NewsCommentAdapter(Activity context, List<NewsCommentBean> news){
        this.context=context;
        this.comments=news;
        ImageLoaderUtils.initBigImageLoader(context);
        displayImageOptions= ImageLoaderUtils.getDisplayOptions();
    }
    @Override
    public int getCount() {
        // A null comment list yields zero rows instead of failing.
        if (comments==null){
            return 0;
        }
        else {
            return comments.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row ID, so IDs shift when comments are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder=null;

        if (convertView!=null){
            viewHolder=(ViewHolder)convertView.getTag();
        }
        else {
            convertView=View.inflate(context, R.layout.item_newscomment_list,null);
            viewHolder=new ViewHolder();
            viewHolder.user_icon=(ImageView)convertView.findViewById(R.id.user_icon);
            viewHolder.user_nicknamke=(TextView)convertView.findViewById(R.id.user_nickname);
            viewHolder.time=(TextView)convertView.findViewById(com.yongchun.library.R.id.time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        }
        NewsCommentBean bean = comments.get(position);
        // The current time is passed with the comment date, so the time text is recomputed on each
        // bind.
        viewHolder.time.setText(NewsCommentDateUtils.format(new Date(),bean.getCommentDate()));
        viewHolder.user_nicknamke.setText(bean.getNickName());
       // Kind "1" is a plain comment, and any other kind is shown as a reply. getKind must not be
       // null here.
       if (bean.getKind().equals("1")){
           viewHolder.content.setText(bean.getContent());
       }else {
           final String receNick = bean.getReceNick();
           final String receId = bean.getReceId();
           // For addressee "Amy" and content "ok" the text becomes "回复@Amy:ok".
           viewHolder.content.setText("回复@"+receNick+":"+bean.getContent());
           // The prefix is three characters, so the offsets 2 and 3 plus the nickname length
           // bracket the "@" and the nickname, e.g. 2 and 6 for "Amy". The nickname must not be
           // null.
           TextViewUtil.getInstance().setPartOnClickListener(viewHolder.content, 2, 3+receNick.length(), new TextViewUtil.PartOnClickListener() {
               @Override
               public void partOnClick(View v) {
                   Intent intent = new Intent();
                   intent.setClass(context, PersonActivity.class);
                   intent.putExtra("id", receId);
                   context.startActivity(intent);
               }
           });
           // The content view is made non-focusable so that it does not take focus from the list
           // row.
           viewHolder.content.setFocusable(false);
       }
        ImageLoader.getInstance().displayImage(bean.getPortrait(),viewHolder.user_icon,displayImageOptions);
        // The user id is copied into a final local so the anonymous listener can capture it. The
        // listener is replaced on every bind, so a recycled portrait opens the current row's user.
        final String userId = bean.getUserId();
        viewHolder.user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PersonActivity.class);
                intent.putExtra("id", userId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    public static class ViewHolder{
        private ImageView user_icon;
        private TextView user_nicknamke;
        private TextView time;
        private TextView content;
    }

}
