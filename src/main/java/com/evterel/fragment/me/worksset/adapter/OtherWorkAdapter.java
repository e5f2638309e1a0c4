/*
 * Binds a RecyclerView grid of works, each row showing a work's image, name, classification and a
 * stamp marker, with an optional header at position 0 that spans the grid. getItemCount and
 * getRealPosition both allow for the header, so row p reads mDatas entry p-1 when a header is set
 * and entry p otherwise. Each image view is resized to a square as wide as the screen before Glide
 * loads the work's imgUrl into it. The list methods change the shared mDatas and call
 * notifyDataSetChanged, so every row is rebound.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.evterel.fragment.me.worksset.bean.WorkBean;

import java.util.ArrayList;

public class OtherWorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    private ArrayList<WorkBean.Data.Works> mDatas = new ArrayList<WorkBean.Data.Works>();
    private View mHeaderView;

    private Activity mActivity;
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener li) {
        this.mListener = li;
    }

    public OtherWorkAdapter(ArrayList<WorkBean.Data.Works> list, Activity activity) {
        // Keeps the caller's list reference, so changes through addDatas, setList or clear also
        // show up in the caller's list.
        this.mDatas = list;
        this.mActivity = activity;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // 添加数据
    public void addDatas(ArrayList<WorkBean.Data.Works> list) {
        // No null check here, unlike addNewList and addMoreList, so a null list throws
        // NullPointerException.
        this.mDatas.addAll(list);
        notifyDataSetChanged();

    }


    public void addNewList(ArrayList<WorkBean.Data.Works> list) {
        if (list != null && !list.isEmpty() ) {
            mDatas.addAll(0, list);
            notifyDataSetChanged();

        }
    }

    public void addMoreList(ArrayList<WorkBean.Data.Works> list) {
        if (list != null && !list.isEmpty() ) {
            mDatas.addAll(list);
            notifyDataSetChanged();

        }
    }
    @Override
    public int getItemViewType(int position) {
        //第一个item应该加载Header
        if (mHeaderView != null && position == 0) {
            // Only position 0 is a header, and only after setHeaderView has stored a non-null
            // view.
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //HeaderView不为null
        Holder holder;
        if (mHeaderView != null && viewType == TYPE_HEADER) {

            // The one header view becomes the header holder, and the Holder constructor leaves its
            // fields null.
            holder = new Holder(mHeaderView);
        } else {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.otherwork_item, parent, false);
            holder = new Holder(layout);
        }
        return holder;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // 如果是headerview，就直接返回
        if (getItemViewType(position) == TYPE_HEADER)
        {
            return;
        }
        // pos is the list index used for every field below, e.g. layout position 1 reads entry 0
        // when a header exists.
        final int pos = getRealPosition(viewHolder);
        if (mDatas!=null)
        {
            String urlPath="";
            if (mDatas.get(pos).imgUrl != null) {
                urlPath = mDatas.get(pos).imgUrl;
            }if (viewHolder instanceof Holder) {
                ((Holder) viewHolder).worksName.setText(mDatas.get(pos).name);
            }
            ((Holder) viewHolder).worksSort.setText(mDatas.get(pos).classify);

            // equals is called on stampState, so a null value throws NullPointerException. "1"
            // shows the marker, and anything else makes it INVISIBLE, so its space is still kept
            // in the layout.
            if (mDatas.get(pos).stampState.equals("1")) {
                ((Holder) viewHolder).isQian.setVisibility(View.VISIBLE);
            } else {
                ((Holder) viewHolder).isQian.setVisibility(View.INVISIBLE);
            }


            ImageView imgview=((Holder) viewHolder).worksImg;
            DisplayMetrics metric = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;  // 屏幕宽度（像素）
            int height = metric.heightPixels;  // 屏幕高度（像素）
            // Sets a square of screen width, e.g. a 1080-pixel-wide screen gives a 1080 by 1080
            // image area.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,width);
            imgview.setLayoutParams(layoutParams);
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile read only the image size from the path into
            // outWidth and outHeight, with no pixel memory allocated.
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(urlPath, boundsOptions);

            int h = boundsOptions.outHeight;
            int w = boundsOptions.outWidth;
            // CENTER_CROP is set only when the decoded width is below the screen width, and it is
            // never reset, so a recycled view keeps it for later items.
            if (w<width){
                imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);

            }
            // Glide loads urlPath into the resized view, using the same error drawable and full
            // disk caching as the work-set adapter.
            Glide.with(mActivity).
                    load(urlPath).
                    error(R.drawable.load_new_tyj).
                    skipMemoryCache(false).
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    into(imgview);




            if (mListener != null) {
                // A handler is added only if a listener exists at bind time, and it reports the
                // list index pos, not the layout position.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(pos);
                    }
                });
            }
        }



    }

    @Override
    public int getItemCount() {
        if (mDatas!=null)
        {
            // Without a header the count equals the list size; with one it adds a row for position
            // 0.
            if (mHeaderView==null)
            {
                return mDatas.size() ;
            }else{
                return mDatas.size()+1;
            }
        }else {
            // A null list still reports one row.
            return  1;
        }


    }

    // 在getLayoutPosition和getAdapterPosition被调用时，HeaderView已经加进去了，但是我们是根据Type为Header还是为Normal来分类的，
    // 所以需要在这里进行一下转换
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // Converts layout position to list index by subtracting one only when a header exists.
        return mHeaderView == null ? position : position - 1;
    }



    /**
     * 为Grid 设置HeaderView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header fills every grid column, e.g. span count 2 gives it width 2,
                    // while works take one column each.
                    return (getItemViewType(position) == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    class Holder extends RecyclerView.ViewHolder {

        public ImageView worksImg;
        public TextView worksName;
        public TextView worksSort;
        public RelativeLayout isQian;




        public Holder(View itemView) {
            super(itemView);
            // The header view lacks the row ids, so its holder's four fields stay null.
            if (itemView == mHeaderView) {
                return;
            }

            worksImg = (ImageView) itemView.findViewById(R.id.worksImg);
            worksName = (TextView) itemView.findViewById(R.id.worksName);
            worksSort = (TextView) itemView.findViewById(R.id.worksSort);
            isQian=(RelativeLayout) itemView.findViewById(R.id.isQian);

        }
    }
    /* 获取数据的方法 */
    public ArrayList<WorkBean.Data.Works> getList() {
        // Returns the live list, not a copy.
        return mDatas;
    }

    // 更新数据
    public void setList(ArrayList<WorkBean.Data.Works> data) {
        // Clears first, so null or empty input leaves no works and only the header row, if one is
        // set.
        mDatas.clear();
        if (data != null && !data.isEmpty()) {
            mDatas.addAll(data);
        }
        notifyDataSetChanged();
    }


    public void clear() {
        // Removes every work but leaves the header view in place.
        mDatas.clear();
        notifyDataSetChanged();
    }
}
