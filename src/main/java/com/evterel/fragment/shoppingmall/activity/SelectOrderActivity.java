/*
 * Order search screen that keeps a local history of search terms in the SQLite file
 * "recodeeorder.db", table "recodehis_order_table", column "history_content". onResume reloads the
 * whole history into historylist. Typing narrows the list with a LIKE query, and emptying the box
 * calls onResume to show everything again. Submitting a term saves it when it is not already
 * listed, then opens SelectOrdersReasonActivity with "search_content" and closes this screen;
 * tapping a history row does the same with that row's text. The search controls sit in a header
 * view inside the ListView, so list positions are offset by one.
 */
package com.evterel.fragment.shoppingmall.activity;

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

public class SelectOrderActivity extends BaseActivity {
    private static final String TAG = "SelectOrderActivity";
    private ListView search_history;
    private SearchShopAdapter adapter;
    private TextView tv_cancel;
    private EditText search_content;
    private Dialog loadbar;
    private ImageView iv_del;
    // 搜索历史记录
    private List<String> historylist = new ArrayList<>();
    @Override
    protected void initVariables() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        historylist.clear();
        // A new helper is opened on every call, with version 1 for the same database file that
        // clearSqlite, querySqlite and insertSqliteHistory use.
        StuDBHelper dbHelper = new StuDBHelper(SelectOrderActivity.this, "recodeeorder.db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No filter and no ordering are given, so rows come back in whatever order SQLite returns
        // them.
        Cursor cursor = db.query("recodehis_order_table", new String[]{"history_content"}, null, null, null, null, null);
        String history_content;
        while (cursor.moveToNext()) {
            history_content = cursor.getString(cursor.getColumnIndex("history_content"));
            Log.d(TAG, "insertRecode: lishijilu" + history_content);
            historylist.add(history_content);
        }
        db.close();
        // A new adapter is built on each resume with this list object. querySqlite and clearSqlite
        // later change the list in place and announce it with notifyDataSetChanged.
        adapter = new SearchShopAdapter(SelectOrderActivity.this, historylist);
        search_history.setAdapter(adapter);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_search_shop_list);
        // The header holds the search box, back, clear and submit controls; it is added to the
        // list at 514, after the list view is bound.
        View head_view = View.inflate(SelectOrderActivity.this,R.layout.act_search_shop,null);
        TextView clear_history = (TextView) head_view.findViewById(R.id.clear_history);
        clear_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSqlite();
            }
        });
        ImageView iv_back= (ImageView) head_view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_content = (EditText) head_view.findViewById(R.id.auto_search);
        search_content.setHint("藏品名称/作者/订单编号/店铺");
        search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // The delete icon appears for any non-empty text, but filtering runs only when the
                // trimmed text is not blank, so whitespace alone leaves the list unchanged.
                if (length > 0) {
                    iv_del.setVisibility(View.VISIBLE);
                    String content = search_content.getText().toString().trim();
                    if (!content.equals("")) {
                        querySqlite(content);
                    }
                } else {
                    // Calling onResume directly reloads the full history into the list.
                    onResume();
                }
            }
        });
        // Bound after the text watcher is registered; the watcher only fires on later text
        // changes, by which time this field is set.
        iv_del = (ImageView) head_view.findViewById(R.id.iv_del);
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_content.setText("");
            }
        });
        tv_cancel = (TextView) head_view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSave = true;
                String content = search_content.getText().toString().trim();
                if (!content.equals("") && content.length() > 0) {
                    // The loading dialog is shown and then dismissed within this same click, after
                    // the next screen is started.
                    initProgressDialog();
                    // A term is checked against the entries now in historylist, which after typing
                    // holds only the rows that matched the filter.
                    for (String x : historylist) {
                        if (content.equals(x)) {
                            isSave = false;
                        }
                    }
                    if (isSave) {
                        insertSqliteHistory(content);
                    }

                    TyjApplication.destoryActivity("SelectOrderActivity");
                    Intent intent = new Intent(SelectOrderActivity.this, SelectOrdersReasonActivity.class);
                    intent.putExtra("search_content", content);
                    startActivity(intent);

                    finish();
                    loadbar.dismiss();

                } else {
                    Toast.makeText(SelectOrderActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                }
            }
        });
        search_history = (ListView) findViewById(R.id.search_history);
        search_history.addHeaderView(head_view);
        search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header, so history row n sits at position n and maps to
                // historylist.get(n - 1); for example, position 1 opens historylist.get(0).
                if (historylist.size() > 0 && position > 0) {
                    TyjApplication.destoryActivity("SelectOrderActivity");
                    Intent intent = new Intent(SelectOrderActivity.this, SelectOrdersReasonActivity.class);
                    intent.putExtra("search_content", historylist.get(position - 1));
                    startActivity(intent);
                    finish();
                }

            }
        });

    }
    //进度条
    public void initProgressDialog() {
        // The dialog is built on first use and reused afterwards; touches outside it do not close
        // it.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();

        }

    }

    private void clearSqlite() {
        // The in-memory list is emptied and the adapter notified before the table is cleared, so
        // the list empties at once.
        historylist.clear();
        adapter.notifyDataSetChanged();
        StuDBHelper dbHelper = new StuDBHelper(SelectOrderActivity.this, "recodeeorder.db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.execSQL("delete from " + "recodehis_order_table");
        db.close();
    }

    private void querySqlite(String content) {
        historylist.clear();
        StuDBHelper dbHelper = new StuDBHelper(SelectOrderActivity.this, "recodeeorder.db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Single quotes are removed from the term before it goes into the LIKE pattern, so typing
        // "o'k" searches for "%ok%".
        Cursor cursor = db.query("recodehis_order_table", new String[]{"history_content"}, "history_content like \'%" + content.toString().trim().replace("'", "") + "%\'", null, null, null, null);

        String history_content;
        while (cursor.moveToNext()) {
            history_content = cursor.getString(cursor.getColumnIndex("history_content"));
            Log.d(TAG, "insertRecode: lishijilu" + history_content);
            historylist.add(history_content);
        }
        db.close();
        adapter.notifyDataSetChanged();
    }

    private void insertSqliteHistory(String content) {

        StuDBHelper dbHelper = new StuDBHelper(SelectOrderActivity.this, "recodeeorder.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        // Every submitted term becomes a new row; duplicates are skipped only by the check in the
        // submit handler.
        cv.put("history_content", content);
        db.insert("recodehis_order_table", null, cv);

        db.close();
    }

    @Override
    protected void loadData() {
    }
}
