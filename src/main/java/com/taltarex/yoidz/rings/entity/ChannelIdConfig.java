/*
 * Translates the app's channel string resource into a fixed integer id through a static lookup
 * table built once at class load.
 */
package com.taltarex.yoidz.rings.entity;

import com.taltarex.yoidz.rings.App;
import com.taltarex.yoidz.rings.R;

import java.util.HashMap;

/**
 *  描述    : 渠道id
 */
public final class ChannelIdConfig {
    public final static ChannelIdConfig INSTANCE =new ChannelIdConfig();
    private static final HashMap<String, Integer> values;
    static {
        values=new HashMap();
        values.put("huawei",8);
        values.put("vivo",9);
        values.put("xiaomi",11);
        values.put("oppo",12);
        values.put("tecent",13);
        values.put("wandoujia",14);
        values.put("three",15);
        values.put("baidu",16);
        values.put("meizu",17);
    }
    private ChannelIdConfig() {
    }
    /**
     * Reads R.string.channel through App's context and looks it up, so "huawei" yields 8, while
     * any name missing from the table yields null.
     */
    public final static Integer getValue(){
        return values.get(App.getContext().getString(R.string.channel));
    }

}
