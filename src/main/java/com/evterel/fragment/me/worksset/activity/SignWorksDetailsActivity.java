/*
 * Shows the details of a single work, fetched from the server by the worksId the screen was opened
 * with. initVariables reads the id, and initViews sets the layout, registers the screen in
 * TyjActivityManager and binds the views. loadData then calls getWorksInfo, which writes into
 * those views, so they must be bound before it runs. getWorksInfo shows a loading dialog, posts
 * the id, fills the text fields and images from the "worksInfo" object and dismisses the dialog in
 * its callbacks. worksCodeDeal turns the numeric class codes into the displayed category label,
 * and tapping the picture opens it in PhotoviewActivity.
 */
package com.evterel.fragment.me.worksset.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.activity.PhotoviewActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.CircleImageView;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品集内部品作品详情页
 */
public class SignWorksDetailsActivity extends BaseActivity
{
    /**
     * Id of the work on display; read once from the intent, posted by getWorksInfo and wrapped
     * into an array by the user_operate button.
     */
    private String worksId;
    private TextView title_name;

    private TextView user_operate;
    private ImageView image;
    private TextView name;
    private TextView classis;
    private TextView author;
    private TextView build_info;
    private CircleImageView portate;

    /**
     * Loading dialog, created lazily by initProgressDialog and reused later; getWorksInfo shows it
     * before the request and dismisses it in both callbacks.
     */
    public Dialog loadbar;
    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        worksId = intent.getStringExtra("worksId");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_sign_works_details);
        TyjActivityManager.addActivity(this, "SignWorksDetailsActivity");
        initview();
    }

    private void initview() {
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title_name=(TextView)findViewById(R.id.title_name);
        user_operate=(TextView)findViewById(R.id.user_operate);
        user_operate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when the intent carried no worksId. Otherwise the id becomes a
                // one-element JSON array, for example worksId "42" gives the string ["42"], sent
                // as "worksIds" with intenttype "detail".
                if(worksId!=null){
                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(worksId);
                    Intent intent = new Intent(SignWorksDetailsActivity.this,ChooseWorkSetActivity.class);
                    intent.putExtra("worksIds", String.valueOf(jsonArray));
                    intent.putExtra("intenttype", "detail");
                    startActivity(intent);
                }
            }
        });
        // This id comes from the com.yongchun.library resources; if the layout lacks it, image is
        // null and the later displayImage and setOnClickListener calls fail.
        image=(ImageView)findViewById(com.yongchun.library.R.id.image);
        name=(TextView)findViewById(R.id.name);
        classis=(TextView)findViewById(R.id.classis);
        portate=(CircleImageView)findViewById(R.id.portate);
        author=(TextView)findViewById(R.id.author);
        build_info=(TextView)findViewById(R.id.build_info);
    }

    @Override
    protected void loadData() {
        getWorksInfo();
    }

    /**
     * Requests the work by "worksId" and fills the screen from data.worksInfo when the state is
     * "success"; other states show a toast or nothing, and the loading dialog is dismissed after
     * every reply.
     */
    private void getWorksInfo() {
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(URLTOServer.getWrtInfo)
                .addParams("worksId", worksId)
                .build()
                .execute(new StringCallback()
                {

                    @Override
                    public void onError(Call call, Exception e)
                    {
                        Toast.makeText(SignWorksDetailsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        // Dismissal is needed in both callbacks because initProgressDialog showed
                        // the dialog before the request was sent.
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("state");
                                if ("success".equals(result)) {
                                    // getJSONObject throws when "data" or "worksInfo" is missing;
                                    // the outer catch then logs it, and control still reaches the
                                    // dismiss at the end of onResponse.
                                    JSONObject obj_data = jsonObject.getJSONObject("data");
                                    JSONObject worksInfo= obj_data.getJSONObject("worksInfo");
                                    String viewPicture = null;
                                    // viewPicture is optional: when the key is missing, getString
                                    // throws, this inner catch leaves viewPicture null, and the
                                    // picture falls back to showPicture. The fields read after
                                    // this point have no such guard, so a missing key sends
                                    // control to the outer catch.
                                    try{
                                        viewPicture=worksInfo.getString("viewPicture");
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    String worksName =worksInfo.getString("worksName");
                                    String firstClass =worksInfo.getString("firstClass");
                                    String thirdClass =worksInfo.getString("thirdClass");
                                    String height =worksInfo.getString("height");
                                    String width =worksInfo.getString("width");
                                    String authorName =worksInfo.getString("authorName");
                                    String textDescription =worksInfo.getString("textDescription");
                                    String showPicture =worksInfo.getString("showPicture");
                                    String portrait =worksInfo.getString("portrait");

                                    if( worksName!=null ){
                                        name.setText(worksName);
                                        title_name.setText(worksName);
                                    }
                                    if( firstClass!=null && thirdClass !=null){
                                        // Example: firstClass "2", thirdClass "9", height "60" and
                                        // width "40" give the second group's default label from
                                        // worksCodeDeal, followed by "/60", a separator, "40" and
                                        // "cm"; height and width are shown as received.
                                        classis.setText(worksCodeDeal(firstClass, thirdClass)+"/"+height+"\u00d7"+width+"cm");
                                    }
                                    if(authorName!=null){
                                        author.setText(authorName);
                                    }

                                    if( textDescription !=null){
                                        build_info.setText(textDescription);
                                    }

                                    // The same drawable appears while loading and on failure;
                                    // RGB_565 uses two bytes per pixel instead of four, which
                                    // halves bitmap memory.
                                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                                            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                                            .showImageOnLoading(R.drawable.load_new_tyj)
                                            .showImageOnFail(R.drawable.load_new_tyj).build();
                                    // In either URL, "orgImg" is replaced with "bigAbbrImg" before
                                    // loading; a URL without that substring loads unchanged.
                                    if (viewPicture != null) {
                                        ImageLoader.getInstance().displayImage(
                                                viewPicture.replace("orgImg","bigAbbrImg"), image, options);
                                    }else {
                                        ImageLoader.getInstance().displayImage(
                                                showPicture.replace("orgImg","bigAbbrImg"), image, options);
                                    }
                                    // 点击查看的图片与当前显示的一致
                                    final String finalViewPicture = viewPicture != null ? viewPicture : showPicture;
                                    image.setOnClickListener(new View.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(View v)
                                        {
                                            // The viewer gets a one-element list and opens it at
                                            // index 0.
                                            ArrayList<String> arrayPath = new ArrayList<String>();
                                            arrayPath.add(finalViewPicture.replace("orgImg","bigAbbrImg"));
                                            Intent intent = new Intent();
                                            intent.setClass(SignWorksDetailsActivity.this, PhotoviewActivity.class);
                                            intent.putExtra("photo_position", 0);
                                            intent.putStringArrayListExtra("url", arrayPath);
                                            startActivity(intent);
                                        }
                                    });

                                    // with(this) ties the load to this activity's lifecycle;
                                    // skipMemoryCache(false) keeps memory caching on, and
                                    // DiskCacheStrategy.ALL caches both the source and the resized
                                    // image on disk.
                                    Glide.with(SignWorksDetailsActivity.this).load(portrait).error(R.drawable.load_new_tyj).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(portate);

                                } else if ("error".equals(result)) {
                                    // Any state other than success, error and illegal shows
                                    // nothing, but the dialog is still dismissed below.
                                    Toast.makeText(SignWorksDetailsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                } else if ("illegal".equals(result)) {
                                    Toast.makeText(SignWorksDetailsActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(SignWorksDetailsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                        // Reached for null and non-null responses alike, including after a
                        // JSONException was caught above.
                        loadbar.dismiss();
                    }
                });

    }

    /**
     * Creates the dialog on the first call and only shows it again on later calls, so repeated
     * loads reuse one Dialog; a touch outside does not close it.
     */
    public void initProgressDialog()
    {
        if (null == loadbar)
        {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else
        {
            loadbar.show();
        }
    }
    /**
     * Maps two numeric codes to a label of the form type/subtype. firstClass 1 has subtype cases 1
     * to 3 and firstClass 2 has cases 1 to 5, each with a default for other thirdClass values.
     * firstClass 3 has no subtype, so the label ends in a bare slash. Any other firstClass leaves
     * both parts empty and returns "/".
     */
    private String worksCodeDeal(String code1, String code3) {
        String type="";
        String sontype="";
        // Integer.parseInt throws NumberFormatException for non-numeric or empty codes. Example:
        // code1 "2" and code3 "4" select case 4 of the second switch.
        int bcode1=Integer.parseInt(code1);
        int bcode3=Integer.parseInt(code3);
        if(1==bcode1){
            type="\u56fd\u753b";
            switch (bcode3) {
                case 1:
                    sontype="\u5c71\u6c34";
                    break;
                case 2:
                    sontype="\u82b1\u9e1f";
                    break;
                case 3:
                    sontype="\u4eba\u7269";
                    break;
                default:
                    sontype="\u5176\u4ed6";
                    break;
            }
        }
        if(2==bcode1){
            type="\u4e66\u6cd5";
            switch (bcode3) {
                case 1:
                    sontype="\u6977\u4e66";
                    break;
                case 2:
                    sontype="\u884c\u4e66";
                    break;
                case 3:
                    sontype="\u8349\u4e66";
                    break;
                case 4:
                    sontype="\u96b6\u4e66";
                    break;
                case 5:
                    sontype="\u7bc6\u6587";
                    break;
                default:
                    sontype="\u5176\u4ed6";
                    break;
            }
        }
        // Code 3 ignores bcode3, so any thirdClass value gives the same label.
        if(3==bcode1){
            type="\u6cb9\u753b";
            sontype="";
        }
        return type+"/"+sontype;
    }
}
