/*
 * Turns a comments JSON response into a list of WorksPingLunBean. It reads the data.comments
 * array, copies each string field, and takes the long "time" out of the cDate object. For level
 * "2" entries it also reads the replied-to user's nickname and id.
 */
package com.evterel.fragment.me.worksset.jsonparse;

import com.evterel.fragment.me.worksset.bean.WorksPingLunBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JsonParse解析
 */
public class JsonParseWorks {
    /**
     * This shared static field is reassigned on every call, and each call returns the list it just
     * built.
     */
    private static ArrayList<WorksPingLunBean> commentList;

    public static ArrayList<WorksPingLunBean> parseComments(String json)
    {
        commentList = new ArrayList<WorksPingLunBean>();

        // Any failure, such as a missing key or malformed JSON, is caught. The caller then gets
        // the comments parsed before the failure, or an empty list if data or comments is missing.
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject sta_data = jsonObject.getJSONObject("data");

            JSONArray sta_data_comm = sta_data.getJSONArray("comments");

            for (int i=0;i<sta_data_comm.length();i++)
            {
                WorksPingLunBean comments = new WorksPingLunBean();

                JSONObject object = sta_data_comm.getJSONObject(i);
                comments.setcLevel(object.getString("cLevel"));
                comments.setcUserId(object.getString("cUserId"));
                comments.setcUserNickName(object.getString("cUserNickName"));
                comments.setcUserPortrait(object.getString("cUserPortrait"));
                comments.setCommentId(object.getString("commentId"));
                comments.setContent(object.getString("content"));
                comments.setLikeState(object.getString("likeState"));
                comments.setLikesNum(object.getString("likesNum"));

                // cDate is a nested object, and only its "time" value is kept.
                JSONObject obj = object.getJSONObject("cDate");
                long ctime = obj.getLong("time");

                comments.setcDate(ctime);
                    // Only level "2" entries are read for fuNickName and fnUserId, so other levels
                    // may omit them without stopping the loop.
                    if(object.getString("cLevel").equals("2")){
                        comments.setFuNickName(object.getString("fuNickName"));
                        comments.setFnUserId(object.getString("fnUserId"));
                    }

                commentList.add(comments);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return commentList;
    }
}
