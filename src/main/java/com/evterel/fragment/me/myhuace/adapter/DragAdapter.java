/*
 * Backs a draggable grid of album photos with a list kept in a static field, so the list, the
 * cover choice in ChoosePic.choosepicture and EditPicturesActivity.albumId are state shared with
 * other screens. getView binds each photo and marks as cover the one whose photoId equals the
 * first entry of ChoosePic.choosepicture. It also wires a delete icon that opens a confirm dialog.
 * Confirming posts the photo id as a one-element JSON array to the delete endpoint: on success the
 * item is removed and a cover entry is added, and on a not-logged-in reply the adapter logs in
 * again with the saved phone and password and repeats the same delete. reOrder moves one item and
 * redraws, for use by the drag view.
 */
package com.evterel.fragment.me.myhuace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.tyjcustom.R;
import com.evterel.fragment.me.myhuace.activity.EditPicturesActivity;
import com.evterel.fragment.me.myhuace.dragview.ChoosePic;
import com.evterel.fragment.me.myhuace.dragview.DragAdapterInterface;
import com.evterel.fragment.me.myhuace.entity.OneXiangCeEntity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DragAdapter extends BaseAdapter implements DragAdapterInterface {
    /**
     * Static, so every DragAdapter instance and any class reading DragAdapter.datas share one
     * list; setDatas refills this same list object rather than swapping the reference.
     */
    public static ArrayList<OneXiangCeEntity.Data.picture> datas = new ArrayList<OneXiangCeEntity.Data.picture>();
    public int start, end;
    public ArrayList<String> idlist = new ArrayList<String>();
    private Context context;
    /**
     * deleteid and deleteposition hold the last confirmed delete so reLoginDelete can repeat it
     * after logging in again; a later confirm overwrites them.
     */
    private String deleteid;
    private int deleteposition;
    private String userPhone;//用户账号
    private String password;//用户密码
    /**
     * serverError is shown for an error state or a null body, serverOver for transport failures in
     * either request.
     */
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";

    /**
     * Reads the saved phone and password from the private "data" preferences; either is null if it
     * was never saved, and reLoginDelete sends them as read.
     */
    public DragAdapter(Context context) {
        super();
        //获取用户保存的账号，密码
        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        this.context = context;
    }

    /**
     * Clears and refills the shared static list; nothing here calls notifyDataSetChanged, so the
     * grid only changes once that is called elsewhere.
     */
    public void setDatas(ArrayList<OneXiangCeEntity.Data.picture> data) {
        DragAdapter.datas.clear();
        DragAdapter.datas.addAll(data);
    }

    @Override
    public int getCount() {
        return DragAdapter.datas.size();
    }

    @Override
    public Object getItem(int i) {
        return DragAdapter.datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever reOrder or a delete moves items.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final Holder holder;
        // Only a new row inflates the layout and caches its child views in a Holder; a recycled
        // row reads them back from its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drag_view, null);
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete_img);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.sort = (TextView) convertView.findViewById(R.id.tv_sort);
            holder.container = convertView.findViewById(R.id.item_container);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The listener is set again on every bind, so a recycled row deletes the photo at the
        // position it is bound to now, captured through the final position parameter.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context, R.style.load_dialog);
                View view = View.inflate(context, R.layout.save_dialog, null);
                dialog.setContentView(view);
                TextView title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
                TextView message = (TextView) view.findViewById(R.id.message);
                title.setText("删除相片");
                message.setText("您确认要删除此相片吗?");
                TextView tv_save_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
                TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
                tv_save_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                tv_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        //把需要删除得图片PhotoId存入数组传到后方
                        JSONArray photoIds = new JSONArray();
                        // Wraps the single photoId in a JSONArray; its string form, a bracketed
                        // list with one element, is what the server receives as photoIds.
                        photoIds.put(datas.get(position).photoId);
                        deleteid = String.valueOf(photoIds);
                        deleteposition = position;
                        if (deleteid != null) {
                            DeletePhoto(deleteid, deleteposition);
                        }
                    }
                });
                dialog.show();
            }
        });
        // deleteImg is hidden on every bind; deletion goes through the separate delete icon.
        holder.deleteImg.setVisibility(View.GONE);
        // Loads a 200x200 center-cropped image, with a 10% size thumbnail drawn first and no
        // animation.
        if (DragAdapter.datas.get(position).photoUrl != null) {
            Glide.with(context).load(DragAdapter.datas.get(position).photoUrl).
                    override(200, 200).centerCrop().thumbnail(0.1f).dontAnimate().into(holder.iconImg);
        }
        //如果改变了排序
        if (DragAdapter.datas.get(position).sort != 0) {
            // A sort of 0 shows blank text; any other value is shown as its number, so a sort of 3
            // shows "3".
            holder.sort.setText(String.valueOf(DragAdapter.datas.get(position).sort));
        } else {
            holder.sort.setText("");
        }

        // Set to white on every bind, which also clears any color left on a recycled view.
        holder.container.setBackgroundColor(Color.WHITE);
        // Only the first entry of ChoosePic.choosepicture counts as the cover, and isSelected is
        // written onto the data item itself; when the list is empty, the stored flags are left as
        // they were.
        if (ChoosePic.choosepicture.size() > 0) {
            if (ChoosePic.choosepicture.get(0).equals(DragAdapter.datas.get(position).photoId)) {
                DragAdapter.datas.get(position).isSelected = true;
            } else {
                DragAdapter.datas.get(position).isSelected = false;//当不是封面那张显示时，删除逻辑显示封面处理
            }
        }
        // Only the row flagged as cover shows the cover label; all others hide it.
        if (DragAdapter.datas.get(position).isSelected) {
            holder.nameTv.setVisibility(View.VISIBLE);
            holder.nameTv.setText("封面 ");
        } else {
            holder.nameTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    //交换list顺序
    @Override
    public void reOrder(int startPosition, int endPosition) {
        // Removes the item at startPosition and inserts it at endPosition, shifting the items in
        // between: [A,B,C,D] with reOrder(0,2) becomes [B,C,A,D]. An endPosition at or past the
        // size is ignored.
        if (endPosition < DragAdapter.datas.size()) {
            Object object = DragAdapter.datas.remove(startPosition);
            DragAdapter.datas.add(endPosition, (OneXiangCeEntity.Data.picture) object);
            notifyDataSetChanged();
        }
    }

    /**
     * Per-row cache of child views, stored as the convertView tag.
     */
    class Holder {
        public ImageView deleteImg;
        public ImageView iconImg;
        public ImageView delete;
        public TextView nameTv;
        public TextView sort;
        public View container;
    }

    /*
* 删除相片方法
* */
    private void DeletePhoto(final String id, final int deletepositions) {
        // Posts photoIds together with EditPicturesActivity.albumId and branches on the reply's
        // state field. success removes the row, error and illegal show toasts, and noLogin logs in
        // again and retries. Any other state or an unparsable body shows nothing.
        OkHttpUtils
                .post()
                .url(URLTOServer.DeleteXCPIC)
                .addParams("photoIds", id)
                .addParams("albumId", EditPicturesActivity.albumId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(context, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                String state;
                                state = jsonObject.getString("state");
                                if ("success".equals(state)) {
                                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                    //删除的是封面，清空，默认从第一张开始
                                    if (ChoosePic.choosepicture != null) {
                                        if (ChoosePic.choosepicture.size() > 0) {
                                            // The cover check runs before the remove, because
                                            // afterwards deletepositions points at the next photo.
                                            if (ChoosePic.choosepicture.get(0).equals(datas.get(deletepositions).photoId)) {
                                                ChoosePic.choosepicture.clear();
                                            }
                                        }
                                    }
                                    datas.remove(deletepositions);
                                    if (datas != null) {
                                        if (datas.size() > 0) {
                                            // The first remaining photo's id is appended to the
                                            // cover list; if the cover was cleared above, it
                                            // becomes the new cover. For example, deleting cover A
                                            // from [A,B,C] makes B the cover.
                                            ChoosePic.choosepicture.add(datas.get(0).photoId);
                                        }
                                    }
                                    // Redraws the grid so the removed row disappears and the cover
                                    // label moves.
                                    notifyDataSetChanged();
                                } else if ("error".equals(state)) {
                                    Toast.makeText(context, serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(state)) {
                                    reLoginDelete();
                                } else if ("illegal".equals(state)) {
                                    Toast.makeText(context, "参数异常", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, serverError, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    //未登录，重新登录一次，再执行删除方法
    protected void reLoginDelete() {
        // Logs in with the saved credentials and, only on a success state, repeats DeletePhoto
        // with the stored deleteid and deleteposition; other states and parse failures end without
        // a message.
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        if (response != null) {
                            try {
                                jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                if (state.equals("success")) {
                                    DeletePhoto(deleteid, deleteposition);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(context, serverOver, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
