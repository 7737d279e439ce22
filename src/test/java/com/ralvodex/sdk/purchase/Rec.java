package com.ralvodex.sdk.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.ralvodex.sdk.purchase.GoogleBillingUtil.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Records the calls of the listeners it stands for; the tests wait for them. */
public class Rec implements InvocationHandler {
    private final List<Object[]> calls = new ArrayList<>();

    public synchronized Object invoke(Object proxy, Method m, Object[] args) {
        List<Object> call = new ArrayList<>(List.of(m.getName()));
        if (args != null)
            call.addAll(java.util.Arrays.asList(args));
        calls.add(call.toArray());
        return null;
    }

    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    /** Takes the next call of that name, running the main looper until it comes (5 s at most). */
    public Object[] await(String name) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            synchronized (this) {
                for (Object[] c : calls)
                    if (c[0].equals(name)) {
                        calls.remove(c);
                        return c;
                    }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + name);
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The Play Store with the in-app product and the subscription on sale, unpaid; an activity to buy in. */
    static Activity store(String inApp, String subs) {
        install("com.android.vending");
        BillingClient.setApprove(false);
        BillingClient.setPrice(inApp, 990000, "USD");
        BillingClient.setPrice(subs, 4990000, "EUR");
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    GoogleBillingUtil build(String[] inApp, String... subs) {
        return GoogleBillingUtil.getInstance().setAutoConsumeAsync(false).setInAppSKUS(inApp).setSubsSKUS(subs)
                .setOnStartSetupFinishedListener(as(OnStartSetupFinishedListener.class))
                .setOnQueryFinishedListener(as(OnQueryFinishedListener.class))
                .setOnQueryUnConsumeOrderListener(as(OnQueryUnConsumeOrderListener.class))
                .setOnPurchaseFinishedListener(as(OnPurchaseFinishedListener.class))
                .setOnConsumeFinishedListener(as(OnConsumeFinishedListener.class))
                .setOnQueryHistoryQurchaseListener(as(OnQueryHistoryQurchaseListener.class))
                .setOnQueryPurchasesAsyncListener(as(OnQueryPurchasesAsyncListener.class))
                .build(RuntimeEnvironment.getApplication());
    }
}
