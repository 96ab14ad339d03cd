// Stand-in for Umeng share 4.x's com.umeng.socialize.bean.SocializeEntity: the share entity a 4.x
// listener receives; the stand-in's carries nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
