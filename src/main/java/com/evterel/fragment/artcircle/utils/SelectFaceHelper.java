/*
 * Builds the emoji picker inside the face_pager of the given tool view. The constructor splits the
 * face table into pages of PAGE_SIZE faces, builds every page grid at once, and serves them
 * through a PagerAdapter that only attaches and detaches those prebuilt views. Each grid has seven
 * columns and one more cell than it has faces, the last cell being the delete key. Clicks read the
 * listener at click time, so it can be set after construction; with none set, clicks do nothing.
 */
package com.evterel.fragment.artcircle.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：把 MsgFaceUtils 的表情按每页 20 个（3 行 7 列，最后一格是删除键）填进面板里的
 * R.id.face_pager；点表情回调 onFaceSelected（带图片的表情名），点删除键回调 onFaceDeleted。
 */
public class SelectFaceHelper {

    /**
     * With seven columns, 20 faces plus the delete cell fill exactly three rows.
     */
    private static final int PAGE_SIZE = 20;

    public interface OnFaceOprateListener {
        void onFaceSelected(SpannableString spanEmojiStr);

        void onFaceDeleted();
    }

    private final Context mContext;
    private OnFaceOprateListener mOnFaceOprateListener;

    public SelectFaceHelper(Context context, View toolView) {
        mContext = context;
        final List<View> pages = new ArrayList<View>();
        // For example, 45 faces give the pages [0,20), [20,40) and [40,45); the last page has 5
        // faces plus its delete cell.
        for (int start = 0; start < MsgFaceUtils.faceImgNames.length; start += PAGE_SIZE) {
            pages.add(createPage(start, Math.min(start + PAGE_SIZE, MsgFaceUtils.faceImgNames.length)));
        }
        ViewPager pager = (ViewPager) toolView.findViewById(R.id.face_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a single view built once. It is added back whenever the pager
                // instantiates its position and removed on destroy, so it has no parent when it is
                // added again.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setFaceOpreateListener(OnFaceOprateListener listener) {
        mOnFaceOprateListener = listener;
    }

    private GridView createPage(final int start, final int end) {
        // Cells are 40dp high, for example 120 pixels at density 3.0.
        final int cellHeight = (int) (40 * mContext.getResources().getDisplayMetrics().density);
        GridView grid = new GridView(mContext);
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The extra cell is the delete key at index end - start.
                return end - start + 1;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell;
                // Index end - start is the delete key; every other index maps to face start +
                // position.
                if (position == end - start) {
                    TextView delete = new TextView(mContext);
                    delete.setText(R.string.face_delete);
                    delete.setGravity(Gravity.CENTER);
                    cell = delete;
                } else {
                    ImageView face = new ImageView(mContext);
                    face.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    face.setImageResource(MsgFaceUtils.faceImgs[start + position]);
                    cell = face;
                }
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnFaceOprateListener == null) {
                    return;
                }
                if (position == end - start) {
                    mOnFaceOprateListener.onFaceDeleted();
                } else {
                    // The chosen face is passed as its face name already carrying the image span,
                    // ready to insert into an edit box.
                    mOnFaceOprateListener.onFaceSelected(ParseEmojiMsgUtil.getExpressionString(mContext,
                            MsgFaceUtils.faceImgNames[start + position]));
                }
            }
        });
        return grid;
    }
}
