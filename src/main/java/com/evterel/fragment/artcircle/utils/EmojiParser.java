/*
 * Singleton that rewrites Unicode emoji in a string into the bracketed hex names known to
 * MsgFaceUtils. It walks the text one code point at a time, so surrogate pairs stay whole.
 */
package com.evterel.fragment.artcircle.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 把文字里的 Unicode 表情字符换成表情名“[码点的十六进制]”（只换 MsgFaceUtils 表里有的，
 * 紧跟其后的变体选择符 U+FE0F 一并去掉），再由 ParseEmojiMsgUtil 显示成表情图片。
 */
public class EmojiParser {

    private static EmojiParser sInstance;

    /**
     * Built once from the face name table; lookups compare the exact bracketed lowercase hex form.
     */
    private final Set<String> mFaceNames = new HashSet<String>(Arrays.asList(MsgFaceUtils.faceImgNames));

    private EmojiParser() {
    }

    public static synchronized EmojiParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EmojiParser();
        }
        return sInstance;
    }

    /** @return 换好的文字；null 原样返回 */
    public String parseEmoji(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            int length = Character.charCount(codePoint);
            // For example, U+1F60A, a surrogate pair of length 2, becomes "[1f60a]".
            // Integer.toHexString gives lowercase with no leading zeros.
            String name = "[" + Integer.toHexString(codePoint) + "]";
            if (mFaceNames.contains(name)) {
                sb.append(name);
                // A following U+FE0F is dropped only after a recognised emoji; anywhere else it is
                // copied like any other character.
                if (i + length < text.length() && text.charAt(i + length) == '\uFE0F') {
                    length++;
                }
            } else {
                sb.appendCodePoint(codePoint);
            }
            i += length;
        }
        return sb.toString();
    }
}
