/*
 * Previews an artwork hung in one of five scene backgrounds, chosen by the "position" extra.
 * onCreate reads the size from "goodsSize" and checks it against the scene's limit: 200 for
 * position 1 and 300 for the others. If it fits, the activity fetches the artwork's picture URL
 * and sets the image width in proportion to the screen width. The layout holding the image is made
 * visible once the image loads. The touch listener moves that layout by the finger's
 * raw-coordinate movement and keeps it inside the screen size measured in onCreate.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景预览
 */

public class ScenesActivity extends Activity {
    // 图片展示
    private ImageView img1;
    // 装图片的RelativeLayout
    private RelativeLayout relativeLayout1;
    /**
     * Shows the scene picture at path behind the artwork.
     */
    private ImageView back_ground;
    // 商品Id
    private String goodsId, viewPicture, goodsWidth, goodsHeight;
    // 图片缓存配置类
    private DisplayImageOptions displayImageOptions;
    //    屏幕宽
    private int screenWidth;
    //  屏幕高
    private int screenHeight;
    // 场景序号
    private int position;
    /**
     * The entry of threeMeters selected by position.
     */
    private String path;
    private Dialog loadbar = null;
    private Bitmap thumb;
    //场景背景图片路径
    private String[] threeMeters = {"http://img.shop.example/app_img/mall/scene_3/img_scenes_parlor.jpg",
           "http://img.shop.example/app_img/mall/scene_3/img_scenes_bedroom.jpg",
           "http://img.shop.example/app_img/mall/scene_3/img_scenes_restaurant.jpg",
           "http://img.shop.example/app_img/mall/scene_3/img_scenes_study.jpg",
           "http://img.shop.example/app_img/mall/scene_3/img_scenes_office.jpg"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //   接受数据
        Intent it = getIntent();
        goodsId = it.getStringExtra("goodsId");
        String goodsSize = it.getStringExtra("goodsSize");
        // Defaults to 0. It indexes the five-entry threeMeters array, so only 0 to 4 are valid.
        position = it.getIntExtra("position",0);
        path = threeMeters[position];
        if (goodsSize != null) {
            // The part before "×" becomes the height, and the part after it, with "cm" removed,
            // becomes the width. For example, "80×120cm" gives height "80" and width "120".
            // Without "×", indexOf returns -1 and substring(0, -1) throws.
            int index = goodsSize.indexOf("×");
            //截取宽度
            goodsWidth = goodsSize.substring(index + 1).replace("cm", "");
            //截取高度
            goodsHeight = goodsSize.substring(0, index);

        }

        // 拖动图片可调整位置
        Toast.makeText(ScenesActivity.this, "拖动图片可调整位置", Toast.LENGTH_LONG).show();
        setContentView(R.layout.act_scenes);
        // 初始化配置
        ImageLoaderUtils.initBigImageLoader(ScenesActivity.this);
        // 获取DisplayImageOptions图片缓存配置类
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        img1 = (ImageView) findViewById(R.id.imageView1);
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        back_ground=((ImageView) findViewById(R.id.back_ground));
        //加载场景背景图片
        ImageLoader.getInstance().displayImage(path, back_ground, displayImageOptions);
        // Pixel sizes used both to scale the artwork and to bound dragging.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //判断作品尺寸是否支持预览场景
        if(position==1){
            // If "goodsSize" is absent, both strings stay null and Integer.valueOf throws a
            // NumberFormatException; non-integer text such as "80.5" throws too. Example: 150 by
            // 180 fits the 200 limit, while 250 does not.
            if(Integer.valueOf(goodsWidth) <=200 && Integer.valueOf(goodsHeight) <=200){
                getCollectionBasisFromServer();
            }else {
                Toast.makeText(this, "作品尺寸不支持此场景预览", Toast.LENGTH_SHORT).show();
            }
        }else{
            if(Integer.valueOf(goodsWidth) <=300 && Integer.valueOf(goodsHeight) <=300){
                getCollectionBasisFromServer();
            }else{
                Toast.makeText(this,"作品尺寸不支持此场景预览", Toast.LENGTH_SHORT).show();
            }
        }
        // Attached whether or not the preview is supported, so the layout can be dragged either
        // way.
        relativeLayout1.setOnTouchListener(movingEventListener);

    }
    /*
初始化loading
 */
    public void initProgressDialog() {

        // setCancelable(false) also stops the back key from closing the dialog while the request
        // runs.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.setCancelable(false);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }
    private void getCollectionBasisFromServer() {
        initProgressDialog();
        OkHttpUtils.post().url(URLTOServer.viewDetails)
                .addParams("goodsId", goodsId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(ScenesActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("success")) {
                            JSONObject obj_one_goods = obj.getJSONObject("data");
                            //取出viewPicture
                            viewPicture = obj_one_goods.getString("viewPicture").replace("orgImg", "bigAbbrImg");
                            if (position == 1) {
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img1.getLayoutParams();
                                // The screen width stands for 200 size units in this scene.
                                // Example: a width of 100 on a 1080 px screen gives 100 * 1080 /
                                // 200 = 540 px. Multiplying first keeps precision before the
                                // integer division truncates.
                                lp.width = Integer.valueOf(goodsWidth) * screenWidth / 200;
                                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                img1.setLayoutParams(lp);
                            } else {
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img1.getLayoutParams();
                                // The same scaling for 300 units: 100 * 1080 / 300 = 360 px. The
                                // height wraps the content, so the image keeps its own
                                // proportions.
                                lp.width = Integer.valueOf(goodsWidth) * screenWidth / 300;
                                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                img1.setLayoutParams(lp);
                            }
                            // The layout is made visible only when the image loads. A failed load
                            // only closes the loading dialog.
                            ImageLoader.getInstance().displayImage(viewPicture, img1, null, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    loadbar.dismiss();
                                    relativeLayout1.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    loadbar.dismiss();
                                }
                            });
                        } else if (state.equals("error")) {
                            loadbar.dismiss();
                            Toast.makeText(ScenesActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    loadbar.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
    /*
 *实现拖动事件的监听器
 */
    private View.OnTouchListener movingEventListener = new View.OnTouchListener() {
        //   上次触摸点的屏幕坐标
        int lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // lastX and lastY hold raw screen coordinates, so each move is measured relative to
            // the screen, not the view.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 手指被按下
                    lastX = (int) event.getRawX(); // 事件相对于屏幕起始点的x轴坐标
                    lastY = (int) event.getRawY(); // 事件相对于屏幕起始点的y轴坐标
                    break;
                case MotionEvent.ACTION_MOVE: // 移动
                    int dx = (int) event.getRawX() - lastX; // 记录本次x轴的增量
                    int dy = (int) event.getRawY() - lastY; // 记录本次y轴的增量
                    int left = v.getLeft() + dx; // left表示v的左边与其父例最左以距离
                    int top = v.getTop() + dy; // top表示v的顶边与其父例最上以距离
                    int right = v.getRight() + dx; // right表示v的右边与其父例最右以距离
                    int bottom = v.getBottom() + dy; // bottom表示v的底边与其父例最下以距离

                    // 保证不拖出屏幕
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }

                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - v.getWidth();
                    }

                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }

                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }
                    // Places the view directly with the new bounds, without changing its layout
                    // params.
                    v.layout(left, top, right, bottom); // 将自己安放到指定位置
                    // The start point is updated after every move, so each later delta is relative
                    // to the last move and not to the first touch.
                    lastX = (int) event.getRawX(); // 记录本次移动事件相对于屏幕起始点坐标x
                    lastY = (int) event.getRawY(); // 记录本次移动事件相对于屏幕起始点坐标y
                    break;
                default:
                    break;
            }

            // Returning true for every event, including ACTION_DOWN, keeps the later move events
            // coming to this listener.
            return true;
        }
    };

}
