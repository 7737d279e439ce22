/*
 * Drives fetching of A/B test configuration. init loads the stored experiments into memory and
 * starts a request chain that retries with set delays. When a config object is available, it also
 * starts a repeating timer that begins a fresh chain every four hours. Each successful request
 * calls the listener's onActiveComplete. The timer in mTimer is shared by init and the failure
 * callback, and each new schedule cancels the previous one.
 */
package com.zenratra.sdk.cconfig.abtest.core;

import android.content.Context;
import android.os.SystemClock;

import com.zenratra.sdk.cconfig.abtest.entity.Experiment;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;
import com.zenratra.sdk.cconfig.abtest.utils.JSONUtils;
import com.zenratra.sdk.cconfig.abtest.utils.TaskRunner;
import com.zenratra.sdk.cconfig.listener.ABTestConfigChangedListener;
import com.zenratra.sdk.cconfig.utils.ParmUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class YFemoeABTestHelper implements AppStateManager.AppStateChangedListener {
    private static final String TAG = "YFemoeABTestHelper";
    private Context mContext;
    private static final long REQUEST_TIMEOUT = 30000;
    /**
     * Four hours in milliseconds (14,400,000); used when requestRetry receives 0.
     */
    private static final long REQUEST_RETRY_TIME = 4 * 60 * 60 * 1000;
    private ABTestConfigChangedListener configChangedListener;
    private Timer mTimer;

    /**
     * Starting count of a chain; counts 4 down to 0 allow up to five attempts.
     */
    private static final int REQUEST_RETRY_TIMES = 4;

    public void init(Context context, ABTestConfigChangedListener configChangedListener) {
        mContext = context;

        this.configChangedListener = configChangedListener;

        // Runs before any request, so lookups have the stored values while the network call is
        // pending.
        YFABTestCacheManager.getInstance().loadExperimentsFromDiskCache();

        try {
            JSONObject _configJsonObject = ParmUtils.getCofigField(mContext);
            //发起一个ab请求
            requestExperimentsAndUpdateCacheWithRetry(_configJsonObject, REQUEST_RETRY_TIMES, false);

            // The request chain above runs even with a null config; only the periodic timer
            // requires one.
            if (null != _configJsonObject) {
                requestRetry(_configJsonObject, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnterForeground(boolean coldStart) {
        ABLog.d("AppStartupManager" + "onEnterForeground");
    }

    @Override
    public void onEnterBackground() {
        ABLog.d("AppStartupManager" + "onEnterBackground");
    }


    /**
     * Count 4 runs at once, 3 to 1 wait 20 s each, and 0 waits 300 s (REQUEST_TIMEOUT × 10). Each
     * failure other than no-experiments lowers count, and below 0 the chain stops.
     */
    private void requestExperimentsAndUpdateCacheWithRetry(final JSONObject _configJsonObject, int count, final boolean isOpen) {
        if (count < 0) {
            return;
        }
        long _requestStartTime = SystemClock.elapsedRealtime();
        long _timeout = 20000L;

        // 最后一次重试等待更久，首次请求不等待
        if (count == 0) {
            _timeout = REQUEST_TIMEOUT * 10;
        } else if (count == REQUEST_RETRY_TIMES) {
            _timeout = 0;
        }

        ABLog.d(TAG + " 当前请求重试次数:" + count + " 当前请求等待时间:" + _timeout / 1000 + "秒");

        // 在后台 Handler 中延迟执行请求
        TaskRunner.getBackHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ABLog.d(TAG + " 开始一个请求ab测试配置任务");

                YFABTestApiRequestHelper<Map<String, Experiment>> _taskRequestExperiments = new YFABTestApiRequestHelper<>();
                _taskRequestExperiments.requestExperimentsAndUpdateCache(null, _configJsonObject, isOpen, new IApiCallback<Map<String, Experiment>>() {
                    @Override
                    public void onSuccess(Map<String, Experiment> result) {
                        ABLog.d("当前请求并更新完成的配置" + JSONUtils.toLog(result));
                        if (null != configChangedListener) {
                            configChangedListener.onActiveComplete();
                        } else {
                            ABLog.d("当前请求配置更新监听为null");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (errorCode == YFABTestApiRequestHelper.ERROR_NO_EXPERIMENTS) {
                            // A no-experiments response ends this chain and replaces the periodic
                            // timer with a five-minute one, which keeps that period until another
                            // requestRetry call.
                            requestRetry(_configJsonObject, (long) 5 * 60 * 1000);

                        } else {
                            ABLog.d("YFemoeABTestHelper " + "code:" + errorCode + "请求ABLog错误，重试" + message);
                            requestExperimentsAndUpdateCacheWithRetry(_configJsonObject, count - 1, isOpen);
                        }

                    }
                });
            }
        }, _timeout);
    }

    private synchronized void requestRetry(final JSONObject _configJsonObject, long retryTime) {
        // 只保留一个定时器：新的倒计时取代旧的
        if (null != mTimer) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask _timerTask = new TimerTask() {
            @Override
            public void run() {
                ABLog.d("倒计时结束，重新请求AB测试参数");
                requestExperimentsAndUpdateCacheWithRetry(_configJsonObject, REQUEST_RETRY_TIMES, true);

            }
        };
        // Zero selects the four-hour default.
        if (retryTime == 0) {
            retryTime = REQUEST_RETRY_TIME;
        }
        ABLog.d("开始倒计时，循环定时请求时间" + retryTime);
        // With a period, Timer.schedule repeats the task with fixed delay on the Timer's own
        // thread; each run starts a new chain with isOpen set to true.
        mTimer.schedule(_timerTask, retryTime, retryTime);
    }


}
