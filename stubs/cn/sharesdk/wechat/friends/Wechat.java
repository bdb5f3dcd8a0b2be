package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/** Plain stand-in for the social sign-in SDK's Wechat platform (no registry serves the SDK). */
public class Wechat extends Platform {
}
