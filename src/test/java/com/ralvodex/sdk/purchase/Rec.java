/*
 * Helps billing tests wait for listener calls. One Rec is the InvocationHandler behind proxies for
 * any listener interface, and it records each call as its method name followed by its arguments.
 * Tests poll these records with arg while the main looper runs. store prepares the store and
 * prices, and build wires every setOn listener of the billing singleton to this recorder. The
 * record list is locked with the Rec itself, so calls on other threads and the polling do not
 * clash.
 */
package com.ralvodex.sdk.purchase;

import android.app.Activity;

import com.alvelix.plugin.Game;
import com.android.billingclient.api.BillingClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Records listener calls for tests to wait for. */
public class Rec implements InvocationHandler {
    /**
     * Each entry is {method name, args...}; calls with no arguments record the name alone.
     */
    private final List<Object[]> calls = new ArrayList<>();

    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        List<Object> call = new ArrayList<>(List.of(method.getName()));
        call.addAll(args == null ? List.of() : Arrays.asList(args));
        calls.add(call.toArray());
        // Every proxied method returns null.
        return null;
    }

    public <T> T as(Class<T> type) {
        // The proxy implements just the given interface and routes all its methods to invoke.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    /** Argument i of the next call of that name; runs the main looper, 5 s at most. */
    @SuppressWarnings("unchecked")
    public <T> T arg(String name, int i) throws InterruptedException {
        // 250 rounds of 20 ms give 5 s; the looper runs outside the lock, so callbacks it runs can
        // record calls.
        for (int n = 0; n < 250; n++, Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            synchronized (this) {
                for (Object[] c : calls)
                    if (c[0].equals(name) && calls.remove(c))
                        return (T) c[i];
            }
        }
        throw new AssertionError("no " + name);
    }

    /** The Play Store selling these; an activity. */
    static Activity store(String inApp, String subs) {
        Game.install("com.android.vending");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // In-app products cost 990000 micros in USD and subscriptions 4990000 in EUR.
        BillingClient.setPrice(a, inApp, 990000, "USD");
        BillingClient.setPrice(a, subs, 4990000, "EUR");
        return a;
    }

    GoogleBillingUtil build(String[] inApp, String... subs) throws Exception {
        // Auto-consume is off, so bought in-app orders stay unconsumed until a test consumes them.
        GoogleBillingUtil util = GoogleBillingUtil.getInstance().setAutoConsumeAsync(false).setInAppSKUS(inApp).setSubsSKUS(subs);
        // Every public setOn method gets a recording proxy for its parameter type, so listeners
        // added later are covered without naming them.
        for (Method m : GoogleBillingUtil.class.getMethods())
            if (m.getName().startsWith("setOn"))
                m.invoke(util, as(m.getParameterTypes()[0]));
        return util.build(RuntimeEnvironment.getApplication());
    }
}
