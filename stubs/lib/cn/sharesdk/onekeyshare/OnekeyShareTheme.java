package cn.sharesdk.onekeyshare;

/** Stand-in for ShareSDK OnekeyShare's theme choice. */
public enum OnekeyShareTheme {
    CLASSIC
}
