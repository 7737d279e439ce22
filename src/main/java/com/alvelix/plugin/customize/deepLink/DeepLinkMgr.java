/*
 * Handles incoming deep links, builds outgoing share links, and calls a remote HTTP backend for
 * share tasks and gift codes. Incoming URIs from activity intents go through openDeepLink, which
 * reads the "type" query parameter and posts a JSON payload to EventSystem as event 5632. share
 * and shareSession append a query string to a caller-supplied base URL and pass the result to
 * Utility.shareInternal. The task and gift methods each build a small JSON body and call
 * connectAWS, which posts it asynchronously through one lazily created OkHttpClient and reports
 * back through OnListener. Most listeners turn the outcome into an EventSystem event that carries
 * a "code" field.
 */
package com.alvelix.plugin.customize.deepLink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alvelix.plugin.customize.account.CloudStorage;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.Utility;

import java.io.IOException;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkMgr
{
    private static DeepLinkMgr instance;

    public DeepLinkMgr() {}

    /**
     * Lazily creates the shared instance on first call and returns the same object afterwards; the
     * constructor is still public, so other instances can exist alongside it.
     */
    public static DeepLinkMgr getInstance()
    {
        if(instance == null)
        {
            instance = new DeepLinkMgr();
        }
        return instance;
    }

    /**
     * Completion contract for connectAWS: isSuccess is true only when the HTTP status is 200 and
     * the JSON body has a "data" entry, which is then passed as data; every failure path passes
     * null.
     */
    private interface OnListener
    {
        void OnComplete(Boolean isSuccess, String data);
    }

    // ---------------------------
    // AWS 接口链接
    // AWS interface link
    private final String URL = System.getProperty("deeplink.url", "https://api.deeplink.example/test/");

    private final String OPEN_DOWN = "https://share.example/app/app.html?";

    // ---------------------------
    // 网络请求
    // network request
    private OkHttpClient okHttpClient = null;

    /**
     * Creates the client on first use and reuses it for every request, so all backend calls share
     * one OkHttpClient.
     */
    private OkHttpClient GetOkHttpClient()
    {
        if(okHttpClient == null)
        {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    // Activity onCreate 回调
    // Activity onCreate Callback
    public void onCreate(Activity activity)
    {
        // Reads the intent that launched the activity; a launch without data (for example from the
        // launcher icon) returns before anything is dispatched.
        Intent intent = activity.getIntent();
        if(intent == null) return;
        Uri uri = intent.getData();
        if(uri == null) return;

        // 开启链接
        // Open link
        openDeepLink(uri);

        LogUtils.getInstance().Log_DeepLink(" 标准深度链接 onCreate = " + uri.toString());
    }

    // Activity onNewIntent 回调
    // Activity onNewIntent Callback
    public void onNewIntent(Intent intent)
    {
        // Handles a link delivered to an already running activity; unlike onCreate, the intent is
        // dereferenced without a null check.
        Uri uri = intent.getData();
        if(uri == null) return;

        // 开启链接
        // Open link
        openDeepLink(uri);

        LogUtils.getInstance().Log_DeepLink(" 标准深度链接 onNewIntent = " + uri.toString());
    }

    // 点击链接 回调
    // Click link callback
    public void openDeepLink(Uri uri)
    {
        // Links without a "type" parameter are logged and dropped. Types other than "00" and "01"
        // fall through both branches, so no event is sent for them.
        if(uri == null) return;
        try
        {
            Set<String> key = uri.getQueryParameterNames();
            if(!key.contains("type"))
            {
                LogUtils.getInstance().Log_DeepLink(" 回调失败 type为空 ");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            String type = uri.getQueryParameter("type");
            jsonObject.put("type", type);
            // Share link: the ids are converted with ParseUtils.hexStr2Str, the counterpart of the
            // str2HexStr calls used when share builds the link. The event is sent even when an
            // "error" entry is added, so receivers must check for that key.
            if(type.equals("00"))
            {
                //分享
                String userId = uri.getQueryParameter("user_id");
                String taskId = uri.getQueryParameter("task_id");
                String userId_str = ParseUtils.hexStr2Str(userId);
                String taskId_str = ParseUtils.hexStr2Str(taskId);
                jsonObject.put("user_id", userId_str);
                jsonObject.put("task_id", taskId_str);
                // Checked first so that a user opening their own link gets the self-share error
                // rather than passing; the emptiness checks only run when that test fails.
                if(!userId_str.isEmpty() && CloudStorage.getInstance().getUserId().equals(userId_str))
                {
                    jsonObject.put("error", " 分享给自己！");
                }
                else if(userId_str.isEmpty())
                {
                    jsonObject.put("error", "userId为空");
                }
                else if(taskId_str.isEmpty())
                {
                    jsonObject.put("error", "taskId为空");
                }

                EventSystem.getInstance().onReceiveEvent(5632, jsonObject.toString());
                LogUtils.getInstance().Log_DeepLink(" 回调参数 = " + jsonObject.toString());
            }
            else if(type.equals("01"))
            {
                //普通链接
                String variable = key.contains("variable") ? uri.getQueryParameter("variable") : "";
                jsonObject.put("variable", variable);

                EventSystem.getInstance().onReceiveEvent(5632, jsonObject.toString());
                LogUtils.getInstance().Log_DeepLink(" 回调参数 = " + jsonObject.toString());
            }
        }
        catch (Exception e)
        {
            // Any exception, including JSON errors, is swallowed after printing, and no event is
            // sent in that case.
            e.printStackTrace();
        }
    }

    // 创建链接 - 直接分享
    // 创建的链接打开后不会上传和接收用户信息 只会返回事先写好的变量
    // Create a link - share directly
    // Links created will not upload and receive user information after opening, but will only return variables that have been written in advance.
    public String shareSession(Activity activity, String url, String variable)
    {
        // Both url and variable must be non-empty; failure is reported as the string "false" and
        // success as "true", not as a boolean.
        if(url.isEmpty())
        {
            LogUtils.getInstance().Log_DeepLink(" 分享失败 - url为空 ");
            return "false";
        }
        if(variable.isEmpty())
        {
            LogUtils.getInstance().Log_DeepLink(" 分享失败 - variable为空 ");
            return "false";
        }

        // 创建一个普通的链接
        // Create a normal link
        String bodyUrl = "variable=" + Uri.encode(variable) + "&type=01";
        String str = url + bodyUrl;

        // 分享链接
        // Share link
        Utility.shareInternal(activity, str, null, "");
        LogUtils.getInstance().Log_DeepLink(" 分享成功 url = " + str);
        return "true";
    }

    // 创建链接 - 直接分享
    // Create a link - share directly
    public String share(Activity activity, String url, String task_id, String path, String variable)
    {
        // Requires a non-empty base url, a logged-in user id from CloudStorage and a task id;
        // variable and path are optional.
        if(url.isEmpty())
        {
            LogUtils.getInstance().Log_DeepLink(" 分享失败 - url为空 ");
            return "false";
        }
        String userId = CloudStorage.getInstance().getUserId();
        if(userId.isEmpty())
        {
            LogUtils.getInstance().Log_DeepLink(" 分享失败 - user_id为空 ");
            return "false";
        }
        if(task_id.isEmpty())
        {
            LogUtils.getInstance().Log_DeepLink(" 分享失败 - task_id为空 ");
            return "false";
        }

        // 创建一个带用户和任务信息的分享链接
        // Create a share link carrying user and task information
        String bodyUrl = "type=00"
                + "&user_id=" + ParseUtils.str2HexStr(userId)
                + "&task_id=" + ParseUtils.str2HexStr(task_id);
        bodyUrl += (variable.isEmpty() ? "" : ("&variable=" + Uri.encode(variable)));
        String str = url + bodyUrl;
        // A non-empty path is prepended, not appended: with path "P" and url "U" the shared text
        // becomes "PUtype=00&user_id=…".
        str = path.isEmpty() ? str : (path + str);

        // 分享链接
        // Share link
        Utility.shareInternal(activity, str, null, "");
        LogUtils.getInstance().Log_DeepLink(" 分享成功 url = " + str);
        return "true";
    }

    // 创建分享任务信息
    // 上传一条任务信息给AWS
    // Create shared task information
    // Upload a task information to AWS.
    public void createTask(String info)
    {
        // If building the body fails, body stays null and connectAWS reports failure straight away
        // without a request.
        JSONObject jsonObject = new JSONObject();
        String body = null;
        try
        {
            jsonObject.put("info", info);
            body = jsonObject.toString();
        }
        catch (JSONException e) { e.printStackTrace(); }
        connectAWS(URL + "TGCreateTask", body, new OnListener()
        {
            @Override
            public void OnComplete(Boolean isSuccess, String data)
            {
                // The outcome is only logged as code "100" or "200" with the returned task_id; no
                // event is sent and nothing is returned to the caller.
                JSONObject result = new JSONObject();
                try
                {
                    if(!isSuccess)
                    {
                        // 任务创建失败
                        // Task creation failed
                        result.put("code", "100");
                    }
                    else
                    {
                        // 任务创建成功
                        // Task created successfully
                        result.put("code", "200");
                        result.put("task_id", data);
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
                LogUtils.getInstance().Log_DeepLink(" 创建任务 回调 = " + result.toString());
            }
        });
    }

    // 获取任务信息
    // 通过task_id向AWS获取一条任务信息
    // Get task information
    // Get a task information from AWS through task_id.
    public void getTaskInfo(String task_id)
    {
        JSONObject jsonObject = new JSONObject();
        String body = null;
        try
        {
            jsonObject.put("task_id", task_id);
            body = jsonObject.toString();
        }
        catch (JSONException e) { e.printStackTrace(); }
        // The listener runs on OkHttp's background thread, so event 5636 is posted off the
        // caller's thread.
        connectAWS(URL + "TGGetTaskInfo", body, new OnListener()
        {
            @Override
            public void OnComplete(Boolean isSuccess, String data)
            {
                JSONObject result = new JSONObject();
                try
                {
                    if(!isSuccess)
                    {
                        // 任务查询失败
                        // Task query failure
                        result.put("code", "100");
                        EventSystem.getInstance().onReceiveEvent(5636, result.toString());
                    }
                    else
                    {
                        // 任务查询成功
                        // Task query success
                        JSONObject config = new JSONObject();
                        // The backend "data" string is wrapped unparsed as config.info, giving
                        // {"code":"200","config":{"info":"…"}}.
                        config.put("info", data);
                        result.put("code", "200");
                        result.put("config", config);
                        EventSystem.getInstance().onReceiveEvent(5636, result.toString());
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // Sends a literal failure payload here because result may be partly filled
                    // when put throws.
                    EventSystem.getInstance().onReceiveEvent(5636, "{\"code\":\"100\"}");
                }
            }
        });
    }

    // 更新任务状态
    // 打开链接接收到有效数据后 上传一条消息给AWS
    // Update task status
    // After opening the link to receive valid data, upload a message to AWS.
    public void updateTask(String task_id, String sender_id)
    {
        // The current user is the recipient; if any id is empty, event 5637 gets code "000" with
        // no request, which separates input errors from the network failure code "100".
        String recipient_id = CloudStorage.getInstance().getUserId();
        if(recipient_id.isEmpty() || task_id.isEmpty() || sender_id.isEmpty())
        {
            EventSystem.getInstance().onReceiveEvent(5637, "{\"code\":\"000\"}");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        String body = null;
        try
        {
            jsonObject.put("task_id", task_id);
            jsonObject.put("sender_id", sender_id);
            jsonObject.put("recipient_id", recipient_id);
            body = jsonObject.toString();
        }
        catch (JSONException e) { e.printStackTrace(); }
        connectAWS(URL + "TGUpdateTask", body, new OnListener()
        {
            @Override
            public void OnComplete(Boolean isSuccess, String data)
            {
                LogUtils.getInstance().Log_DeepLink(" 更新任务状态 回调 = " + data);
                if(!isSuccess)
                {
                    // 任务更新失败
                    // Task update failed
                    EventSystem.getInstance().onReceiveEvent(5637, "{\"code\":\"100\"}");
                }
                else
                {
                    // 任务更新成功
                    // Task updated successfully
                    EventSystem.getInstance().onReceiveEvent(5637, "{\"code\":\"200\"}");
                }
            }
        });
    }

    // 获取当前任务已领取CPT的用户列表
    // Get a list of users who have received CPT for the current task
    public void getTaskCPTUser(String task_id)
    {
        // The current user is the sender whose task is queried; missing ids produce code "000" on
        // event 5635 without a request.
        String sender_id = CloudStorage.getInstance().getUserId();
        if(sender_id.isEmpty() || task_id.isEmpty())
        {
            EventSystem.getInstance().onReceiveEvent(5635, "{\"code\":\"000\"}");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        String body = null;
        try
        {
            jsonObject.put("task_id", task_id);
            jsonObject.put("sender_id", sender_id);
            body = jsonObject.toString();
        }
        catch (JSONException e) { e.printStackTrace(); }
        connectAWS(URL + "TGGetTaskCPTUser", body, new OnListener()
        {
            @Override
            public void OnComplete(Boolean isSuccess, String data)
            {
                // 任务查询失败
                // Task query failed
                if(data == null || !isSuccess)
                {
                    EventSystem.getInstance().onReceiveEvent(5635, "{\"code\":\"100\"}");
                    return;
                }

                // 任务查询成功
                // Task query success
                JSONObject result = new JSONObject();
                // The backend returns users as one comma-separated string. For "a,,b" the result
                // is ["a","b"]; split drops trailing empty pieces and the loop skips inner or
                // leading empty ones.
                String[] users = data.split(",");
                JSONArray array = new JSONArray();
                for (String info : users)
                {
                    if (info.isEmpty())
                        continue;
                    array.put(info);
                }
                try
                {
                    result.put("code", "200");
                    JSONObject config = new JSONObject();
                    config.put("cpt_users", array);
                    result.put("config", config);
                }
                catch (JSONException e) { e.printStackTrace(); }

                // Sent outside the try block, so a JSON failure still emits event 5635 with
                // whatever fields were set before it.
                EventSystem.getInstance().onReceiveEvent(5635, result.toString());
                LogUtils.getInstance().Log_DeepLink(" 获取任务状态 回调 = " + result.toString());
            }
        });
    }

    // 创建礼物任务
    // 上传礼物任务信息到AWS
    // Create Gift Task
    // Upload the gift task information to AWS
    public void createGiftTask(String info)
    {
        JSONObject jsonObject = new JSONObject();
        String body = null;
        try
        {
            jsonObject.put("info", info);
            body = jsonObject.toString();
        }
        catch (JSONException e) { e.printStackTrace(); }
        // The result is only logged; callers get no event or return value from this request.
        connectAWS(URL + "TGCreateCDKeyTask", body, new OnListener()
        {
            @Override
            public void OnComplete(Boolean isSuccess, String data)
            {
                LogUtils.getInstance().Log_DeepLink(" 创建礼物任务 回调 = " + data);
            }
        });
    }

    // 更新礼品兑换码状态
    // Update gift redemption code status
    public void updateCDKeyStatus(String cdKey, String isConsume)
    {
        // Both the logged-in user id and the code are required; otherwise event 5638 gets code
        // "101" with no request.
        String userId = CloudStorage.getInstance().getUserId();
        if(userId.isEmpty() || cdKey.isEmpty())
        {
            EventSystem.getInstance().onReceiveEvent(5638, "{\"code\":\"101\"}");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        String body = null;
        try
        {
            jsonObject.put("cdKey", cdKey);
            jsonObject.put("userId", userId);
            // 礼品领取状态 true/false
            // Gift collection status (true / false)
            jsonObject.put("isConsume", isConsume);
            body = jsonObject.toString();
        }
        catch (JSONException e) { e.printStackTrace(); }
        connectAWS(URL + "TGUpdateCDKeyStatus", body, new OnListener()
        {
            @Override
            public void OnComplete(Boolean isSuccess, String data)
            {
                JSONObject result = new JSONObject();
                try
                {
                    if(!isSuccess)
                    {
                        // 更新状态失败
                        // Update Status Failure
                        result.put("code", "101");
                    }
                    else
                    {
                        // The backend reports its own failures as the data strings "101" and
                        // "102", which are forwarded unchanged as the code.
                        if(data.equals("101") || data.equals("102"))
                        {
                            result.put("code", data); // 失败
                        }
                        else
                        {
                            // Any other data counts as success: "104" when isConsume is exactly
                            // "true", else "103", with the raw data kept as config.info.
                            result.put("code", isConsume.equals("true") ? "104" : "103"); // 成功
                            JSONObject config = new JSONObject();
                            config.put("info", data);
                            result.put("config", config);
                        }
                    }

                    // Sent inside the try block, so if a put throws, no event 5638 is emitted.
                    EventSystem.getInstance().onReceiveEvent(5638, result.toString());
                    LogUtils.getInstance().Log_DeepLink(" 更新礼物任务 回调 = " + result.toString());
                }
                catch (JSONException e) { e.printStackTrace(); }
            }
        });
    }

    // ---------------------------
    // AWS
    // Connect & Respond
    // 连接&应答
    private void connectAWS(String strUrl, String jsonValue, OnListener iListener)
    {
        // A null body marks a failed JSON build upstream. The listener is then called
        // synchronously on the caller's thread instead of on a network thread.
        if(jsonValue == null)
        {
            if(iListener != null)
            {
                iListener.OnComplete(false, null);
            }
            return;
        }
        // The JSON text is sent as the POST body with a text/plain UTF-8 content type.
        MediaType JSON = MediaType.parse("text/plain;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonValue);
        final Request request = new Request.Builder().url(strUrl).post(body).build();
        Call call = GetOkHttpClient().newCall(request);
        // enqueue returns at once; exactly one of onFailure or onResponse later runs on an OkHttp
        // worker thread.
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // Covers connection-level failures such as timeouts or unreachable hosts; HTTP
                // error statuses go through onResponse.
                String msg = e.getMessage();
                LogUtils.getInstance().Log_DeepLink(" 网络请求失败 - url = " + strUrl + " error = "+msg);
                if(iListener != null)
                {
                    iListener.OnComplete(false, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // string() reads and closes the whole body; it can be consumed only once, so it is
                // kept in a local for both logging and parsing.
                String body = response.body().string();
                String code = String.valueOf(response.code());
                LogUtils.getInstance().Log_DeepLink(" 网络请求成功 - url = " + strUrl + " code = " + code + " body = " + body);
                if(code.equals("200"))
                {
                    try
                    {
                        // A non-JSON body or a missing "data" key throws JSONException, which is
                        // reported as failure even though the status was 200.
                        JSONObject responseContent = new JSONObject(body);
                        if(iListener != null)
                        {
                            iListener.OnComplete(true, responseContent.getString("data"));
                        }
                    }
                    catch (JSONException e)
                    {
                        if(iListener != null)
                        {
                            iListener.OnComplete(false, null);
                        }
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Any status other than 200, including other 2xx codes, counts as failure.
                    if(iListener != null)
                    {
                        iListener.OnComplete(false, null);
                    }
                }
            }
        });
    }

    // ---------------------------
    public void ReceivedType_00(Uri uri) {
    }

    public void ReceivedType_01(Uri uri) {
    }

}
