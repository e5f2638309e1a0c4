/*
 * Lets the owner edit one album's photos: it loads up to 20 photos from the server into a
 * DragGridView, where a tap picks the cover and a long-press drag reorders them, and it adds new
 * photos through the BGA photo picker. Picked images are downsampled, rotated upright and saved as
 * JPEGs under SDPATH on a background thread. They are then uploaded one at a time, each upload
 * starting the next from its success callback, and the album is reloaded at the end. The chosen
 * cover id lives in the static ChoosePic.choosepicture list and the photo data in the static
 * DragAdapter.datas; both are rewritten on each load, tap and drag end. Saving posts the cover URL
 * and each drag end posts the new order, and when the server answers noLogin both log in again
 * with the stored phone and password and retry.
 */
package com.evterel.fragment.me.myhuace.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.artcircle.photochoose.util.PictureManageUtil;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.photochoose.photo.Item;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.adapter.DragAdapter;
import com.evterel.fragment.me.myhuace.dragview.ChoosePic;
import com.evterel.fragment.me.myhuace.dragview.DragCallback;
import com.evterel.fragment.me.myhuace.dragview.DragGridView;
import com.evterel.fragment.me.myhuace.entity.OneXiangCeEntity;
import com.evterel.fragment.me.myhuace.entity.PhotoSorting;
import com.evterel.utils.InsertStartAndEndUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class EditPicturesActivity extends BaseActivity {
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 0x1;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 0x1;
    private static final String EXTRA_MOMENT = "EXTRA_MOMENT";

    private ImageView iv_back;
    private DragGridView draggridview;
    private TextView tv_commit, tv_add;
    /**
     * Static, so it can be read from the class without an instance; set from the intent in
     * initview and sent with every upload, load and cover request.
     */
    public static String albumId;
    /**
     * Cover URL reported by the last successful load; the photo whose photoUrl equals it is taken
     * as the current cover.
     */
    public static String xCcoverUrl;
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    /**
     * Replaced wholesale by the server's list on each successful load, never merged with earlier
     * photos.
     */
    private ArrayList<OneXiangCeEntity.Data.picture> picturelist = new ArrayList<OneXiangCeEntity.Data.picture>();
    private DragAdapter adapter;
    private String fengmianURL;
    /**
     * Handed to the picker as the list of already-selected images; this class never adds to it.
     */
    public ArrayList<String> emptylist = new ArrayList<>();
    private Dialog loadbar;
    private TextView tv_progress;
    private File mCurrentPhotoFile;
    /**
     * Same path as SDPATH, so the File built in MyThread names exactly the file that saveBitmap
     * writes.
     */
    private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
    /**
     * Index of the next file in filelist to upload, which is also the count of uploads that
     * succeeded in the current batch; reset to 0 before each pick.
     */
    private int number = 0;
    private ArrayList<Item> photoList = new ArrayList<Item>();
    /**
     * Processed JPEG files of the current batch, in the order they were picked; cleared before
     * each pick.
     */
    private ArrayList<File> filelist = new ArrayList<File>();
    private ArrayList<String> images; // 选择的相册的数据源
    private String sendnumber;
    /**
     * Photo id of the cover, captured when a drag starts so the cover can be found again after the
     * drop.
     */
    private String fmid;
    private HashMap<String, Object> map = new HashMap<String, Object>();
    /**
     * Snapshot of photoId and sort for every photo, taken at drag start and passed to
     * PhotoSorting.adjustDataOrder at drag end.
     */
    private ArrayList<HashMap> paixuList = new ArrayList<HashMap>();
    /**
     * Index where the current drag started.
     */
    private int qianposition;
    /**
     * Index of the item marked isSelected (the cover) at drag start; it keeps its old value when
     * no item is marked.
     */
    private int FMposition;
    /**
     * True when the dragged item itself is the cover.
     */
    private boolean isFM;
    private ArrayList<HashMap> sendlist;
    /**
     * Index that receives the cover flag after a drop.
     */
    private int dofm;
    /**
     * Sort value of the last photo in the last loaded list; new uploads get sort values above it.
     */
    private int lastsortnumber;
    private ArrayList<HashMap> resList;
    /**
     * Kept in a field so reLoginSort can resend the same order after logging in again.
     */
    private String sortJson;
    /**
     * Credentials read from preferences; reLoginFM and reLoginSort send them unchanged, null
     * included.
     */
    private String userPhone, password;
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos";
    private int sortstate = 1;
    private int pressCount = 1;
    private TextView tv_infos;

    @Override
    protected void initVariables() {
        TyjActivityManager.addActivity(this, "EditPicturesActivity");
        // The private preferences file "data" holds the saved phone and password; a missing key
        // yields null.
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initview();

    }

    @Override
    protected void loadData() {

    }

    /**
     * 初始化控件,初始化数据
     */
    private void initview() {
        // Also the reload entry point from the error page (see click), so it sets the layout again
        // and clears the per-load lists before reading the intent.
        setContentView(R.layout.act_me_editpictures);
        if (picturelist != null) {
            picturelist.clear();
        }
        sortstate = 1;
        if (paixuList != null) {
            paixuList.clear();
        }
        if (resList != null) {
            resList.clear();
        }
        Intent intent = getIntent();
        albumId = intent.getStringExtra("albumId");
        // Only carried back to ShowMBActivity, together with albumId, when leaving this screen.
        sendnumber = intent.getStringExtra("number");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        // Back returns to ShowMBActivity for the same album instead of simply finishing, with no
        // transition animation.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditPicturesActivity.this, ShowMBActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("number", sendnumber);
                startActivity(intent);
                EditPicturesActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });
        draggridview = (DragGridView) findViewById(R.id.draggridview);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage and camera are both required; when they are already granted the add flow
                // runs at once, otherwise it runs from permissionGranted, and a denial does
                // nothing.
                if (PermissionsUtil.hasPermission(EditPicturesActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
                    // The 20 limit matches the picker count in choicePhotoWrapper and the pageSize
                    // of the load; filelist and number are reset so the upload chain starts at
                    // index 0 for the new batch.
                    if (adapter.datas.size() < 20) {
                        if (filelist != null) {
                            filelist.clear();
                        }
                        number = 0;
                        choicePhotoWrapper();
                    } else {
                        Toast.makeText(getApplicationContext(), "最多上传20张", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    PermissionsUtil.requestPermission(EditPicturesActivity.this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            if (adapter.datas.size() < 20) {
                                if (filelist != null) {
                                    filelist.clear();
                                }
                                number = 0;
                                choicePhotoWrapper();
                            } else {
                                Toast.makeText(getApplicationContext(), "最多上传20张", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {

                        }
                    }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
                }
            }
        });

        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a network. The first chosen id is matched against adapter.datas to
                // get its photoUrl; with no chosen cover, a fixed default image URL is sent
                // instead.
                if (InsertStartAndEndUtils.isNetworkAvailable(EditPicturesActivity.this)) {
                    if (ChoosePic.choosepicture != null) {
                        if (ChoosePic.choosepicture.size() > 0) {
                            for (int i = 0; i < adapter.datas.size(); i++) {
                                if (ChoosePic.choosepicture.get(0).equals(adapter.datas.get(i).photoId)) {
                                    fengmianURL = adapter.datas.get(i).photoUrl;
                                }
                            }
                            UploadFM(fengmianURL);
                        } else {
                            UploadFM("http://img.example/app_img/img.png");
                        }
                    } else {
                        UploadFM("http://img.example/app_img/img.png");
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "网络异常，保存失败", Toast.LENGTH_SHORT).show();
                }


            }
        });

        /*Gridview 数据监听事件，item条目的点击，长按事件*/
        draggridview.setDragCallback(new DragCallback() {
            // Runs only with two or more photos. It records the cover's index and id, whether the
            // dragged item is the cover, and the start index, and it rebuilds the photoId/sort
            // snapshot.
            @Override
            public void startDrag(int position) {
                if (adapter.datas.size() > 1) {
                    for (int i = 0; i < adapter.datas.size(); i++) {
                        if (adapter.datas.get(i).isSelected) {
                            FMposition = i;
                            fmid = adapter.datas.get(i).photoId;
                        }
                    }
                    //是对封面操作，还是对不是封面的操作
                    if (position == FMposition) {
                        isFM = true;
                    } else {
                        isFM = false;
                    }
                    qianposition = position;
                    // Cleared first so the snapshot holds exactly one entry per photo, in the
                    // current grid order.
                    if (paixuList != null && paixuList.size() > 0) {
                        paixuList.clear();
                    }
                    for (int i = 0; i < adapter.datas.size(); i++) {
                        // A new map on each pass is required; reusing one map would make every
                        // list entry the same object holding only the last photo's values.
                        map = new HashMap<String, Object>();
                        String s = adapter.datas.get(i).photoId;//照片的id
                        map.put("photoId", s);//把图片的id放进去了
                        map.put("sort", adapter.datas.get(i).sort);//图片的sort
                        paixuList.add(map);//把数据放到list集合里面去，list集合里面放着的是多条map
                    }

                }
            }

            @Override
            public void endDrag(int position) {

                // The new order comes from PhotoSorting using the start index, the drop index and
                // the snapshot; sortList is sent to the server as a JSON array string, and resList
                // is kept in the field.
                if (adapter.datas.size() > 1) {
                    //根据拖动前后的位置调整排序
                    HashMap<String, Object> stringObjectHashMap = PhotoSorting.adjustDataOrder(qianposition, position, paixuList);

                    ArrayList<HashMap> sortList = (ArrayList<HashMap>) stringObjectHashMap.get("sortList");

                    resList = (ArrayList<HashMap>) stringObjectHashMap.get("resList");

                    JSONArray jsonArray = new JSONArray(sortList);
                    sortJson = String.valueOf(jsonArray);
                    //上传到服务器
                    UploadSort(sortJson);
                    sortstate = 2;
                    // If the cover was not dragged, its index is found again by its photo id in
                    // adapter.datas; if the cover was dragged, it now sits at the drop position.
                    if (!isFM) {
                        for (int i = 0; i < adapter.datas.size(); i++) {
                            if (fmid != null && fmid.equals(adapter.datas.get(i).photoId)) {
                                dofm = i;
                            }
                        }
                    } else {
                        dofm = position;
                    }
                    // All flags are cleared and one is set, so exactly one item shows as cover,
                    // and choosepicture is reset to hold just that item's id.
                    for (int i = 0; i < adapter.datas.size(); i++) {
                        adapter.datas.get(i).isSelected = false;
                    }
                    adapter.datas.get(dofm).isSelected = true;

                    if (ChoosePic.choosepicture != null) {
                        if (ChoosePic.choosepicture.size() > 0) {
                            ChoosePic.choosepicture.clear();
                        }
                    }
                    ChoosePic.choosepicture.add(adapter.datas.get(dofm).photoId);
                    adapter.notifyDataSetChanged();
                }
            }

        });
        draggridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap makes the tapped photo the only cover: every flag is cleared, the tapped
                // one is set, and choosepicture is reset to its id alone.
                draggridview.clicked(position);

                for (int i = 0; i < adapter.datas.size(); i++) {
                    adapter.datas.get(i).isSelected = false;
                }
                adapter.datas.get(position).isSelected = true;

                if (ChoosePic.choosepicture != null) {
                    if (ChoosePic.choosepicture.size() > 0) {
                        ChoosePic.choosepicture.clear();
                    }
                }
                ChoosePic.choosepicture.add(adapter.datas.get(position).photoId);
                adapter.notifyDataSetChanged();
            }
        });

        draggridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Hands the position to DragGridView to begin dragging; returning true consumes
                // the long press so onItemClick does not fire as well.
                draggridview.startDrag(position);
                return true;
            }
        });
        // Initial load; its callback builds the adapter, so adapter is null until the first
        // successful load with photos.
        getDataFromServer(albumId);
    }

    /**
     * 有存储权限时打开图片选择器，否则申请权限
     */
    private void choicePhotoWrapper() {

        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The picker may return at most 20 minus the photos already shown; for example, 14 photos
        // in the album leave 6 picks.
        if (EasyPermissions.hasPermissions(this, perms)) {
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");

            int size = 0;
            if (adapter.datas != null) {
                size = adapter.datas.size();
            }
            startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, 20 - size, emptylist, false), REQUEST_CODE_CHOOSE_PHOTO);
        } else {
            // Without storage permission, EasyPermissions shows the rationale and requests it
            // under REQUEST_CODE_PERMISSION_PHOTO_PICKER.
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片", REQUEST_CODE_PERMISSION_PHOTO_PICKER, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result starts processing. It shows a non-cancelable loading
        // dialog with a spinning icon and a "0/N" progress text, then decodes and saves the images
        // on a worker thread so the UI thread stays free.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            images = BGAPhotoPickerActivity.getSelectedImages(data);
            loadbar = new Dialog(this, R.style.load_dialog);
            View contentView = LayoutInflater.from(this).inflate(R.layout.bar_xiangceloading, null);
            loadbar.setContentView(contentView);
            loadbar.setCancelable(false);
            ImageView iv_rotate = (ImageView) contentView.findViewById(R.id.iv_rotate);
            tv_infos = (TextView) contentView.findViewById(R.id.tv_infos);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_new);
            animation.setInterpolator(new LinearInterpolator());
            iv_rotate.startAnimation(animation);

            tv_progress = (TextView) contentView.findViewById(R.id.tv_progress);
            tv_progress.setText("0" + "/" + images.size());
            loadbar.show();
            new Thread(new MyThread()).start();
        }

    }

    /**
     * Processes every selected path in order, then starts the upload chain; it reads images, which
     * onActivityResult sets before starting the thread.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            try {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < images.size(); i++) {
                    //拿到选择的bitmap
                    Bitmap bitmap = compressOneImageFromFile(images.get(i));
                    //获取到照片的角度
                    int rotate = PictureManageUtil.getCameraPhotoOrientation(images.get(i));
                    //是否旋转图片
                    bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);

                    // A fresh UUID name per image keeps files from one batch or earlier batches
                    // from overwriting each other, since saveBitmap deletes any file with the same
                    // name.
                    mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
                    Item item = new Item();
                    item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
                    // saveBitmap writes into SDPATH, the same directory as PHOTO_DIR; the path is
                    // added to filelist even when saving failed, because saveBitmap only prints
                    // its errors.
                    saveBitmap(bitmap, mCurrentPhotoFile.getName());
                    photoList.add(item);
                    File file = new File(item.getPhotoPath());
                    filelist.add(file);
                }
                //判断是否有网络
                if (InsertStartAndEndUtils.isNetworkAvailable(EditPicturesActivity.this)) {
                    if (filelist.size() > 0) {
                        //上传服务器
                        UpLoadPic(String.valueOf(number), "图片" + number, filelist.get(number));
                    }
                } else {
                    // The Toast is posted to the UI thread because this code runs on the worker
                    // thread.
                    loadbar.dismiss();
                    // Toast 需要在主线程显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "网络异常，添加失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadbar.dismiss();
            }


        }
    }

    /**
     * 一个相册里面上传多张图片
     */
    private void UpLoadPic(String sort, String name, File file) {
        // Sort value is (index + 1) * 1024 above the last loaded sort; with lastsortnumber 3072,
        // index 0 sends 4096 and index 1 sends 5120, so new photos follow existing ones in pick
        // order.
        int sendsort = (Integer.parseInt(sort) + 1) * 1024 + lastsortnumber;

        OkHttpUtils.post()
                .url(URLTOServer.UpLoadXiangP)
                .addParams("albumId", albumId)
                .addParams("Sort", String.valueOf(sendsort))
                .addFile("imgFile", file.getName(), file)
                .addParams("imgFileName", file.getName())
                .build().execute(new StringCallback() {
            // A network failure aborts the batch: the remaining files are not sent and the screen
            // closes.
            @Override
            public void onError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(EditPicturesActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                EditPicturesActivity.this.finish();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("state");
                        if ("success".equals(result)) {
                            // On success the count moves on and the progress text shows it; with 3
                            // files, the third success makes number 3, which is greater than 2, so
                            // the dialog closes and the album reloads.
                            number++;
                            tv_progress.setText(number + "/" + filelist.size());
                            if (number > filelist.size() - 1) {
                                loadbar.dismiss();
                                getDataFromServer(albumId);
                            } else {
                                UpLoadPic(String.valueOf(number), "图片" + number, filelist.get(number));
                            }
                        } else if ("error".equals(result)) {
                            loadbar.dismiss();
                            Toast.makeText(EditPicturesActivity.this, serverError, Toast.LENGTH_SHORT).show();
                            EditPicturesActivity.this.finish();
                        } else if ("noLogin".equals(result)) {
                            loadbar.dismiss();
                        }
                    } catch (JSONException e) {
                        loadbar.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    loadbar.dismiss();
                    Toast.makeText(EditPicturesActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 从服务器拿照片列表
     */
    private void getDataFromServer(String albumId) {
        // Requests page 1 with pageSize 20 and range own, so at most 20 photos are shown.
        OkHttpUtils.post()
                .url(URLTOServer.GetOneXiangCe)
                .addParams("pageSize", "20")
                .addParams("range", "own")
                .addParams("albumId", albumId)
                .addParams("page", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // On failure the screen switches to the shared error layout, and click binds its
                // reload and back views.
                setContentView(StaticData.exceptionPage);
                EditPicturesActivity.this.click();
                Toast.makeText(EditPicturesActivity.this, serverOver, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("state");
                        if ("success".equals(result)) {
                            Gson gson = new Gson();
                            OneXiangCeEntity entity = gson.fromJson(response, OneXiangCeEntity.class);
                            xCcoverUrl = entity.data.coverUrl;
                            if (picturelist != null) {
                                picturelist.clear();
                            }
                            picturelist = entity.data.pictures;
                            if (picturelist != null) {
                                if (picturelist.size() > 0) {
                                    // choosepicture is rebuilt from the photos whose URL equals
                                    // the cover URL; if none matches it stays empty, and saving
                                    // falls back to the default image.
                                    if (ChoosePic.choosepicture != null) {
                                        if (ChoosePic.choosepicture.size() > 0) {
                                            ChoosePic.choosepicture.clear();
                                        }
                                    }
                                    for (int i = 0; i < picturelist.size(); i++) {
                                        if (xCcoverUrl != null) {
                                            if (xCcoverUrl.equals(picturelist.get(i).photoUrl)) {
                                                ChoosePic.choosepicture.add(picturelist.get(i).photoId);
                                            }
                                        }
                                    }
                                    // The base for new upload sort values is taken from the last
                                    // element of the returned list.
                                    lastsortnumber = picturelist.get(picturelist.size() - 1).sort;
                                    //把数据给适配器，刷新适配器
                                    adapter = new DragAdapter(EditPicturesActivity.this);
                                    adapter.setDatas(picturelist);
                                    draggridview.setAdapter(adapter);
                                } else {
                                    //空相册：清掉上一个相册留下的相片和封面
                                    DragAdapter.datas.clear();
                                    ChoosePic.choosepicture.clear();
                                }
                            }
                        } else if ("error".equals(result)) {
                            setContentView(StaticData.exceptionPage);
                            EditPicturesActivity.this.click();
                            Toast.makeText(EditPicturesActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("noLogin".equals(result)) {
                        }
                    } catch (JSONException e) {
                        setContentView(StaticData.exceptionPage);
                        EditPicturesActivity.this.click();
                        e.printStackTrace();
                    }
                } else {
                    setContentView(StaticData.exceptionPage);
                    EditPicturesActivity.this.click();
                    Toast.makeText(EditPicturesActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 点击保存，把选择的封面保存到服务器
     */
    private void UploadFM(String fengmianURL) {
        // Stored in the field so reLoginFM can resend the same URL after logging in again.
        this.fengmianURL = fengmianURL;
        OkHttpUtils.post()
                .url(URLTOServer.UpdateXCFM)
                .addParams("coverUrl", fengmianURL)
                .addParams("albumId", albumId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(EditPicturesActivity.this, serverOver, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("state");
                        // On success it returns to ShowMBActivity with the album id and count,
                        // just as the back button does.
                        if ("success".equals(result)) {
                            Intent intent = new Intent(EditPicturesActivity.this, ShowMBActivity.class);
                            intent.putExtra("albumId", albumId);
                            intent.putExtra("number", sendnumber);
                            startActivity(intent);
                            EditPicturesActivity.this.finish();
                            overridePendingTransition(0, 0);
                        } else if ("error".equals(result)) {
                            Toast.makeText(EditPicturesActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("noLogin".equals(result)) {
                            reLoginFM();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(EditPicturesActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 拖动排序后调用此接口，保存拖动后的信息到服务器
     */
    private void UploadSort(String sortJson) {
        // Posts the whole order as one JSON string; success only shows a toast, and the local grid
        // is not reloaded.
        OkHttpUtils.post()
                .url(URLTOServer.UpdateSort)
                .addParams("sortList", sortJson)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(EditPicturesActivity.this, serverOver, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("state");
                        if ("success".equals(result)) {
                            Toast.makeText(EditPicturesActivity.this, "已调整顺序", Toast.LENGTH_SHORT).show();
                        } else if ("error".equals(result)) {
                            Toast.makeText(EditPicturesActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("noLogin".equals(result)) {
                            reLoginSort();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(EditPicturesActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 重新登录后再保存封面
     */
    protected void reLoginFM() {
        // A failed re-login is ignored; a successful one resends the cover using the URL saved by
        // UploadFM.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String state = jsonObject.getString("state");
                        if (state.equals("success")) {
                            UploadFM(fengmianURL);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Mirrors reLoginFM but resends the last drag order from sortJson.
     */
    protected void reLoginSort() {
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String state = jsonObject.getString("state");
                        if (state.equals("success")) {
                            UploadSort(sortJson);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Decodes twice: first only the bounds, to pick a sample size that brings the longer side near
     * 1400, then the pixels at that size.
     */
    private Bitmap compressOneImageFromFile(String srcPath) {

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 1400;
        float ww = 1400;
        int be = 1;
        // Example: 6000x4000 gives (int)(6000/1400) = 4, and 3000x4500 gives (int)(4500/1400) = 3;
        // images with no side over 1400 keep 1.
        if (w >= h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置采样率
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;//这里的bitmap是已经压缩过后的bitmap

    }

    /**
     * Writes the bitmap as a quality-98 JPEG into SDPATH, creating the directory if needed and
     * replacing any same-named file; errors are only printed.
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        try {
            // An empty name checks SDPATH itself, since the name is appended with no separator.
            if (!isFileExist("")) {
                createSDDir("");
            }
            File f = new File(SDPATH, picName);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(f);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 98, out);
                out.flush();
            } finally {
                out.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates fileName onto SDPATH directly, so callers pass an empty string or a name with a
     * leading separator.
     */
    public static boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        file.isFile();
        return file.exists();
    }

    /**
     * File.mkdir creates only the last path level and only when external storage is mounted; the
     * File is returned whether or not it was created.
     */
    public static File createSDDir(String dirName) throws IOException {
        File dir = new File(SDPATH + dirName);
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            System.out.println("createSDDir:" + dir.getAbsolutePath());
            System.out.println("createSDDir:" + dir.mkdir());
        }
        return dir;
    }

    public String getPhotoFileName() {
        UUID uuid = UUID.randomUUID();
        return uuid + ".jpg";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(EditPicturesActivity.this, ShowMBActivity.class);
            intent.putExtra("albumId", albumId);
            intent.putExtra("number", sendnumber);
            startActivity(intent);
            EditPicturesActivity.this.finish();
            overridePendingTransition(0, 0);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * 重新加载
     */
    public void click() {
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NoDoubleClickListener.isFastClick()) {
                    EditPicturesActivity.this.initview();
                }

            }
        });

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditPicturesActivity.this.finish();
            }
        });

    }
}
