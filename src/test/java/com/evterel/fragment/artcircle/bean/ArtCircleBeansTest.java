/*
 * Checks that the art circle's response beans, and the attention figure bean, pick up the JSON
 * keys the server sends when they are read with Gson. Each bean is filled from a literal JSON
 * string. Its nested data objects, lists and time objects are then read back through public fields
 * or getters. Two setters are tried with a read, change and write, to show they reach the same
 * field that the matching getter and the public field read.
 */
package com.evterel.fragment.artcircle.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evterel.fragment.attention.bean.AttentionFigureBean;
import com.google.gson.Gson;

import org.junit.Test;

public class ArtCircleBeansTest {

    /**
     * One Gson with default settings serves every parse in the test. Gson matches JSON keys to
     * field names, so a key with no matching field is skipped, and that field keeps its default of
     * null or zero without any parse error.
     */
    private final Gson gson = new Gson();

    @Test
    public void beansReadTheKeysTheServerSends() {
        ArtCircleBean feed = gson.fromJson("{\"state\":\"success\",\"data\":{\"pageCount\":3,\"blogs\":[{\"blogId\":7,"
                + "\"userId\":\"u1\",\"identity\":[\"画家\"],\"hobbies\":[\"书法\",\"国画\"],\"publishTime\":{\"time\":1500000000000},"
                + "\"blogPath\":[\"http://h/a.jpg\"],\"samImgSize\":[{\"width\":40,\"height\":30}],\"comments\":2,\"likes\":5,\"like\":\"no\"}]}}",
                ArtCircleBean.class);
        // The feed nests its blogs under data, and the single blog in the literal is element 0.
        ArtCircleBean.Data.Blogs blog = feed.data.blogs.get(0);
        assertEquals(3, feed.data.pageCount);
        assertEquals("画家", blog.identity.get(0));
        assertEquals("国画", blog.hobbies.get(1));
        // The publish time arrives as an object holding a millisecond time key, so it is reached
        // through publishTime.time and compared as a boxed Long.
        assertEquals(Long.valueOf(1500000000000L), blog.publishTime.time);
        assertEquals(30, blog.samImgSize.get(0).height);
        // The count goes through the getter and setter, 2 + 1, and must end up in the public
        // comments field, which then reads 3.
        blog.setComments(blog.getComments() + 1);
        assertEquals(3, blog.comments);

        ArtCirclePinglunBean comments = gson.fromJson("{\"state\":\"success\",\"data\":{\"pageCount\":1,\"count\":2,\"comments\":["
                + "{\"commentId\":11,\"userId\":\"u2\",\"content\":\"好\",\"commentTime\":{\"time\":1},\"commentLevel\":2,\"receNick\":\"甲\"}]}}",
                ArtCirclePinglunBean.class);
        ArtCirclePinglunBean.Data.Comments reply = comments.data.comments.get(0);
        assertEquals(11, reply.commentId);
        assertEquals(2, reply.commentLevel);
        assertEquals("甲", reply.receNick);
        // The same round trip on the comment list's count: 2 − 1 leaves 1 in the public count
        // field.
        comments.data.setCount(comments.data.getCount() - 1);
        assertEquals(1, comments.data.count);

        ArtCircleZanDetailBean likers = gson.fromJson("{\"state\":\"success\",\"data\":{\"pageCount\":2,\"liker\":["
                + "{\"userId\":\"u3\",\"relation\":\"fans\"}]}}", ArtCircleZanDetailBean.class);
        assertEquals("u3", likers.data.liker.get(0).getUserId());
        assertEquals("fans", likers.data.liker.get(0).getRelation());

        // AttentionFigureBean is read only through getters. Its list of followed users sits under
        // the focus key.
        AttentionFigureBean figures = gson.fromJson("{\"state\":\"success\",\"data\":{\"pageCount\":4,\"focus\":["
                + "{\"userId\":\"u4\",\"nickName\":\"乙\"}]}}", AttentionFigureBean.class);
        assertEquals(4, figures.getData().getPageCount());
        assertEquals("u4", figures.getData().getFocus().get(0).getUserId());
        // The JSON has no signature key, so that getter returns the field's default, null.
        assertNull(figures.getData().getFocus().get(0).getSignature());

        // The like reply carries only a state, and its value comes back exactly as sent.
        assertEquals("sucLike", gson.fromJson("{\"state\":\"sucLike\"}", ArtCircleZanBean.class).state);
    }
}
