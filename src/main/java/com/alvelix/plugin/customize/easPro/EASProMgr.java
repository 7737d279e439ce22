package com.alvelix.plugin.customize.easPro;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvelix.plugin.context.DexApplication;

import java.util.UUID;

public class EASProMgr {
    private static EASProMgr instance;

    public static EASProMgr getInstance() {
        if (instance == null)
            instance = new EASProMgr();
        return instance;
    }

    //设备id：首次生成后保存
    public String Get__did() {
        SharedPreferences sp = DexApplication.instance.getSharedPreferences("EASPRO", Context.MODE_PRIVATE);
        String did = sp.getString("__did", "");
        if (did.isEmpty()) {
            did = UUID.randomUUID().toString();
            sp.edit().putString("__did", did).apply();
        }
        return did;
    }
}
