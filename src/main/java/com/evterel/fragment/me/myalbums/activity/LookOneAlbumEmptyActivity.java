/*
 * Shows an art album that has no works yet. It reads the album id and title from the launching
 * intent, fetches the album's details from the server, and keeps the music, cover, name,
 * description, show flag and labels it returns in fields. A menu screen is opened for a result. On
 * return, the chosen item either shows a notice that the album has no works or forwards the stored
 * details to CreateArtAlbum for editing. The add-work text opens MoveToAlbumActivity with the same
 * album id.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.find.activity.CreateArtAlbum;
import com.evterel.fragment.me.myalbums.entity.OneAlbumDetailEntity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
* 没有作品的画册详情
*/
public class LookOneAlbumEmptyActivity extends Activity {

	private ImageView iv_back;
	private ImageView iv_menu;
	private TextView tv_title;	
	private String userPhone;
	private String password;
	private String title;
	private String albumId;
	private TextView tv_addwork;
	/**
	 * Request code for the menu screen. onActivityResult only reacts when a result comes back with
	 * this code and RESULT_OK.
	 */
	private final int ALBUM_SELECTS = 1011;
	
	/**
	 * These fields are filled by parseData from the server's album record and are read only when
	 * the edit item is chosen. They stay null if the menu is used before a reply is parsed, so the
	 * edit screen then gets null extras.
	 */
	private String musicName;
	private String musicId;
	private String musicUrl;
	private String artAlbumCoverPath;
	private String artAlbumName;
	private String artAlbumDes;
	private String artAlbumFlag;
	/**
	 * Built as an ArrayList in parseData, so the cast to ArrayList in onActivityResult holds. It
	 * is null until a reply with a label array has been parsed.
	 */
	private List<String> artAlbumSign;
	
	// 服务器异常
	private String serverError = "服务器异常";	
	private String serverOver = "网络异常";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_lookonealbumempty);
		
		TyjActivityManager.addActivity(this,"LookOneAlbumEmptyActivity");
		
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		albumId = intent.getStringExtra("albumId");
	
		// The request is asynchronous, so initview runs before any reply arrives. The title shown
		// comes from the intent, not from the server.
		getDataFromServer();
		initview();
	}
	private void initview() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		iv_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LookOneAlbumEmptyActivity.this, LookOneAlbumMenuActivity.class);
				startActivityForResult(intent, ALBUM_SELECTS);
				// Passing 0, 0 turns off the transition animation, so the menu appears in place
				// over this screen.
				overridePendingTransition(0, 0);
			}
		});
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		tv_addwork = (TextView) findViewById(R.id.tv_addwork);
		tv_addwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),MoveToAlbumActivity.class);
				// Only the album id is passed to the screen that adds works.
				intent.putExtra("albumId", albumId);
				startActivity(intent);
			}
		});
	
	}
	
    @Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		// The back key is handled here by finishing directly and returning false. Every other key
		// goes to the default handling.
		boolean ret = false ;
		switch(keyCode)  
		{  
		case KeyEvent.KEYCODE_BACK:  
			finish();
			break ;  
		default :  
			ret = super.onKeyDown(keyCode, event);  
			break ;   
		}  
		return ret ;  
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  if(resultCode == Activity.RESULT_OK){
	   switch(requestCode){
	   case ALBUM_SELECTS:
		   // The choice is read through LookOneAlbumMenuActivity's static getter rather than from
		   // the returned data intent.
		   String selectitem = LookOneAlbumMenuActivity.getSelect();		   
		   // A null or empty choice does nothing.
		   if(selectitem==null||"".equals(selectitem)){
			   
		   }else if("分享".equals(selectitem)){
			   
			   // The "share" item is refused with a toast, since the album holds no works.
			   Toast.makeText(getApplicationContext(), "您还未添加作品！", Toast.LENGTH_SHORT).show();
			   
		   }else if("编辑画册信息".equals(selectitem)){
			   
			   // The stored album details are forwarded for editing. The album id goes under the
			   // key "artalbumId", with a lowercase a.
			   Intent intent = new Intent(getApplicationContext(),CreateArtAlbum.class);
			   intent.putExtra("MusicName", musicName);
               intent.putExtra("MusicId", musicId); 
               intent.putExtra("MusicUrl", musicUrl);
               intent.putExtra("artAlbumCoverPath", artAlbumCoverPath);
               intent.putExtra("artAlbumName", artAlbumName);
               intent.putExtra("artAlbumDes", artAlbumDes);
               intent.putExtra("artAlbumFlag", artAlbumFlag);
               intent.putExtra("artalbumId", albumId);
               intent.putStringArrayListExtra("artAlbumSign", (ArrayList<String>) artAlbumSign);
               intent.putExtra("type", "0");
			   startActivity(intent);
			   
		   }else if("管理作品".equals(selectitem)){			   
			   // The "manage works" item is refused the same way.
			   Toast.makeText(getApplicationContext(), "您的画册还未添加作品", Toast.LENGTH_SHORT).show();
		   }
	    break;
	   }
	  }
	  
	 }
	 
	 /**
	  * Posts albumId with page 1 and pageSize 40. MyStringCallback hands the reply to parseData,
	  * or shows the network error toast if the request fails.
	  */
	 private void getDataFromServer() {//请求画册作品
			OkHttpUtils
			.post()
			.url(URLTOServer.lookForAlbumPictures)
			.addParams("albumId", albumId)
			.addParams("page", "1")
			.addParams("pageSize", "40")			
			.build()
			.execute(new MyStringCallback());			
		}
 
	 private class MyStringCallback extends StringCallback {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(getApplicationContext(), serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {	
				parseData(response);
			}
		}
	 
	 /**
	  * Only a "success" state fills the album fields. An "error" state shows the server error
	  * toast, while "noLogin" or any other value does nothing. A reply that is not valid JSON ends
	  * in the outer catch.
	  */
	 private void parseData(String response) {
			if(response==null){//从网络上拿到的数据为空
				Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonobj = new JSONObject(response);
					// getString throws if "state" is missing. The outer catch logs it and shows the
					// server error message.
					String state = jsonobj.getString("state");
					if("success".equals(state)){//返回数据成功
						Gson gson = new Gson();		
						//画册信息	
						OneAlbumDetailEntity onealbum = gson.fromJson(response,	OneAlbumDetailEntity.class);
						// The inner try lets a missing field inside "data" show the toast without
						// reaching the outer catch. Fields are set in order, so if "describe" is
						// missing, the fields from musicName through the title are already
						// updated, and the description and show flag keep their earlier values.
						try {
							
							JSONObject obj_data = new JSONObject(response).getJSONObject("data");
							JSONObject obj_data_album = obj_data.getJSONObject("ArtPictureAlbum");
							
							// For a label array ["a","b"], the loop makes artAlbumSign a new list
							// holding a and b. If "label" is missing, the exception comes before
							// any field is set, and artAlbumSign keeps its old value.
							JSONArray obj_data_album_label = obj_data_album.getJSONArray("label");
							artAlbumSign = new ArrayList<String>();
							for(int j=0;j<obj_data_album_label.length();j++){
								artAlbumSign.add(obj_data_album_label.getString(j));
							}

							musicName = obj_data_album.getString("musicName");
							musicId = obj_data_album.getString("musicId");
							musicUrl = obj_data_album.getString("musicUrl");
							artAlbumCoverPath = obj_data_album.getString("coverPath");
							artAlbumName = obj_data_album.getString("title");
							artAlbumDes = obj_data_album.getString("describe");
							artAlbumFlag = obj_data_album.getString("showFlag");							
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
						}																		
					}else if("error".equals(state)){//返回数据异常						
						Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
					}else if("noLogin".equals(state)){						
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
				}			
			}
			
		}

}
