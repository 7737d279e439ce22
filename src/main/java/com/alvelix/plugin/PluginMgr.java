/*
 * Acts as the Unity host activity and the one bridge between the game's script layer and the
 * native managers. Script code calls invoke with an integer id and a string, usually JSON, and
 * gets a string back: the switch parses the input, calls the matching manager and returns
 * "true"/"false", a number as text, a manager's string, or "" when nothing is returned. Results
 * that come later travel the other way: managers post to EventSystem, and the listener registered
 * in onCreate forwards each event to Unity as "id,params". Lifecycle callbacks, activity results,
 * new intents and touches are passed on to the managers in a fixed order, and the static instance
 * set in onCreate is what getInstance and that listener depend on.
 */
package com.alvelix.plugin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alvelix.plugin.abTest.ABTest;
import com.alvelix.plugin.ailv.AILVMgr;
import com.alvelix.plugin.customize.GarriMex.GarriMexMgr;
import com.alvelix.plugin.customize.AppLovinSdk.AppLovinSdkMgr;
import com.alvelix.plugin.customize.account.AccountAgent;
import com.alvelix.plugin.customize.account.CloudStorage;
import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.alvelix.plugin.customize.antiaddiction.AntiaddictionMgr;
import com.alvelix.plugin.customize.deepLink.DLGiftMgr;
import com.alvelix.plugin.customize.deepLink.DeepLinkMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.customize.facebook.FBLoginMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;
import com.alvelix.plugin.customize.firebase.FirebaseMgr;
import com.alvelix.plugin.customize.gamecode.GameCodeMgr;
import com.alvelix.plugin.customize.iap.IAPUtils;
import com.alvelix.plugin.customize.push.GameAlarmManager;
import com.alvelix.plugin.customize.push.OneSignalMgr;
import com.alvelix.plugin.customize.rank.RankMgr;
import com.alvelix.plugin.customize.takePhoto.TakePhotoMgr;
import com.alvelix.plugin.customize.tool.Tool;
import com.alvelix.plugin.operation.OPStrategyMgr;
import com.alvelix.plugin.server.ServerConfigMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.DebugUtils;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.NotchUtil;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.SPUtils;
import com.alvelix.plugin.utility.Utility;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginMgr extends UnityPlayerActivity {
    /**
     * Static handle to the running activity; it is null until the first onCreate and is replaced
     * each time a new instance is created. Nothing here clears it, so after onDestroy it still
     * points at the old activity.
     */
    static PluginMgr instance;
    /**
     * Lets managers reach the activity without holding a reference; callers before onCreate get
     * null.
     */
    public static PluginMgr getInstance(){
        return instance;
    }

    /**
     * Exposes the mUnityPlayer field inherited from UnityPlayerActivity to code that only holds
     * this class.
     */
    public UnityPlayer getUnityPlayer(){
        return mUnityPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the listener and the managers below are set up, so any of them that
        // calls getInstance during setup sees this activity rather than null or an older one.
        instance = this;
        // Registers the native-to-script path: every EventSystem event becomes a message to Unity.
        // For example onReceiveEvent(1282, "show") reaches the PlatformCallBack method of the
        // TGameSDK object as the single string "1282,show".
        EventSystem.getInstance().addEventListener(new EventSystem.EventListener() {
            @Override
            public void onReceiveEvent(int eventID, String params) {
                // The id and params are joined before any thread switch; params is concatenated
                // as-is, so a null params arrives in Unity as "1282,null".
                final String param = eventID + "," + params;
                // Events may be posted from any thread; with no activity there is nothing to run
                // the Runnable on, so the event is dropped.
                if (PluginMgr.instance == null)
                    return;
                // UnitySendMessage is always made on the UI thread; when the event is posted from
                // the UI thread itself, runOnUiThread runs the Runnable immediately instead of
                // queuing it.
                PluginMgr.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage("TGameSDK", "PlatformCallBack", param);
                    }
                });
            }
        });
        // Managers are started in this fixed order on every activity creation; FineAdsMgr receives
        // instance, which at this point is the same object as this.
        UserData.getInstance().init();
        FBLoginMgr.getInstance().onCreate();
        FineAdsMgr.getInstance().onCreate(instance);
        FirebaseMgr.getInstance().onCreate(this);
        AntiaddictionMgr.getInstance().init(this);
        OneSignalMgr.getInstance().onCreate(this);
        GameCodeMgr.getInstance().onCreate(this);
        AppLovinSdkMgr.getInstance().onCreate(this);
        DLGiftMgr.getInstance().onCreate(this);
        DeepLinkMgr.getInstance().onCreate(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on the UI thread, so the listener sends "257," to Unity at once, after
        // super.onStart has returned.
        EventSystem.getInstance().onReceiveEvent(257,"");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart only runs when coming back from the stopped state, never on first launch, so
        // Unity receives "277," and then, from the following onStart, "257,".
        FineAdsMgr.getInstance().onRestart();
        EventSystem.getInstance().onReceiveEvent(277,"");
    }

    @Override
    protected void onResume() {
        super.onResume();
        FineAdsMgr.getInstance().onResume(this);
        // Pairs with the Utility.startCdCount calls that invoke makes after the like, share and
        // rate actions; this runs on every resume, including the first one.
        Utility.stopCdCount();
        AntiaddictionMgr.getInstance().onResume();
        IAPUtils.getInstance().onResume();

    }

    @Override
    protected void onPause() {
        // Posted before super.onPause, and because onPause is on the UI thread the listener
        // delivers "256," to Unity synchronously, before the superclass pause code runs.
        EventSystem.getInstance().onReceiveEvent(256,"");
        super.onPause();
        FineAdsMgr.getInstance().onPause(this);
        AntiaddictionMgr.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stop, destroy and other forwarders below call super first and then the managers;
        // instance is not cleared on destroy.
        FineAdsMgr.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FineAdsMgr.getInstance().onDestroy(this);
        AntiaddictionMgr.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Every result is delivered to all four managers whatever the requestCode, so each of them
        // has to ignore request codes it did not start itself.
        FBLoginMgr.getInstance().onActivityResult(requestCode,resultCode,data);
        FineAdsMgr.getInstance().onActivityResult(requestCode,resultCode,data);
        TakePhotoMgr.getInstance().onActivityResult(requestCode,resultCode,data);
        IAPUtils.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is given to four receivers in this order; getIntent() is not updated
        // here, so they must read it from this argument.
        GameAlarmManager.intentCallback(intent);
        FineAdsMgr.getInstance().onNewIntent(intent);
        DLGiftMgr.getInstance().onNewIntent(intent);
        DeepLinkMgr.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FineAdsMgr.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FineAdsMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // FineAdsMgr sees every touch before normal dispatch; its result is ignored and the return
        // value comes only from super.
        FineAdsMgr.getInstance().dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    //点击返回按钮
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never finishes the activity through
        // the default handling; what happens is left entirely to FineAdsMgr.showExit.
        FineAdsMgr.getInstance().showExit(instance);
    }
    //T_前缀的invoke会被C#实现方法调用，不要随意改动，也不要随意添加该接口
    public String invoke_T(int idType,String arg1,String arg2){
        // Only ids 9489 and 9520 are handled and both return ""; any other id does nothing. 9489
        // has the same effect as invoke's 9489, but key and value arrive as separate arguments
        // instead of a JSON object with KEY and VALUE.
        switch (idType){
            case 9489:
                CloudStorage.getInstance().setData(arg1,arg2);
                break;
            case 9520:
                CloudStorage.getInstance().saveLocal(arg1,arg2);
                break;
        }
        return "";
    }
    //dll调用的接口
    public String invoke(int id,String params){
        // Unknown ids, and cases that only trigger an action, leave the switch and return "".
        // Cases with a result return it directly, booleans as "true"/"false" and numbers via
        // ""+value. Most JSON cases catch and print the exception, so malformed input gives "" and
        // posts no event.
        switch (id){
            case 792:
                Utility.isDebug(instance);
                return "false";
            case 0:
                // Initialisation call carrying one JSON object; AILV, CLOUD_KEYS and IAP are each
                // optional and skipped when missing or null. A parse error in params or in any of
                // these fields skips the rest of this case, including setHomeShowInterstitial and
                // initAnalytics.
                try {
                    final JSONObject obj = new JSONObject(params);
                    DebugUtils.getInstance().init(this);
                    if(!obj.isNull("AILV")){
                        AILVMgr.getInstance().init(obj.getJSONObject("AILV"));
                    }
                    if(!obj.isNull("CLOUD_KEYS")){
                        CloudStorage.getInstance().init(obj.getString("CLOUD_KEYS"));
                    }
                    // Utility.init and the IAP setup run on the UI thread; when invoke is called
                    // from another thread they are queued and may run after the two calls below. A
                    // bad IAP value only skips IAP, not Utility.init.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.init(PluginMgr.this);
                            try {
                                if(!obj.isNull("IAP"))
                                    IAPUtils.getInstance().init(PluginMgr.this,obj.getString("IAP"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    FineAdsMgr.getInstance().setHomeShowInterstitial();
                    ABTest.getInstance().initAnalytics();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            case 8961:
                GameCodeMgr.getInstance().activate(params);
                break;
            case 8960:
                GameCodeMgr.getInstance().query(params);
                break;

            //用户数字数据
            case 12288:
                return UserData.getInstance().getUserData(params);
            case 12289:
                try {
                    JSONObject jsObj = new JSONObject(params);
                    String strType = jsObj.getString("type");
                    String strKey = jsObj.getString("key");
                    // Reads one value from the Cocos2dxPrefsFile preferences, typed by the "type"
                    // field: boolean defaults to false, int to -1, string to "". For example
                    // {"type":"int","key":"score"} with nothing stored returns "-1"; any other
                    // type falls to break and returns "".
                    SharedPreferences sharedPreferences = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
                    if(strType.equals("boolean"))
                        return ""+sharedPreferences.getBoolean(strKey,false);
                    if(strType.equals("int"))
                        return ""+sharedPreferences.getInt(strKey,-1);
                    if(strType.equals("string"))
                        return sharedPreferences.getString(strKey,"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4624:
                return RankMgr.getInstance().getUserId();
            case 512:
                // If Utility.fbLike returns true, a countdown for id 512 is started with 2000;
                // otherwise Unity is told "512,false" at once. Case 513 follows the same pattern
                // with twLike.
                if(Utility.fbLike(this)){
                    Utility.startCdCount(512,2000);
                }else{
                    EventSystem.getInstance().onReceiveEvent(512,"false");
                }
                break;
            case 513:
                if(Utility.twLike(this)){
                    Utility.startCdCount(513,2000);
                }else{
                    EventSystem.getInstance().onReceiveEvent(513,"false");
                }
                break;
            case 514:
                try{
                    // text, img and url are optional and passed as null when absent; any exception
                    // is swallowed, so bad params neither shares nor starts the 3000 countdown.
                    JSONObject jsonObject= new JSONObject(params);
                    String strText=jsonObject.has("text")?jsonObject.getString("text"):null;
                    String strImg=jsonObject.has("img")?jsonObject.getString("img"):null;
                    String strUrl=jsonObject.has("url")?jsonObject.getString("url"):null;
                    Utility.shareInternal(this,strText,strImg,strUrl);
                    Utility.startCdCount(514,3000);
                }catch (Exception ex){
                }
                break;
            case 788:
                try{
                    JSONObject jsonObject= new JSONObject(params);
                    String path=jsonObject.getString("path");
                    String imageName=jsonObject.getString("imageName");
                    // Both photo cases need path and imageName; a missing field is swallowed
                    // silently. TakePhotoMgr also receives every onActivityResult.
                    TakePhotoMgr.getInstance().takePhoto(path,imageName);
                }catch (Exception ex){
                }
                break;
            case 789:
                try{
                    JSONObject jsonObject= new JSONObject(params);
                    String path=jsonObject.getString("path");
                    String imageName=jsonObject.getString("imageName");
                    TakePhotoMgr.getInstance().choicePicFromAlbum(path,imageName);
                }catch (Exception ex){
                }
                break;

            case 786:
                //"copy"
                Utility.setClipboardText(params);
                break;
            case 773:
                //获取剪切板复制的东西
                return Utility.getClipboardText();
            case 520:
                // params goes into the second openUrl argument here, while case 521 passes it as
                // the third with the second left "".
                Utility.openUrl(this,params,"");
                break;
            case 528:
                FineAdsMgr.getInstance().showPrivacyPolicy(instance);
                break;
            case 529:
                // Opens the address stored under the PRODUCT_TERMS info string.
                Utility.openUrl(this,Utility.getInfoString("PRODUCT_TERMS"),"");
                break;
            case 516:
                try{
                    JSONObject jsonObject= new JSONObject(params);
                    // Same as 514 except text is required: without it getString throws, the empty
                    // catch swallows it, and nothing is shared or counted.
                    String strText=jsonObject.getString("text");
                    String strImg=jsonObject.has("img")?jsonObject.getString("img"):null;
                    String strUrl=jsonObject.has("url")?jsonObject.getString("url"):null;
                    Utility.shareInternal(this,strText,strImg,strUrl);
                    Utility.startCdCount(516,3000);
                }catch (Exception ex){
                }

                break;
            case 517:
                Utility.rate(this);
                Utility.startCdCount(517,3000);
                break;

            case 515:
                try{
                    JSONObject jsonObject= new JSONObject(params);
                    // The PRODUCT_APPURL info string is appended after a space, so text "Hi" with
                    // app url U sends "Hi U" together with the img field.
                    Utility.twShare(this,ParseUtils.getStrFromJson(jsonObject,"text") + " " +  Utility.getInfoString("PRODUCT_APPURL"),ParseUtils.getStrFromJson(jsonObject,"img"));
                    Utility.startCdCount(515,3000);
                }catch (Exception ex){
                }
                break;
            case 519:
                //发送邮件
                try{
                    // Empty or null params sends an email with all four fields "", and this break
                    // leaves the switch from inside the try.
                    if(TextUtils.isEmpty(params)){
                        Utility.sendEmail(this,"","","","");
                        break;
                    }
                    JSONObject jsonObject= new JSONObject(params);
                    String strAccessory = ParseUtils.getStrFromJson(jsonObject,"accessory");

                    // A non-empty accessory field selects sendEmailByAccessory, which takes it as
                    // a fifth argument; otherwise the same four fields go to sendEmail.
                    if(!TextUtils.isEmpty(strAccessory)){
                        Utility.sendEmailByAccessory(this,
                                ParseUtils.getStrFromJson(jsonObject,"email"),
                                ParseUtils.getStrFromJson(jsonObject,"copyTo"),
                                ParseUtils.getStrFromJson(jsonObject,"title"),
                                ParseUtils.getStrFromJson(jsonObject,"text"),
                                strAccessory
                                );
                    }else{
                        Utility.sendEmail(this,
                                ParseUtils.getStrFromJson(jsonObject,"email"),
                                ParseUtils.getStrFromJson(jsonObject,"copyTo"),
                                ParseUtils.getStrFromJson(jsonObject,"title"),
                                ParseUtils.getStrFromJson(jsonObject,"text"));
                    }
                }catch (Exception ex){

                    ex.printStackTrace();
                }
                break;
            case 518:
                Utility.rateInGame(this);
                break;
//////////////////account//////////
            case 9744:
                // Account calls are asynchronous: invoke returns "" now, and the completion JSON
                // reaches Unity later under the same id, e.g. a 9745 result R arrives as "9745,R".
                AccountAgent.getInstance().accountQuery(new AccountAgent.OnCompleteListener() {
                    @Override
                    public void OnComplete(String jsonResult) {
                        EventSystem.getInstance().onReceiveEvent(9744,jsonResult);
                    }
                });
                break;
            case 9745:
                AccountAgent.getInstance().accountRegist(params, new AccountAgent.OnCompleteListener() {
                    @Override
                    public void OnComplete(String jsonResult) {
                        EventSystem.getInstance().onReceiveEvent(9745,jsonResult);
                    }
                });
                break;
            case 9746:
                try {
                    JSONObject jsObj = new JSONObject(params);
                    // verification_code and reg_req_id are both required; if either is missing no
                    // request is sent and no 9746 event follows.
                    AccountAgent.getInstance().accountVerify(jsObj.getString("verification_code"),jsObj.getString("reg_req_id"),new AccountAgent.OnCompleteListener() {
                        @Override
                        public void OnComplete(String jsonResult) {
                            EventSystem.getInstance().onReceiveEvent(9746,jsonResult);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 9747:
                try{
                    JSONObject jsObj = new JSONObject(params);
                    // archiveID must be a JSON int and userid a string; otherwise nothing is set.
                    AccountAgent.getInstance().setAccountUserId(jsObj.getString("userid"),jsObj.getInt("archiveID"));
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
//////////////////cloud storage//////////
            case 9491:
                // The cloud storage getters return the manager's string directly, while the action
                // cases return "".
                return CloudStorage.getInstance().getLocalStorage(params);
            case 9495:
                return CloudStorage.getInstance().getUserId();
            case 9492:
                return CloudStorage.getInstance().getCloudStorage(params);
            case 9493:
                CloudStorage.getInstance().upload();
                break;
            case 9521:
                CloudStorage.getInstance().queryCloudStorage();
                break;
            case 9494:
                CloudStorage.getInstance().delete();
                break;
            case 9524:
                CloudStorage.getInstance().saveArchive();
                break;
            case 9525:
                CloudStorage.getInstance().setCloudStatus(params);
                break;
            case 9522:
                return CloudStorage.getInstance().getGameStorage();
            case 9527:
                try{
                    JSONObject jsObj = new JSONObject(params);
                    // Same fields as 9747, but used to query that user's archive instead of
                    // setting it.
                    CloudStorage.getInstance().queryCloudStorage(jsObj.getString("userid"),jsObj.getInt("archiveID"));
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 9528:
                return CloudStorage.getInstance().getCloudStorage();
            case 9490:
                // Only the exact string "true" selects true; params must be non-null here because
                // equals is called on it.
                CloudStorage.getInstance().chooseStorage(params.equals("true"));
                break;
            case 9489:
                try{
                    JSONObject jsObj = new JSONObject(params);
                    // Expects {"KEY":...,"VALUE":...}; both are required.
                    String strKey = jsObj.getString("KEY");
                    String strValue = jsObj.getString("VALUE");
                    CloudStorage.getInstance().setData(strKey,strValue);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
//////////////////广告//////////////
            case 1280:
                //显示小banner,传一个json
                try {
                    // isBottom defaults to true when absent, and isShow false hides the banner
                    // instead. On success Unity receives two events in order, "1280,show" then
                    // "1280,success"; a failure sends "1280,cancel".
                    JSONObject jsObj = new JSONObject(params);
                    boolean isShow = jsObj.getBoolean("isShow");
                    boolean isBottom = true;
                    if(jsObj.has("isBottom"))
                        isBottom = jsObj.getBoolean("isBottom");
                    if(isShow)
                        FineAdsMgr.getInstance().showBanner(this, isBottom, new FineAdsMgr.OnAdListener() {

                            @Override
                            public void OnComplete(Boolean isComplete) {
                                if (isComplete) {
                                    EventSystem.getInstance().onReceiveEvent(1280,"show");
                                    EventSystem.getInstance().onReceiveEvent(1280,"success");
                                }else{
                                    EventSystem.getInstance().onReceiveEvent(1280,"cancel");
                                }
                            }
                        });
                    else
                        FineAdsMgr.getInstance().hideBanner(this);
                } catch (Exception e) {
                }
                break;
            case 1282:
                //插屏,绑定一个子实现
                FineAdsMgr.getInstance().showInterstitial(params, new FineAdsMgr.OnAdListener() {

                    @Override
                    public void OnComplete(Boolean isComplete) {
                        LogUtils.getInstance().Log_NGS(" 插屏展示 回调 isComplete = "+isComplete);
                        if (isComplete) {
                            EventSystem.getInstance().onReceiveEvent(1282,"show");
                            EventSystem.getInstance().onReceiveEvent(1282,"success");
                        }else{
                            EventSystem.getInstance().onReceiveEvent(1282,"cancel");
                        }
                    }
                });
                break;
            case 1285:
                // Splash ads follow the same callback pattern under id 1285.
                FineAdsMgr.getInstance().showSplash(params, new FineAdsMgr.OnAdListener() {

                    @Override
                    public void OnComplete(Boolean isComplete) {
                        LogUtils.getInstance().Log_SPLASH(" 开屏展示 回调 isComplete = "+isComplete);
                        //前端需要接收的字段
                        if (isComplete) {
                            EventSystem.getInstance().onReceiveEvent(1285,"show");
                            EventSystem.getInstance().onReceiveEvent(1285,"success");
                        }else{
                            EventSystem.getInstance().onReceiveEvent(1285,"cancel");
                        }
                    }
                });
                break;
            case 1284:
                //视频广告,绑定一个子实现
                FineAdsMgr.getInstance().showVideo(params, new FineAdsMgr.OnAdListener() {

                    @Override
                    public void OnComplete(Boolean isComplete) {
                        LogUtils.getInstance().Log_VIDEO(" 视频展示 回调 = "+isComplete);
                        if (isComplete) {
                            EventSystem.getInstance().onReceiveEvent(1284,"show");
                            EventSystem.getInstance().onReceiveEvent(1284,"success");
                        }else{
                            EventSystem.getInstance().onReceiveEvent(1284,"cancel");
                        }
                    }
                });
                break;
            case 1297:
                //检查是否有小banner
                return FineAdsMgr.getInstance().hasBanner()?"true":"false";
            case 1298:
                // The banner height is returned as text via ""+.
                return ""+FineAdsMgr.getInstance().getBannerHeight();
            case 1281:
                //检查是否有插屏
                return FineAdsMgr.getInstance().hasInterstitial(params)?"true":"false";
            case 1283:
                //检查是否有视频广告
                return FineAdsMgr.getInstance().hasVideo(params)?"true":"false";
            case 1288:
                //有格式
                try {
                    // With isShow true, node, width, height, x and y are all required; a missing
                    // one is swallowed and nothing is shown. Unlike the other formats, the
                    // callback posts a single event, "1288,success" or "1288,cancel".
                    JSONObject jsObj = new JSONObject(params);
                    boolean isShow = jsObj.getBoolean("isShow");
                    if(isShow) {
                        String strNode = jsObj.getString("node");
                        int width = jsObj.getInt("width");
                        int height = jsObj.getInt("height");
                        int x = jsObj.getInt("x");
                        int y = jsObj.getInt("y");
                        FineAdsMgr.getInstance().showNative(this, width, height, x, y, strNode, new FineAdsMgr.OnAdListener() {

                            @Override
                            public void OnComplete(Boolean isComplete) {
                                EventSystem.getInstance().onReceiveEvent(1288,isComplete?"success":"cancel");
                            }
                        });
                    }else{
                        FineAdsMgr.getInstance().hideNative(this);
                    }
                } catch (Exception e) {

                }
                break;
            case 1287:
                //有格式
                return FineAdsMgr.getInstance().hasNative(params)?"true":"false";
            case 1289:
                // Null-safe: null or anything other than the exact "true" stores false. Case 1296
                // below follows the same rule.
                SPUtils.getInstance().setRemoveAds(params != null && params.equals("true"));
                break;
            case 1296:
                SPUtils.getInstance().setLoadAds(params != null && params.equals("true"));
                break;
            case 1299:
                return FineAdsMgr.getInstance().getVideoEcpm();
            case 1300:
                return FineAdsMgr.getInstance().getNgsEcpm();

            case 1312:
                FineAdsMgr.getInstance().startLoadAds();
                break;


            case 1286:
                FineAdsMgr.getInstance().showExit(this);
                //exit show
                break;

            case 771:
                return Tool.getInstance().getUserLanguage();

            case 6400:
                FirebaseMgr.getInstance().initRemoteConfig();
                break;

            case 6401:
                FirebaseMgr.getInstance().getRemoteConfig(params);
                break;

            case 2052:
                // params must be non-null, as equals is called on it.
                FirebaseMgr.getInstance().setMessagainEnabled(params.equals("true"));
                break;

            case 4354:
                return FBLoginMgr.getInstance().isLoggedIn()?"true":"false";
            case 4355:
                FBLoginMgr.getInstance().getFbUserInfo();
                break;
            case 4356:
                FBLoginMgr.getInstance().getFBFriendsInfo();
                break;
            case 4352:
                FBLoginMgr.getInstance().fbLogin(this);
                break;
            case 4353:
                FBLoginMgr.getInstance().fbLogOut();
                break;

            case 8192:
                return ABTest.getInstance().getABTest(params);
            case 8193:
                ABTest.getInstance().removeABTest(params);
                break;
            case 8208:
                return EASProMgr.getInstance().getABTestValue(params);
            case 8210:
                EASProMgr.getInstance().abTesttranEven(params);
                break;
            case 4357:
                return FBLoginMgr.getInstance().getToken();
            case 5888:
                // params is converted with Integer.valueOf; a non-numeric value throws
                // NumberFormatException out of invoke, since no catch surrounds it.
                return AILVMgr.getInstance().getIAILVEnable(Integer.valueOf(params))?"true":"false";
            case 5889:
                try {
                    JSONObject jsObj = new JSONObject(params);
                    // level arrives as a string and is converted to an int; only JSONException is
                    // caught, so a non-numeric level leaves invoke as a NumberFormatException. The
                    // manager's result is returned in String.valueOf form.
                    int status = Integer.valueOf(jsObj.getString("level"));
                    String strAction = jsObj.getString("actionName");
                    return String.valueOf(AILVMgr.getInstance().onActionDone(strAction,status));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5890:
                // Same integer parsing as 5888 for params.
                return String.valueOf(AILVMgr.getInstance().getDifficulty(Integer.valueOf(params)));
            case 5891:
                AILVMgr.getInstance().postEvent(params);
                break;



            case 9216:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // processId and welcomeMessage are both required and passed to ShowRPA in that
                    // order.
                    String askFrom = jsonObject.getString("processId");
                    String conversationId = jsonObject.getString("welcomeMessage");
                    GarriMexMgr.getInstance().ShowRPA(askFrom,conversationId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 9217:
                GarriMexMgr.getInstance().UpdateTags(params);
                break;
            case 9218:
                GarriMexMgr.getInstance().UpdateCustomData(params);
                break;
            case 9219:
                GarriMexMgr.getInstance().UpdateLanguage(params);
                break;
            case 784:
                Utility.vibrate(ParseUtils.parseInt(params,10));
                break;
            case 775:
                return  Utility.getVersionCode();
            case 772:
                // Returns the store page address for this app, made of a fixed prefix followed by
                // getPackageName().
                return  "https://play.google.com/store/apps/details?id=" + this.getPackageName();
            case 6144:
                // The iapAmount condition value is returned as text via ""+.
                return ""+ UserData.getInstance().getUserConditionValue("iapAmount");

            case 785:
                // Toast has to be shown from the UI thread, so both the TW_DEVELOP log and the
                // short toast of params run inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugUtils.getInstance().Log("TW_DEVELOP",params);
                        Toast.makeText(PluginMgr.this, params,Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 2050:
                GameAlarmManager.alarmNotify(this,params);
                break;
            case 2051:
                GameAlarmManager.cancelNotify(this,ParseUtils.parseInt(params,0));
                break;
            case 2048:
                // The notification check is reported twice, as event 2048 to Unity and as the
                // return value, both "true" or "false".
                boolean checkNotific = GameAlarmManager.checkNotific(this);
                EventSystem.getInstance().onReceiveEvent(2048, !checkNotific ? "false" : "true");
                return !checkNotific ? "false" : "true";
            case 2053:
                GameAlarmManager.gotoSetting(this);
                break;
            case 1537:
                IAPUtils.getInstance().buyItem(this,params);
                break;
            case 1538:
                OPStrategyMgr.getInstance().iapRestore();
                break;
            case 1539:
                return IAPUtils.getInstance().getBuyPrice(params);
            case 1540:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String strAppId = jsonObject.getString("productId");
                    String strOrder = jsonObject.getString("purchaseToken");
                    // If productId or purchaseToken is missing, the check is skipped, but
                    // execution still continues into 1541 with the same params.
                    IAPUtils.getInstance().isValidSubscription(strAppId,strOrder);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 不break，继续执行下一个case
            case 1541:
                // Reached for 1541 and also after 1540, where productId and purchaseToken become
                // entries too. Every top-level key is logged and copied as-is, e.g.
                // {"revenue":1.99,"currency":"USD"} gives conditions {revenue=1.99, currency=USD}.
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    Map<String,Object> conditions = new HashMap<>();
                    Iterator<String> keys = jsonObject.keys();
                    while(keys.hasNext()){
                        String key = keys.next();
                        LogUtils.getInstance().Log_IAP(" 内购事件回传 key = "+key + " value = "+jsonObject.get(key));
                        conditions.put(key,jsonObject.get(key));
                    }
                    IAPUtils.getInstance().setMmpCondition(conditions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 770:
                return FineAdsMgr.getInstance().getCheckCtrl()?"true":"false";

            case 801:
                return Utility.checkAppInstalled(this,params)?"true":"false";

            case 816:
                return Utility.getPackageName(this);
            case 769:
                return ServerConfigMgr.getInstance().getData(params);
            case 774:
                return  Utility.getInfoString(params);

            case 1024:
                // Event ids 1024 to 1027 pass params unparsed: 1024 and 1025 to EASProMgr, 1026 to
                // Adjust and 1027 to Firebase.
                EASProMgr.getInstance().postEvent(params);
                break;
            case 1026:
                AdjustMgr.getInstance().trackEvent(params);
                break;
            case 1027:
                FirebaseMgr.getInstance().postEvent(params);
                break;
            case 1025:
                EASProMgr.getInstance().postEventByUser(params);
                break;
            case 768:
                return EASProMgr.getInstance().GetConfigValue(params);
            case 1030:
                return AdjustMgr.getInstance().getAdid();
            case 1028:
                return AdjustMgr.getInstance().getAttribution(params);
            case 817:
                return Tool.getInstance().getLanguageCode();
            case 818:
                return Tool.getInstance().getCountryCode();
            case 8448:
                // Ids 8448, 8450 and 8452 each return the FineAdsMgr switch state stored under a
                // fixed name.
                return FineAdsMgr.getInstance().getSwitchState("mutualpush");
            case 8449:
                FineAdsMgr.getInstance().leisureGameSubject();
                break;
            case 8450:
                return FineAdsMgr.getInstance().getSwitchState("showMarket");
            case 8451:
                FineAdsMgr.getInstance().gotoMarket();
                break;
            case 803:
                return  Utility.getGameVersion();
            case 8452:
                return FineAdsMgr.getInstance().getSwitchState("pay_estimate");
            case 8453:
                try {
                    JSONObject jsObj = new JSONObject(params);
                    String productId = jsObj.getString("productId");
                    String productName = jsObj.getString("productName");
                    String productDesc = jsObj.getString("productDesc");
                    // price is read as a string and converted to an int; a JSONException logs the
                    // purchase data error and pays nothing, while a non-numeric price is not
                    // caught here.
                    int price = Integer.valueOf(jsObj.getString("price"));
                    FineAdsMgr.getInstance().pay(this,productId,productName,productDesc,price);
                } catch (JSONException e) {
                    LogUtils.getInstance().Log_IAP(" 购买失败 ==== 数据传错 ");
                    e.printStackTrace();
                }
                break;
            case 8455:
                return FineAdsMgr.getInstance().getCustomerServiceState();
            case 8456:
                return FineAdsMgr.getInstance().getRemoveAdPrice();
//////////////////防沉迷//////////////
            case 8704:
                // The anti-addiction getters return the manager's string directly.
                return AntiaddictionMgr.getInstance().isRegistered();
            case 8705:
                try {
                    JSONObject jsObj = new JSONObject(params);
                    // username and idCardNumber are both required before register is called.
                    String username = jsObj.getString("username");
                    String idCardNumber = jsObj.getString("idCardNumber");
                    AntiaddictionMgr.getInstance().register(username,idCardNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 8706:
                return AntiaddictionMgr.getInstance().getUserType();
            case 8707:
                return AntiaddictionMgr.getInstance().getLeftTime();
            case 8708:
                return AntiaddictionMgr.getInstance().canPay(params);
            case 8709:
                AntiaddictionMgr.getInstance().pay(params);
                break;
            case 8710:
                return AntiaddictionMgr.getInstance().maxAmount();
            case 8711:
                return AntiaddictionMgr.getInstance().leftAmount();
            case 8712:
                AntiaddictionMgr.getInstance().loginOut();
                break;
            case 9488:
                return CloudStorage.getInstance().getData(params);
            case 521:
                Utility.openUrl(this,"",params);
                break;
            case 6402:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // value must be numeric, read as a double, alongside the name and currency
                    // strings.
                    FirebaseMgr.getInstance().postEventBySubRenewal(jsonObject.getString("name"),jsonObject.getDouble("value"),jsonObject.getString("currency"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5638:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // cdKey and isConsume are both read as strings and both required.
                    DeepLinkMgr.getInstance().updateCDKeyStatus(jsonObject.getString("cdKey"),jsonObject.getString("isConsume"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 777:
                // Case 777 always returns "false", and case 793 below a fixed "android_max".
                return "false";
            case 809:
                // Screen density, height and status bar height are returned as text via ""+.
                return ""+Utility.getScreenDensity(this);
            case 808:
                return  ""+Utility.getScreenHeight(this);
            case 807:
                return Utility.isShake()?"true":"false";
            case 806:
                return Utility.isPad()?"true":"false";
            case 805:
                return Utility.getMultiWindowStyle()?"true":"false";
            case 804:
                return ""+Utility.getStatusBarHeight();
            case 793:
                return  "android_max";
            case 800:
                return NotchUtil.getNotchHeight(this);
            case 1032:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // The token field becomes the event name and is removed, so only the remaining
                    // fields go along as parameters; {"token":"t1","level":3} tracks "t1" with
                    // {"level":3}.
                    String eventName = jsonObject.getString("token");
                    jsonObject.remove("token");
                    AdjustMgr.getInstance().trackEvent(eventName,jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1031:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String eventName = jsonObject.getString("token");
                    // token and price are both required, price read as a double.
                    double value = jsonObject.getDouble("price");
                    AdjustMgr.getInstance().trackEvent(eventName,value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5633:
                try {
                    JSONObject jsonObject = new JSONObject(params);

                    // isNull is true for a missing key as well as for JSON null, so either case
                    // gives "". The manager's answer is returned, or "false" if params is not
                    // valid JSON.
                    String strVal = jsonObject.isNull("url")?"":jsonObject.getString("url");
                    String strVar = jsonObject.isNull("variable")?"":jsonObject.getString("variable");
                    return DeepLinkMgr.getInstance().shareSession(this,strVal,strVar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "false";
            case 5634:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // All four fields default to "" the same way and are passed to share in the
                    // order url, task_id, text, variable.
                    String strValue = jsonObject.isNull("url")?"":jsonObject.getString("url");
                    String strTaskId = jsonObject.isNull("task_id")?"":jsonObject.getString("task_id");
                    String strSCode = jsonObject.isNull("text")?"":jsonObject.getString("text");
                    String strVariable = jsonObject.isNull("variable")?"":jsonObject.getString("variable");
                    return DeepLinkMgr.getInstance().share(this,strValue,strTaskId,strSCode,strVariable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "false";
            case 5636:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // task_id is required; 5637 below also needs sender_id.
                    DeepLinkMgr.getInstance().getTaskInfo(jsonObject.getString("task_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5637:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    DeepLinkMgr.getInstance().updateTask(jsonObject.getString("task_id"),jsonObject.getString("sender_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5635:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    DeepLinkMgr.getInstance().getTaskCPTUser(jsonObject.getString("task_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4625:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String ranking_id = jsonObject.getString("ranking_id");
                    // start and end must be JSON ints, passed on with ranking_id.
                    int start = jsonObject.getInt("start");
                    int end = jsonObject.getInt("end");
                    RankMgr.getInstance().fetchRanking(ranking_id,start,end);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4626:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String ranking_id = jsonObject.getString("ranking_id");
                    String strScores = jsonObject.getString("scores");
                    // scores is split on "|", escaped since | is a regex metacharacter; "10|25|7"
                    // becomes [10, 25, 7] through ParseUtils.parseInt. extends_info is also
                    // required.
                    String arrScores[] = strScores.split("\\|");
                    List<Integer> scores = new ArrayList<>();
                    for(String score : arrScores){
                        scores.add(ParseUtils.parseInt(score));
                    }
                    String extends_info = jsonObject.getString("extends_info");
                    RankMgr.getInstance().commitRankingScore(ranking_id,scores,extends_info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Every case that breaks, and every unknown id, returns "".
        return "";
    }
}
