/*
 * Checks the round trip of emoji under Robolectric. EmojiParser turns Unicode faces into bracketed
 * hex names, and ParseEmojiMsgUtil.getExpressionString turns those names into ImageSpans for
 * display. convertToMsg then turns the spans back into Unicode before sending. At each step, names
 * with no image stay plain text.
 */
package com.evterel.fragment.artcircle.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiTextTest {

    /**
     * Character.toChars yields a surrogate pair for code points above U+FFFF, such as 0x1f60a, so
     * the result is two chars long.
     */
    private static String unicode(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    @Test
    public void unicodeFacesBecomeNamedImagesAndGoBackToUnicodeForSending() {
        Context context = RuntimeEnvironment.getApplication();
        String unicorn = unicode(0x1f984);
        String parsed = EmojiParser.getInstance(context)
                .parseEmoji("好" + unicode(0x1f60a) + "\u263a\uFE0F" + unicorn + unicode(0x1f684));
        // The variation selector after U+263A is dropped, giving [263a], while U+1F984 comes
        // through unchanged as raw Unicode.
        assertEquals("好[1f60a][263a]" + unicorn + "[1f684]", parsed);
        // A null message gives null back rather than an empty string.
        assertNull(EmojiParser.getInstance(context).parseEmoji(null));

        // Two extra names are appended: [zzz] and [1f984].
        SpannableString shown = ParseEmojiMsgUtil.getExpressionString(context, parsed + "[zzz][1f984]");
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        // Only three spans are made: [zzz] and [1f984] stay as text, and the raw unicorn is not a
        // bracketed name.
        assertEquals(3, spans.length);
        StringBuilder faces = new StringBuilder();
        for (ImageSpan span : spans) {
            faces.append(shown.getSpanStart(span)).append(span.getSource());
        }
        // Each span covers its bracketed name, and the name is the span's source. 好 takes index 0,
        // so [1f60a] starts at 1 and ends at 8. [263a] then runs from 8 to 14, the two-char
        // unicorn fills 14 to 16, and [1f684] starts at 16.
        assertEquals("1[1f60a]8[263a]16[1f684]", faces.toString());
        // For null input, getExpressionString returns an empty SpannableString, not null.
        assertEquals("", ParseEmojiMsgUtil.getExpressionString(context, null).toString());

        SpannableStringBuilder edit = new SpannableStringBuilder("评论");
        edit.append(ParseEmojiMsgUtil.getExpressionString(context, "[1f60a]"));
        edit.append("[263a]");
        // Only text under an image span is turned back into Unicode. The appended span becomes
        // U+1F60A, while the typed [263a] has no span and passes through as written.
        assertEquals("评论" + unicode(0x1f60a) + "[263a]", ParseEmojiMsgUtil.convertToMsg(edit, context));
    }
}
