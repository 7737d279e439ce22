package com.zenratra.sdk.cconfig.abtest;

import android.content.Context;

import com.zenratra.sdk.cconfig.abtest.core.YFABTestCacheManager;
import com.zenratra.sdk.cconfig.abtest.core.YFemoeABTestHelper;
import com.zenratra.sdk.cconfig.abtest.store.IStoreManagerFactory;
import com.zenratra.sdk.cconfig.listener.ABTestConfigChangedListener;

/** The AB test: loads the experiments (cache, then server) and answers their parameters. */
public class YFABTest {
    private static final YFABTest instance = new YFABTest();

    public static YFABTest shareInstance() {
        return instance;
    }

    public static void initABTest(Context context, ABTestConfigChangedListener listener) {
        IStoreManagerFactory.initStoreManager(context);
        new YFemoeABTestHelper().init(context, listener);
    }

    /** The parameter's value as the default's type; the default when there is no live experiment or the value does not fit. */
    public <T> T getABTestValue(String key, T defaultVal) {
        T value = YFABTestCacheManager.getInstance().getExperimentValue(key, defaultVal);
        return value == null ? defaultVal : value;
    }

    public String getABTestValue(String key) {
        return YFABTestCacheManager.getInstance().getExperimentValue(key, (String) null);
    }

    /** The path of the experiment the parameter belongs to, null when none. */
    public String getExperimentPath(String key) {
        return YFABTestCacheManager.getInstance().getExperimentValue(key);
    }
}
