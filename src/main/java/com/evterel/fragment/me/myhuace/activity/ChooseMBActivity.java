/*
 * Shows the server's template list in a grid and lets the user apply one template to an album. The
 * BaseActivity hooks load the stored phone and password, build a list whose only visible content
 * is a header holding the grid, and post to getAllMB. The reply is parsed with Gson into mobanlist
 * and handed to MBListAdapter. Tapping a cell posts albumId and that cell's layoutId to
 * UpLoadMoBan and, on success, returns to ShowMBActivity. A "noLogin" state on either request
 * re-logs in with the stored credentials and retries, and list failures swap in
 * StaticData.exceptionPage, whose retry view rebuilds and refetches.
 */
package com.evterel.fragment.me.myhuace.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.entity.MyMoBanEntity;
import com.evterel.fragment.shoppingmall.orders.adapter.BuyersReceiveOrderAdapter;
import com.evterel.utils.InsertStartAndEndUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseMBActivity extends BaseActivity {
    private MyGridView gv_foot;
    /**
     * Templates from the last successful fetch. parseData replaces this reference with the parsed
     * data list, and MBListAdapter reads that list directly.
     */
    private ArrayList<MyMoBanEntity.Data> mobanlist = new ArrayList<>();
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    private BuyersReceiveOrderAdapter adapter;
    private ListView lv_listview;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int currentPage = 1;
    private int pageCount;
    /**
     * albumId and number come from the launching intent and are passed back unchanged to
     * ShowMBActivity. themobanId is the template the album already uses, and the adapter marks the
     * cell whose layoutId equals it.
     */
    private String albumId,themobanId,number;

    private String userPhone;//手机号
    private String password;//密码
    private ImageView iv_back;


    @Override
    protected void initVariables() {
        TyjActivityManager.addActivity(this,"ChooseMBActivity");
        // Credentials are read once here. Both re-login paths send them as phone and password, so
        // they must be loaded before any request that can come back with "noLogin".
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initview();
    }

    @Override
    protected void loadData() {
        getDataFromServer();
    }

    /**
     * Builds the normal layout from scratch. It runs on first start and again from the exception
     * page's retry, which is why it resets the content view, the intent extras and the template
     * list each time.
     */
    public void initview(){
        setContentView(R.layout.act_me_choosemb);
        Intent intent=getIntent();
        albumId=intent.getStringExtra("albumId");
        themobanId=intent.getStringExtra("mobanId");
        number=intent.getStringExtra("number");
        // Drops templates from an earlier fetch; the grid only gets a new adapter when the next
        // reply is parsed.
        if(mobanlist!=null){
            mobanlist.clear();
        }

        iv_back = (ImageView) findViewById(R.id.iv_back);
        // Leaves by starting a fresh ShowMBActivity with albumId and number rather than going back
        // through the stack, and the zero transitions make the swap instant. onKeyDown repeats
        // this for the hardware back key.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ChooseMBActivity.this,ShowMBActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("number", number);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });


        lv_listview = (ListView) findViewById(R.id.lv_listview);
        // The template grid lives in a list header. The header is added before setAdapter because
        // older Android versions reject headers added afterwards.
        View topView = View.inflate(this,R.layout.act_me_huacemoban_top, null);
        gv_foot=(MyGridView)topView.findViewById(R.id.gv_foot);
        lv_listview.addHeaderView(topView);
        // An adapter with zero rows makes the list show only its header, so the grid is the list's
        // whole content.
        lv_listview.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 0;
            }
            @Override
            public Object getItem(int position) {
                return null;
            }
            @Override
            public long getItemId(int position) {
                return 0;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        });
    }


    /**
     * Posts without parameters and branches on the reply's "state". "success" parses the
     * templates, "error" shows the exception page with the server-error toast, "noLogin" re-logs
     * in, and any other state leaves the screen unchanged.
     */
    private void getDataFromServer() {
        OkHttpUtils.post().url(URLTOServer.getAllMB).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Transport failures replace the whole layout with the exception page.
                        // click must come after setContentView because it looks up that page's
                        // views.
                        setContentView(StaticData.exceptionPage);click();
                        Toast.makeText(ChooseMBActivity.this, serverOver,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result=jsonObject.getString("state");
                                if("success".equals(result)) {
                                    parseData(response);
                                }else if("error".equals(result)) {
                                    setContentView(StaticData.exceptionPage);click();
                                    Toast.makeText(ChooseMBActivity.this, serverError, Toast.LENGTH_SHORT).show();
                                }else if("noLogin".equals(result)){
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON, or that has no "state" key, ends here
                                // and shows the exception page without a toast.
                                setContentView(StaticData.exceptionPage);click();
                                e.printStackTrace();
                            }
                        } else {
                            setContentView(StaticData.exceptionPage);click();
                            Toast.makeText(ChooseMBActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Gson maps the whole reply onto MyMoBanEntity, and only its data list is used. Clearing the
     * old list before the reference is swapped also empties the list the previous adapter still
     * holds.
     */
    private void parseData(String response) {
        if (response != null) {
            Gson gson = new Gson();
            MyMoBanEntity entity = gson.fromJson(response, MyMoBanEntity.class);
            if (mobanlist != null) {
                mobanlist.clear();
            }
            mobanlist = entity.data;

            // Each successful fetch sets a new adapter instead of updating the old one.
            gv_foot.setAdapter(new MBListAdapter(this,mobanlist));
        }
    }

    /**
     * 重新登陆
     */
    protected void reLogin() {
        // Posts the stored credentials. On "success" it sends the template request again, any
        // other state or unparsable reply shows the exception page, and a null reply does nothing.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        setContentView(StaticData.exceptionPage);click();
                        Toast.makeText(ChooseMBActivity.this, serverOver,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("state").equals("success")) {
                                    getDataFromServer();
                                } else {
                                    setContentView(StaticData.exceptionPage);click();
                                    Toast.makeText(ChooseMBActivity.this, serverError, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                setContentView(StaticData.exceptionPage);click();
                                Toast.makeText(ChooseMBActivity.this, serverError, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here: it returns to ShowMBActivity the same way iv_back
        // does. Every other key goes to the default handling.
        boolean isConsume = false;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent=new Intent(ChooseMBActivity.this,ShowMBActivity.class);
            intent.putExtra("albumId", albumId);
            intent.putExtra("number", number);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }else{
            isConsume = super.onKeyDown(keyCode, event);
        }

        return isConsume;
    }
    /**
     * Grid adapter over the fetched templates. It reads albumId, themobanId, number and the
     * credentials from the enclosing activity.
     */
    class MBListAdapter extends BaseAdapter {

        private Context context;
        /**
         * Holds the same list object that is passed in, so clearing mobanlist in parseData also
         * empties this list.
         */
        private ArrayList<MyMoBanEntity.Data> Alllist = new ArrayList<>();
        /**
         * Layout id of the last tapped cell. It is kept so that reLoginUpLoadMB can resend the
         * same upload after a re-login, and a later tap overwrites it.
         */
        private String uploadid;

        public MBListAdapter(Context context,
                             ArrayList<MyMoBanEntity.Data> alllist) {
            this.context = context;
            this.Alllist = alllist;
        }

        @Override
        public int getCount() {
            return Alllist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled cells carry their ViewHolder in the tag, so view lookups only happen when a
            // cell is first inflated.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context,
                        R.layout.item_me_huacemoban, null);
                viewHolder = new ViewHolder();
                viewHolder.mobanpic=(ImageView)convertView.findViewById(R.id.iv_pic);
                viewHolder.name=(TextView)convertView.findViewById(R.id.tv_mobanname);
                viewHolder.cover=convertView.findViewById(R.id.viewcover);
                viewHolder.useingstate=(TextView)convertView.findViewById(R.id.tv_use);
                convertView.setTag(viewHolder);
            }

            // Covers are cached in memory and on disk and decoded as RGB_565. load_new_tyj is
            // shown while an image loads and when it fails.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true) // 允许内存缓存
                    .cacheOnDisk(true) // 允许本地存储
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.load_new_tyj) // 设置图片下载期间显示的图片
                    .showImageOnFail(R.drawable.load_new_tyj) // 设置图片加载/解码错误的图片
                    .build();

            // 图片
            if (Alllist.size()>0) {
                // A null coverUrl skips the image load, and a null layoutName shows an empty name.
                if (Alllist.get(position).coverUrl != null) {
                    ImageLoader.getInstance().displayImage(Alllist.get(position).coverUrl, viewHolder.mobanpic,options);
                }
                if (Alllist.get(position).layoutName != null) {
                    viewHolder.name.setText(Alllist.get(position).layoutName);
                }else{
                    viewHolder.name.setText("");
                }
                // Both markers are hidden first because a recycled cell may still show them from
                // another template. Then only the cell whose layoutId equals themobanId shows
                // them; for example, with themobanId "7" only the item with layoutId "7" is
                // marked.
                viewHolder.cover.setVisibility(View.GONE);
                viewHolder.useingstate.setVisibility(View.GONE);
                if(themobanId!=null){
                    if(themobanId.equals(Alllist.get(position).layoutId)){
                        viewHolder.cover.setVisibility(View.VISIBLE);
                        viewHolder.useingstate.setVisibility(View.VISIBLE);
                    }
                }

                // The listener captures this call's position. A cell without a layoutId ignores
                // taps, and without a network the upload is skipped and a toast is shown.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Alllist.get(position).layoutId!=null){
                            uploadid=Alllist.get(position).layoutId;
                            if (InsertStartAndEndUtils.isNetworkAvailable(ChooseMBActivity.this)) {
                                UpLoadMB(albumId,uploadid);
                            } else {
                                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }

            return convertView;
        }

        public class ViewHolder {
            private ImageView mobanpic;
            private TextView name;
            private View cover;
            private  TextView useingstate;
        }
        /**
         * Posts albumid and upmobanid. "success" returns to ShowMBActivity with the activity's
         * albumId and number; "error", a null reply or unparsable JSON shows the server-error
         * toast; "noLogin" re-logs in; other states do nothing.
         */
        private void UpLoadMB(String albumid, String upmobanid) {
            OkHttpUtils.post().url(URLTOServer.UpLoadMoBan)
                    .addParams("albumId", albumid)
                    .addParams("layoutId", upmobanid)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            Toast.makeText(context, serverOver,
                                    Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onResponse(String response) {
                            if(response!=null){
                                try {
                                    JSONObject jsonObject=new JSONObject(response);
                                    String result=jsonObject.getString("state");
                                    if("success".equals(result)){
                                        Intent intent=new Intent(ChooseMBActivity.this,ShowMBActivity.class);
                                        intent.putExtra("albumId", albumId);
                                        intent.putExtra("number", number);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }else if("error".equals(result)) {
                                        Toast.makeText(context, serverError,
                                                Toast.LENGTH_SHORT).show();
                                    }else if("noLogin".equals(result)){
                                        reLoginUpLoadMB();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(context, serverError,
                                            Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }else{
                                Toast.makeText(context, serverError,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
        /**
         * 重新登陆
         */
        protected void reLoginUpLoadMB() {
            // Re-logs in with the stored credentials and, on "success", resends the upload with
            // albumId and the remembered uploadid. Other states are ignored and parse failures are
            // only logged, with no toast in either case.
            OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                    .addParams("phone", userPhone)
                    .addParams("password", password)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            Toast.makeText(context, serverOver,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getString("state").equals("success")) {
                                        UpLoadMB(albumId, uploadid);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
        }
    }
    /**
     * Wires up the exception page. Its retry area rebuilds the normal layout with initview and
     * fetches again, ignoring taps for which isFastClick returns true, while its back icon only
     * finishes this activity.
     */
    public void click(){
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!NoDoubleClickListener.isFastClick()) {
                    initview();
                    getDataFromServer();
                }
            }
        });
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
