/*
 * Gives one lazily created shared instance whose lifecycle, logout, payment and registration
 * methods have empty bodies, while its query methods return fixed strings regardless of arguments
 * or prior calls.
 */
package com.alvelix.plugin.customize.antiaddiction;

import android.content.Context;

public class AntiaddictionMgr {
    private static AntiaddictionMgr instance;
    public static AntiaddictionMgr getInstance() {
        if (instance == null) {
            instance = new AntiaddictionMgr();
        }
        return instance;
    }

    public void init(Context context){

    }
    public void onDestroy(){

    }

    public void onResume(){

    }

    public void onPause(){

    }

    public void loginOut(){

    }

    public void pay(String month){

    }

    /**
     * Answers as text, not a boolean, and gives "false" for any month.
     */
    public String canPay(String month){
        return "false";
    }

    /**
     * An empty string, not a number, so callers parsing it must handle that case.
     */
    public String leftAmount(){
        return "";
    }

    public String maxAmount(){
        return "";
    }

    public String getUserType(){
        return "0";
    }

    public String getLeftTime(){
        return "0";
    }

    public String isRegistered(){
        return "false";
    }

    public void register(String phone, String smsCode){

    }
}
