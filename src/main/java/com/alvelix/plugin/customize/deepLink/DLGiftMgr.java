/*
 * Routes incoming deep-link URIs from three entry points into one private handler: an activity's
 * launch intent, a later intent delivered to a running activity, and a deferred-link callback.
 * Each entry point drops null input before the handler runs. The handler takes the URI host as the
 * link path and forwards it to EventSystem under event code 1040.
 */
package com.alvelix.plugin.customize.deepLink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;

public class DLGiftMgr
{
    /**
     * Created on the first getInstance call; every later caller shares this same object.
     */
    private static DLGiftMgr instance;

    public static DLGiftMgr getInstance()
    {
        if(instance == null)
        {
            instance = new DLGiftMgr();
        }
        return instance;
    }

    // Activity onCreate 回调
    // Activity onCreate Callback
    public void onCreate(Activity activity)
    {
        // A missing activity, intent or data URI ends processing silently, so an ordinary launch
        // without a link raises no event.
        if(activity == null) return;
        Intent intent = activity.getIntent();
        if(intent == null) return;
        Uri intentUri = intent.getData();
        if(intentUri == null) return;

        LogUtils.getInstance().Log_DeepLink(" 标准深度链接 = onCreate ");
        launchDeeplink(intentUri);
    }

    // Activity onNewIntent 回调
    // Activity onNewIntent Callback
    public void onNewIntent(Intent intent)
    {
        if(intent == null) return;
        Uri intentUri = intent.getData();
        if(intentUri == null) return;

        LogUtils.getInstance().Log_DeepLink(" 标准深度链接 = onNewIntent ");
        launchDeeplink(intentUri);
    }

    // 延迟深度链接回调
    // Delayed Deep Link Callback
    public void onDeeplinkResponseListener(Uri uri)
    {
        if(uri == null) return;

        LogUtils.getInstance().Log_DeepLink(" 延迟深度链接 = OnDeeplinkResponseListener ");
        launchDeeplink(uri);
    }

    // 深度链接解析处理
    // Deep link parsing and processing
    private void launchDeeplink(Uri uri)
    {
        LogUtils.getInstance().Log_DeepLink(" launchDeeplink = " + uri);
        String path = uri.getHost();
        if(TextUtils.isEmpty(path)) return;
        LogUtils.getInstance().Log_DeepLink(" path = " + path);

        EventSystem.getInstance().onReceiveEvent(1040, path);
    }
}
