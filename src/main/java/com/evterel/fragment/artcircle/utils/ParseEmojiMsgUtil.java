/*
 * Converts between bracketed hex face names and their images in both directions.
 * getExpressionString turns names into ImageSpans for display, and convertToMsg turns those spans
 * back into Unicode emoji for sending. Each span's source string carries the face name, which is
 * how the code point is recovered.
 */
package com.evterel.fragment.artcircle.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情名“[1f60a]”与表情图片之间的转换（表情表见 MsgFaceUtils）。
 */
public class ParseEmojiMsgUtil {

    /**
     * Lowercase hex only, matching the names that EmojiParser produces.
     */
    private static final Pattern FACE_NAME = Pattern.compile("\\[[0-9a-f]+\\]");

    /** 把文字里认得的表情名显示成表情图片（ImageSpan，来源记为表情名）；null 当作空文字 */
    public static SpannableString getExpressionString(Context context, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = FACE_NAME.matcher(spannable);
        while (matcher.find()) {
            // The position in faceImgNames picks the drawable in faceImgs, so the two tables must
            // stay in the same order; unknown names stay as plain text.
            int index = Arrays.asList(MsgFaceUtils.faceImgNames).indexOf(matcher.group());
            if (index >= 0) {
                Drawable drawable = context.getResources().getDrawable(MsgFaceUtils.faceImgs[index]);
                // A 20dp square, so at density 2.0 the icon is 40 pixels.
                int size = (int) (20 * context.getResources().getDisplayMetrics().density);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, matcher.group()), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** 输入框内容转成要发送的文字：表情图片换回对应的 Unicode 表情字符，其余文字不变 */
    public static String convertToMsg(Editable text, Context context) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // Start and end are read for each span as it is handled, and the spans shift with the
        // edits, so earlier replacements that change the length do not misplace later ones. For
        // example, "[1f60a]" gives 0x1F60A, which toChars turns into two chars.
        for (ImageSpan span : sb.getSpans(0, sb.length(), ImageSpan.class)) {
            String name = span.getSource();
            int start = sb.getSpanStart(span);
            int end = sb.getSpanEnd(span);
            sb.removeSpan(span);
            if (name != null && FACE_NAME.matcher(name).matches()) {
                int codePoint = Integer.parseInt(name.substring(1, name.length() - 1), 16);
                sb.replace(start, end, new String(Character.toChars(codePoint)));
            }
        }
        return sb.toString();
    }
}
