package com.evterel.fragment.me.artfriend;

import android.app.Activity;

/**
 * Activity with no layout or logic of its own; it is opened from AddFriendsAct once location
 * permission is held.
 */
public class AddNearbyFriendsAct extends Activity {
}
