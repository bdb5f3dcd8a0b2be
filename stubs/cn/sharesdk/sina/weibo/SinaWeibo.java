package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/** Plain stand-in for the social sign-in SDK's SinaWeibo platform (no registry serves the SDK). */
public class SinaWeibo extends Platform {
}
