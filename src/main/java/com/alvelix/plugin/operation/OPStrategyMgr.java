/*
 * Resolves a per-node operation strategy (a JSON object from OPSInfo) and acts on it: guides,
 * rewarded videos, and interstitial or splash ads, with analytics events and user counters along
 * the way. A caller takes the string from getNodeStrategy and passes it to nodeStrategyShow or
 * nodeStrategyClick. nodeStrategyClick stores the guide strategy for a purchase, and iapDone
 * applies the purchase using a strategy of the same shape. The singleton also keeps one focus
 * node, set by setFocusNode and reported by postFocusEvent.
 */
package com.alvelix.plugin.operation;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;
import com.alvelix.plugin.customize.iap.IAPUtils;
import com.alvelix.plugin.server.AnalyticsMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OPStrategyMgr {

    /**
     * Created on the first getInstance call; all handlers and ad callbacks reach shared state
     * through this one object.
     */
    private static OPStrategyMgr instance;
    private Map<String,OPSBase> _dic_opsModel= new HashMap<String,OPSBase>();
    /**
     * An empty value means no focus is registered, and postFocusEvent then sends nothing.
     * setFocusNode ignores blank input, so once set this value cannot be cleared back to empty.
     */
    private String _focusNode = "";
    public static OPStrategyMgr getInstance() {
        if(instance == null){
            instance = new OPStrategyMgr();
        }
        return instance;
    }

    public void init(String _strategy){
       OPSInfo.getInstance().init(_strategy);
    }

    /**节点触发
     * 返回策略
     */
    public String getNodeStrategy(String node){
        LogUtils.getInstance().Log_Strategy("","节点运营策略查询 node = " + node);
        // A blank node returns "" without a lookup. Any exception during lookup or enrichment also
        // yields "", which callers must handle as "no strategy".
        if(ParseUtils.isBlankString(node)){return "";}
        try {
            JSONObject op = OPSInfo.getInstance().getStrategy(node);
            // NODE is added because the show, click and iapDone handlers all read it with
            // getString and abort without it. PLAYTIMES is truncated to an int before being turned
            // into a string, so a stored 12.0 becomes "12".
            op.put("NODE", node);
            op.put("PLAYTIMES",""+(int)UserData.getInstance().getUserDataNumber("USER_I_TIMES_PLAY"));
            LogUtils.getInstance().Log_Strategy("","节点运营策略查询 返回 = " + op.toString());
            return op.toString();
        } catch (Exception e) {
            return "";
        }
    }
    /**节点触发助手方法
     * 用于开屏
     */
    public void nodeSplashShow(final String node){
        try {
            // An empty strategy string makes this constructor throw a JSONException, which is
            // caught below, so nothing is shown.
            JSONObject op = new JSONObject(OPStrategyMgr.getInstance().getNodeStrategy(node));
            // Only OPNGS is copied, so nodeStrategyShow can take only the ad branch, and that
            // branch is still gated by getCanShowAds.
            JSONObject b = new JSONObject();
            if(op.has("OPNGS")){
                b.put("NODE",node);
                b.put("PLAYTIMES",""+(int)UserData.getInstance().getUserDataNumber("USER_I_TIMES_PLAY"));
                b.put("OPNGS",op.getJSONObject("OPNGS"));
                OPStrategyMgr.getInstance().nodeStrategyShow(b.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**节点触发
     * 展示策略
     */
    public void nodeStrategyShow(String strategy){
        try {
            JSONObject op = new JSONObject(strategy);
            String node = op.getString("NODE");
            boolean isActiveIapAction = false;
            boolean isActiveNGSAction = false;
            if(op.has("OPRATE")){
                JSONObject _ops = op.getJSONObject("OPRATE");
                // STYLE and ID are read with getString, so a missing key throws and abandons every
                // later branch.
                String _style = _ops.getString("STYLE");
                String _ID = _ops.getString("ID");
                if(!ParseUtils.isBlankString(_style)){
                    if(_style.equals("IN_GAME")){
                    }
                }
            }
            //新引导
            if(op.has("OPGUIDE")){
                // The two flags give the actions a priority of guide, then video, then ads, so at
                // most one of them runs per call.
                isActiveIapAction = true;
                final JSONObject guide = op.getJSONObject("OPGUIDE");
                String guideID = guide.getString("ID");
                OPStrategyMgr.getInstance().postOPSEvent("OPS_SHOW","GUIDE",guideID,node);
                // For a guide, the hit is recorded at show time. For a video it is recorded only
                // after a completed view in nodeStrategyClick, and for ads it is recorded inside
                // the ad callback.
                OPSInfo.getInstance().updateStrategyHit(guide.getInt("OPS_INDEX"));
            }
            //视频
            if(isActiveIapAction == false && op.has("OPVIDEO")){
                isActiveNGSAction = true;
                final JSONObject video = op.getJSONObject("OPVIDEO");
                String videoID = video.getString("ID");
                OPStrategyMgr.getInstance().postOPSEvent("OPS_SHOW","VIDEO",videoID,node);
            }
            //广告
            if(isActiveIapAction == false && isActiveNGSAction == false && op.has("OPNGS") && UserData.getInstance().getCanShowAds()){
                final JSONObject ngs = op.getJSONObject("OPNGS");
                // The nodes nd_splash and nd_resume use the splash ad. Every other node uses an
                // interstitial.
                final boolean isSplash = (node.equals("nd_splash")||node.equals("nd_resume"));
                if(isSplash == false){
                    LogUtils.getInstance().Log_NGS(" 插屏展示 ");
                    // The 1282 event is sent as "show" before the interstitial and as "success" or
                    // "cancel" after it. The splash path sends no 1282 events.
                    EventSystem.getInstance().onReceiveEvent(1282,"show");
                    FineAdsMgr.getInstance().showInterstitial(node, new FineAdsMgr.OnAdListener() {
                        @Override
                        public void OnComplete(Boolean isComplete) {
                            LogUtils.getInstance().Log_NGS(" 插屏展示 回调 isComplete = " + isComplete);
                            // The NGS counter is incremented whether or not the ad completed.
                            UserData.getInstance().updateUserDataTimes("USER_I_TIMES_NGS");
                            try {
                                // A missing OPS_INDEX is ignored here so that the analytics event
                                // and the 1282 result are still sent.
                                OPSInfo.getInstance().updateStrategyHit(ngs.getInt("OPS_INDEX"));
                            } catch (Exception e) {}
                            OPStrategyMgr.getInstance().postOPSEvent("OPS_SHOW","NGS","",node);
                            EventSystem.getInstance().onReceiveEvent(1282,isComplete?"success":"cancel");
                        }
                    });
                }else{
                    LogUtils.getInstance().Log_SPLASH(" 开屏展示 ");
                    FineAdsMgr.getInstance().showSplash(node, new FineAdsMgr.OnAdListener() {
                        @Override
                        public void OnComplete(Boolean isComplete) {
                            LogUtils.getInstance().Log_SPLASH(" 开屏展示 回调 isComplete = " + isComplete);
                            UserData.getInstance().updateUserDataTimes("USER_I_TIMES_NGS");
                            try {
                                OPSInfo.getInstance().updateStrategyHit(ngs.getInt("OPS_INDEX"));
                            } catch (Exception e) {}
                            OPStrategyMgr.getInstance().postOPSEvent("OPS_SHOW","NGS","",node);
                        }
                    });
                }
            }
        } catch (Exception e){}
    }

    /**节点触发
     * 节点触发点击策略
     */
    public void nodeStrategyClick(String strategy){
        try {
            JSONObject op = new JSONObject(strategy);
            String node = op.getString("NODE");
            if(op.has("OPRATE")){
            }
            //视频
            if(op.has("OPVIDEO")){
                final JSONObject video = op.getJSONObject("OPVIDEO");
                final String videoID = video.getString("ID");
                OPStrategyMgr.getInstance().postOPSEvent("OPS_CLICK","VIDEO",videoID,node);
                // OPS_CLICK is already posted at this point. If ITEM is blank, no video is shown
                // and no 1284 event is sent.
                final String items =  video.getString("ITEM");
                if(!ParseUtils.isBlankString(items)){
                    LogUtils.getInstance().Log_VIDEO(" 视频展示 ");
                    FineAdsMgr.getInstance().showVideo(node, new FineAdsMgr.OnAdListener() {
                        @Override
                        public void OnComplete(Boolean isComplete) {
                            LogUtils.getInstance().Log_VIDEO(" 视频展示 回调 = " + isComplete);
                            if(isComplete){
                                UserData.getInstance().updateUserDataTimes("USER_I_TIMES_VIDEO");
                                try {
                                    OPSInfo.getInstance().updateStrategyHit(video.getInt("OPS_INDEX"));
                                } catch (Exception e) {}
                                OPStrategyMgr.getInstance().postOPSEvent("OPS_CLICK_SUC","VIDEO",videoID,node);
                                // On a completed view the 1284 payload is {"ITEM":items}. An
                                // incomplete view sends an empty string instead.
                                EventSystem.getInstance().onReceiveEvent(1284,"{\"ITEM\":\""+items+"\"}");
                            }else{
                                EventSystem.getInstance().onReceiveEvent(1284,"");
                            }
                        }
                    });
                }else{
                    LogUtils.getInstance().Log_VIDEO(" 视频展示失败 ITEM 没传 ");
                }
            }
            //新引导
            if(op.has("OPGUIDE")){
                final JSONObject guide = op.getJSONObject("OPGUIDE");

                String _ITEM = guide.getString("ITEM");
                String _ID = guide.getString("ID");
                // The product id is resolved from TYPE, PRICE and ITEM. All three must exist in
                // the guide, or getString throws and the click is dropped.
                String _IAP = OPSInfo.getInstance().getIAPID(guide.getString("TYPE"),guide.getString("PRICE"),_ITEM);
                OPStrategyMgr.getInstance().postOPSEvent("OPS_CLICK","GUIDE",_ID,node);
                // The two checks are separate so that each blank value gets its own log line
                // before returning.
                if(ParseUtils.isBlankString(_IAP)||ParseUtils.isBlankString(_ITEM)){
                    if(ParseUtils.isBlankString(_IAP)){
                        LogUtils.getInstance().Log_IAP(" 内购失败 原因为商品Id为空，请查看配置表 --- 张三");
                    }
                    if(ParseUtils.isBlankString(_ITEM)){
                        LogUtils.getInstance().Log_IAP(" 内购失败 原因为ITEM为空");
                    }
                    return;
                }
                //寄存信息
                UserData.getInstance().updateIapTempData(strategy);
                LogUtils.getInstance().Log_IAP(" 开始内购 ");
            }


        } catch (Exception e) {
        }
    }
    /**节点触发
     * iap回调策略
     */
    public void iapDone(String strategy){
        try {
            JSONObject op = new JSONObject(strategy);
            String node = op.getString("NODE");
            //新引导
            if(op.has("OPGUIDE")){
                final JSONObject guide = op.getJSONObject("OPGUIDE");
                String _ITEM = guide.getString("ITEM");
                String _ID = guide.getString("ID");
                String play;
                // isNull is true both for a missing TAG and for a JSON null, so either case leaves
                // play empty.
                if(guide.isNull("TAG")){
                    play = "";
                }else{
                    play = guide.getString("TAG");
                }
                if(!ParseUtils.isBlankString(play)){
                    // TAG is parsed as parameters, and only its ACTION_BUY value is passed on to
                    // updateOPSTag.
                    Map<String,String> paramsMap = ParseUtils.parseParams(play);
                    String toAllAdd = paramsMap.get("ACTION_BUY");
                    UserData.getInstance().updateOPSTag(toAllAdd);
                }
                //更新活动记录
                updatePromotionByStatus(guide);
                // Only the first matching marker is applied. For example, an ITEM of
                // "removeAdsStatus=1&subStatus=2" sets only the remove-ads status.
                if(_ITEM.contains("removeAdsStatus=1")){
                    UserData.getInstance().updateUserData().putInt("USER_I_STATUS_REMOVEADS",1).apply();
                }else if(_ITEM.contains("subStatus=1")){
                    UserData.getInstance().updateUserData().putInt("USER_I_STATUS_SUB",1).apply();
                }else if(_ITEM.contains("subStatus=2")){
                    UserData.getInstance().updateUserData().putInt("USER_I_STATUS_SUB",2).apply();
                }else if(_ITEM.contains("subStatus=3")){
                    UserData.getInstance().updateUserData().putInt("USER_I_STATUS_SUB",3).apply();
                }

                UserData.getInstance().updateUserIapTimes(_ID);
                // An unparseable PRICE adds 0 to the accumulated IAP amount.
                UserData.getInstance().updateUserDataAmount("USER_F_AMOUNT_IAP", ParseUtils.parseFloat(guide.getString("PRICE"),0f));
                OPStrategyMgr.getInstance().postOPSEvent("OPS_CLICK_SUC","GUIDE",_ID,node);
                // A purchase that turns ads off also hides the banner right away.
                if(!UserData.getInstance().getCanShowAds()){
                    FineAdsMgr.getInstance().hideBanner(PluginMgr.getInstance());
                }
            }
        } catch (Exception e){}
    }

    /**节点触发
     * iap恢复
     */
    public void iapRestore(){
        IAPUtils.getInstance().restore(new IAPUtils.OnRestore() {
            @Override
            public void OnComplete(ArrayList<String> pIAPIDs){
                // The restored ids are joined with "|", so ["a","b"] becomes "a|b". A null or
                // empty list sends "" with event 1538.
                String IAPIDs = "";
                if(pIAPIDs!=null ){
                    for (String pIAPID : pIAPIDs) {
                        if(IAPIDs.equals("")){
                            IAPIDs = pIAPID;
                        }else{
                            IAPIDs += "|"+pIAPID;
                        }
                    }
                }
                EventSystem.getInstance().onReceiveEvent(1538,IAPIDs);
            }
        });
    }
    /**
     * Builds a four-field analytics event. JSON errors are ignored, so callers never see a
     * failure.
     */
    public void postOPSEvent(String pEventID,String pType,String pID,String pNode){
        try {
            JSONObject event = new JSONObject();
            event.put("event_id",pEventID);
            event.put("ops_type",pType);
            event.put("ops_id",pID);
            event.put("node",pNode);
            AnalyticsMgr.getInstance().postEvent(event.toString());
        } catch (Exception e) {}
    }
    //注册焦点
    public void setFocusNode(String pNode){
        if(ParseUtils.isBlankString(pNode)){return;}
        _focusNode = pNode;
    }
    //释焦点
    public void postFocusEvent(){
        // The focus node is not cleared after sending, so repeated calls report the same GAME_EXIT
        // again. text_2 falls back to "" when no USER_S_EVENT_ID is stored.
        if(ParseUtils.isBlankString(_focusNode)){return;}
        JSONObject event = new JSONObject();
        try {
            event.put("event_id","GAME_EXIT");
            event.put("node",_focusNode);
            event.put("text_2",UserData.getInstance().getSharedPreferences().getString("USER_S_EVENT_ID",""));
            AnalyticsMgr.getInstance().postEvent(event.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 购买成功后根据购买商品信息中的策略信息更新活动记录
     */
    public void updatePromotionByStatus(JSONObject pOP){
        try {
            // The network time is parsed with Long.parseLong. A NumberFormatException is not
            // caught by the JSONException handler here, so it propagates to the caller.
            String nowTime= TimeUtils.getInstance().getNetworkTime();
            String id = pOP.getString("ID");
            String cycle;
            if(pOP.isNull("TIME_LOOP")){
                cycle = "";
            }else{
                cycle = pOP.getString("TIME_LOOP");
            }
            // LOOP_TYPE is required. A missing key throws a JSONException, and no record is
            // written.
            String looptype= pOP.getString("LOOP_TYPE");
            JSONObject param= new JSONObject();
            param.put("ID", id);
            param.put("STATUS","buy");
            // CD_TIME defaults to 0. It is set only for non-Weekly loops that have a TIME_LOOP
            // value.
            param.put("CD_TIME",0);
            if(looptype.equals("Weekly")){
                // Weekly promotions keep a previously stored ACTIVE_TIME, so their start time is
                // not reset on each purchase. Only when no time is stored does ACTIVE_TIME fall
                // back to now minus 10.
                JSONObject tjs = UserData.getInstance().getPromotionStatusByID(id);
                if(tjs!=null && !tjs.isNull("ACTIVE_TIME")){
                    param.put("ACTIVE_TIME",tjs.getLong("ACTIVE_TIME"));
                }else{
                    param.put("ACTIVE_TIME",(Long.parseLong(nowTime)-10L));
                }
            }else{
                param.put("ACTIVE_TIME",(Long.parseLong(nowTime)-10L));
                if(!ParseUtils.isBlankString(cycle)){
                    // With nowTime "1000" and TIME_LOOP "86400", ACTIVE_TIME is 990 and CD_TIME is
                    // 87400.
                    param.put("CD_TIME",(Long.parseLong(nowTime)+Long.parseLong(cycle)) );
                }
            }
            UserData.getInstance().updatePromotionStatus(id,param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
