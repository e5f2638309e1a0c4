package com.ziyeyouhu.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SafeKeyboard library (com.ziyeyouhu.library), not served by any registry: an in-app keyboard
 * (digits, letters, shift, delete, done) added at the bottom of rootView, used for password fields instead of the
 * system input method. Fields given to setOtherEdittext hide it and use the system keyboard.
 */
public class KeyboardUtil {
    public static final int KEYBOARD_SHOW = 1;
    public static final int KEYBOARD_HIDE = 2;
    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"};

    public boolean isShow = false;

    private final Context mContext;
    private final LinearLayout rootView;
    private final ScrollView scrollView;
    private final LinearLayout keyboardLayout;
    private final List<Button> letterKeys = new ArrayList<>();
    private boolean upper;
    private EditText editText;
    private int keyboardType;
    private KeyBoardStateChangeListener stateChangeListener;
    private InputFinishListener inputOverListener;

    public interface KeyBoardStateChangeListener {
        void KeyBoardStateChange(int state, EditText editText);
    }

    public interface InputFinishListener {
        void inputHasOver(int onclickType, EditText editText);
    }

    public KeyboardUtil(Context ctx, LinearLayout rootView, ScrollView scrollView) {
        mContext = ctx;
        this.rootView = rootView;
        this.scrollView = scrollView;
        keyboardLayout = new LinearLayout(ctx);
        keyboardLayout.setOrientation(LinearLayout.VERTICAL);
        keyboardLayout.setBackgroundColor(Color.parseColor("#d1d5db"));
        for (int i = 0; i < ROWS.length; i++) {
            LinearLayout row = addRow();
            if (i == ROWS.length - 1) {
                addKey(row, "⇧", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upper = !upper;
                        for (Button key : letterKeys) {
                            String s = key.getText().toString();
                            key.setText(upper ? s.toUpperCase() : s.toLowerCase());
                        }
                    }
                });
            }
            for (char c : ROWS[i].toCharArray()) {
                final Button key = addKey(row, String.valueOf(c), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        input(((Button) v).getText());
                    }
                });
                if (Character.isLetter(c)) {
                    letterKeys.add(key);
                }
            }
            if (i == ROWS.length - 1) {
                addKey(row, "⌫", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete();
                    }
                });
            }
        }
        addKey(addRow(), "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardLayout();
                if (inputOverListener != null) {
                    inputOverListener.inputHasOver(keyboardType, editText);
                }
            }
        });
        keyboardLayout.setVisibility(View.GONE);
        rootView.addView(keyboardLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(mContext);
        keyboardLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private Button addKey(LinearLayout row, String label, View.OnClickListener l) {
        Button key = new Button(mContext);
        key.setText(label);
        key.setAllCaps(false);
        key.setMinWidth(0);
        key.setPadding(0, 0, 0, 0);
        key.setOnClickListener(l);
        row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return key;
    }

    private void input(CharSequence text) {
        if (editText == null) {
            return;
        }
        Editable e = editText.getText();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        e.replace(start, Math.max(start, end), text);
    }

    private void delete() {
        if (editText == null) {
            return;
        }
        Editable e = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start != end) {
            e.delete(start, end);
        } else if (start > 0) {
            e.delete(start - 1, start);
        }
    }

    public void setOtherEdittext(EditText et) {
        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideKeyboardLayout();
                }
                return false;
            }
        });
    }

    public void setKeyBoardStateChangeListener(KeyBoardStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void setInputOverListener(InputFinishListener listener) {
        inputOverListener = listener;
    }

    /** 为 et 显示本键盘；scrollTo >= 0 时把 scrollView 滚到该位置 */
    public void showKeyBoardLayout(EditText et, int keyboardType, final int scrollTo) {
        editText = et;
        // The type is only stored and handed back to InputFinishListener, and the same key layout
        // shows for every type. The library switches between its number, letter and symbol
        // keyboards by this type.
        this.keyboardType = keyboardType;
        if (Build.VERSION.SDK_INT >= 21) {
            et.setShowSoftInputOnFocus(false);
        }
        hideSystemKeyBoard();
        keyboardLayout.setVisibility(View.VISIBLE);
        isShow = true;
        if (scrollTo >= 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, scrollTo);
                }
            });
        }
        if (stateChangeListener != null) {
            stateChangeListener.KeyBoardStateChange(KEYBOARD_SHOW, et);
        }
    }

    public void hideSystemKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    public void hideKeyboardLayout() {
        if (!isShow) {
            return;
        }
        keyboardLayout.setVisibility(View.GONE);
        isShow = false;
        if (stateChangeListener != null) {
            stateChangeListener.KeyBoardStateChange(KEYBOARD_HIDE, editText);
        }
    }

    public void hideAllKeyBoard() {
        hideSystemKeyBoard();
        hideKeyboardLayout();
    }
}
