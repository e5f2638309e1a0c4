/*
 * Runs a search screen that keeps past search terms in the local SQLite table recodehis_table,
 * shows them under a header view in a ListView, and starts a results activity for a typed or
 * tapped term. onResume loads every saved term into historylist and builds the adapter. Typing
 * narrows that same list with a substring query, and clearing the box reloads it in full. The
 * header toggles searchType between collection and store. A non-null shopId from the intent hides
 * that toggle and sends every search to the in-store results screen instead.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.buy.adapter.SearchShopAdapter;
import com.evterel.fragment.shoppingmall.utils.StuDBHelper;
import com.evterel.utils.TyjApplication;

import java.util.ArrayList;
import java.util.List;

public class SearchShopActivity extends BaseActivity {

    private static final String TAG = "SearchShopActivity";
    /**
     * Shared by the adapter, the duplicate check and the item-click lookup, so it holds whatever
     * the last load or filter put there.
     */
    private List<String> historylist = new ArrayList<String>();//查询历史记录
    private ImageView iv_del;//清除搜索框内容
    private EditText search_content;//搜索内容
    private ListView search_history;//历史记录
    private TextView tv_cancel;//搜索
    private Dialog loadbar;
    private TextView search_fenlei;//搜索分类
    private ImageView iv_search;//搜索框图标
    /**
     * Only "collection" and "store" are ever assigned, and every branch on it tests just these two
     * values.
     */
    private String searchType = "collection";
    private SearchShopAdapter adapter;
    /**
     * Set from the launching intent's "shopId" extra, and null when the extra is absent, which
     * means the whole mall is searched.
     */
    private String shopId = null;//店铺Id

    @Override
    protected void initVariables() {
        shopId = getIntent().getStringExtra("shopId");
    }

    @Override
    protected void loadData() {

    }

    /**
     * Every resume rebuilds the list from the table and replaces the adapter, so terms saved while
     * away are shown. It needs search_history to have been assigned by initViews first.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Cleared first so a previous load or filtered result is not kept alongside the fresh
        // rows.
        historylist.clear();
        //取出历史记录
        StuDBHelper dbHelper = new StuDBHelper(SearchShopActivity.this, "recodee.db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("recodehis_table", new String[]{"history_content"},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            String history_content = cursor.getString(cursor.getColumnIndex("history_content"));
            Log.d(TAG, "insertRecode: lishijilu" + history_content);
            historylist.add(history_content);          //添加到list集合
        }
        db.close();
        // A new adapter is created here, and clearSqlite and querySqlite later call
        // notifyDataSetChanged on it. Those methods need onResume to have run at least once before
        // them.
        adapter = new SearchShopAdapter(SearchShopActivity.this, historylist);
        search_history.setAdapter(adapter);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_search_shop_list);

        // Every search control sits in this header, which is added to the history ListView.
        // History rows therefore start at list position 1.
        View head_view = View.inflate(SearchShopActivity.this, R.layout.act_search_shop, null);
        TextView clear_history = head_view.findViewById(R.id.clear_history);//清空历史
        clear_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSqlite();
            }
        });
        search_fenlei = head_view.findViewById(R.id.search_fenlei);//搜索分类
        iv_search = head_view.findViewById(R.id.iv_search);//搜索框图标
        // Reads shopId, so the category switch is hidden only when initVariables has already
        // stored a shop id before this runs.
        if (shopId != null) {
            search_fenlei.setVisibility(View.GONE);
            iv_search.setVisibility(View.GONE);
        } else {
            search_fenlei.setVisibility(View.VISIBLE);
            iv_search.setVisibility(View.VISIBLE);
        }
        if (searchType.equals("collection")) {
            search_fenlei.setText("藏品");
        } else if (searchType.equals("store")) {
            search_fenlei.setText("店铺");
        }

        ImageView iv_back = head_view.findViewById(R.id.iv_back);//返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        search_content = head_view.findViewById(R.id.auto_search);//搜索框
        search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is checked on the raw text and emptiness on the trimmed text. For
                // example, text made only of spaces shows the clear icon but runs no query and
                // leaves the list as it was.
                int length = s.length();
                if (length > 0) {
                    iv_del.setVisibility(View.VISIBLE);
                    String content = search_content.getText().toString().trim();//搜索框中的搜索内容
                    if (!content.equals("")) {
                        querySqlite(content);
                    }
                } else {
                    // When the box becomes empty, calling onResume directly reloads the unfiltered
                    // history and rebuilds the adapter.
                    onResume();
                }
            }
        });

        search_fenlei.setOnClickListener(new View.OnClickListener() {//搜索分类
            @Override
            public void onClick(View v) {
                // Each tap flips between the two modes and updates both the label and the input
                // hint to match.
                if (searchType.equals("collection")) {
                    searchType = "store";
                    search_fenlei.setText("店铺");
                    search_content.setHint("店铺名称/店主");
                } else if (searchType.equals("store")) {
                    searchType = "collection";
                    search_fenlei.setText("藏品");
                    search_content.setHint("藏品名称/作者/场景");
                }
            }
        });

        iv_del = head_view.findViewById(R.id.iv_del);//清除搜索框内容
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with length 0, which restores the full
                // history list.
                search_content.setText("");
            }
        });

        tv_cancel = head_view.findViewById(R.id.tv_cancel);//搜索
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts true and becomes false on any exact match in historylist, so a term
                // already shown is not inserted a second time.
                boolean isSave = true;
                String content = search_content.getText().toString().trim();// 获取用户输入的搜索关键字
                if (content.equals("") || content.length() <= 0) {
                    Toast.makeText(SearchShopActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 显示Progress对话框
                initProgressDialog();

                // historylist was filtered by querySqlite with this same trimmed text, and a LIKE
                // '%term%' filter keeps an exact match. For example, typing "vase" keeps a saved
                // "vase" row, so the match is still found here.
                for (String x : historylist) {
                    if (content.equals(x)) {//判断历史记录中是否存在该记录
                        isSave = false;
                    }
                }
                if (isSave) {
                    insertSqliteHistory(content);//添加输入文字到历史记录
                }
                // A shop id takes priority over searchType. The in-store result screen also
                // receives the shop id, while the two mall-wide screens get only the term.
                if (shopId != null) {//店铺内搜索
                    // 跳转到搜索结果Activity
                    TyjApplication.destoryActivity("SearchInStoreReResult");
                    Intent intent = new Intent(SearchShopActivity.this, SearchInStoreReResult.class);
                    intent.putExtra("search_content", content);
                    intent.putExtra("shopId", shopId);
                    SearchShopActivity.this.startActivity(intent);
                } else {
                    if (searchType.equals("collection")) {//搜索藏品
                        // 跳转到搜索结果Activity
                        TyjApplication.destoryActivity("SearchShopResultActivity");
                        Intent intent = new Intent(SearchShopActivity.this, SearchShopResultActivity.class);
                        intent.putExtra("search_content", content);
                        SearchShopActivity.this.startActivity(intent);
                    } else if (searchType.equals("store")) {//搜索店铺
                        // 跳转到搜索结果Activity
                        TyjApplication.destoryActivity("SearchShopResultActivity");
                        Intent intent = new Intent(SearchShopActivity.this, SearchStoreResultActivity.class);
                        intent.putExtra("search_content", content);
                        SearchShopActivity.this.startActivity(intent);
                    }
                }

                // 销毁当前Activity
                finish();

                // 取消进度对话框
                loadbar.dismiss();
            }
        });

        search_history = (ListView) findViewById(R.id.search_history);
        // The header has to be added before the adapter is set in onResume, which is why the
        // list's positions count the header as 0.
        search_history.addHeaderView(head_view);
        search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 是头部视图
                if (historylist.size() > 0 && position > 0) {
                    if (shopId != null) {//店铺内搜索
                        // 跳转到搜索结果Activity
                        TyjApplication.destoryActivity("SearchInStoreReResult");
                        Intent intent = new Intent(SearchShopActivity.this, SearchInStoreReResult.class);
                        // Uses the same routing rules as the search button, but with the stored
                        // term in place of the typed text.
                        intent.putExtra("search_content", historylist.get(position - 1));
                        intent.putExtra("shopId", shopId);
                        SearchShopActivity.this.startActivity(intent);
                    } else {
                        if (searchType.equals("collection")) {//搜索藏品
                            // 跳转到搜索结果Activity
                            TyjApplication.destoryActivity("SearchShopResultActivity");
                            Intent intent = new Intent(SearchShopActivity.this, SearchShopResultActivity.class);
                            intent.putExtra("search_content", historylist.get(position - 1));
                            SearchShopActivity.this.startActivity(intent);
                            finish();
                        } else if (searchType.equals("store")) {//搜索店铺
                            // 跳转到搜索结果Activity
                            TyjApplication.destoryActivity("SearchShopResultActivity");
                            Intent intent = new Intent(SearchShopActivity.this, SearchStoreResultActivity.class);
                            intent.putExtra("search_content", historylist.get(position - 1));
                            SearchShopActivity.this.startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds the dialog the first time and reuses it afterwards. Touches outside it do not cancel
     * it while a search is being launched.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);//anim_load为进度条资源文件
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    //清空历史记录
    private void clearSqlite() {
        historylist.clear();
        adapter.notifyDataSetChanged();
        StuDBHelper dbHelper = new StuDBHelper(this, "recodee.db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String string = "delete from recodehis_table";
        db.execSQL(string);   //执行清空数据表的sql语句
        db.close();
    }

    //查询记录
    private void querySqlite(String content) {
        historylist.clear();
        StuDBHelper dbHelper = new StuDBHelper(this, "recodee.db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("recodehis_table", new String[]{"history_content"},
                "history_content like '%" + content.toString().trim().replace("'", "") + "%'", null, null, null, null);
        while (cursor.moveToNext()) {
            String history_content = cursor.getString(cursor.getColumnIndex("history_content"));
            Log.d(TAG, "insertRecode: lishijilu" + history_content);
            historylist.add(history_content);          //添加到list集合
        }
        db.close();
        adapter.notifyDataSetChanged();
    }

    //插入历史记录
    private void insertSqliteHistory(String content) {
        StuDBHelper dbHelper = new StuDBHelper(this, "recodee.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("history_content", content);
        db.insert("recodehis_table", null, cv);
        db.close();
    }
}
