package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/** Plain stand-in for the social sign-in SDK's QQ platform (no registry serves the SDK). */
public class QQ extends Platform {
}
