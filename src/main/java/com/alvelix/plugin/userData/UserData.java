/*
 * Keeps the player's profile counters, status flags and promotion state in one private
 * SharedPreferences file, reached through a lazily created singleton. initData runs at launch: it
 * records the install and last-open dates, works out the day gaps, bumps the open counters and
 * registers an event listener that records follow flags and share counts. Key prefixes pick the
 * stored type, with USER_I_ read as int, USER_F_ as float and USER_S_ as string.
 * getUserConditionValue maps condition names onto these values, and insertUserData uses it to fill
 * an outgoing JSON payload. Promotion records, OPS tags and OPS extras are kept as JSON or
 * pipe-joined strings and are parsed again on every read.
 */
package com.alvelix.plugin.userData;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.item.CompareItem;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.TimeUtils;
import com.alvelix.plugin.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserData
{
	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static UserData instance;

	// 存储条件
	public final static String SHARE_DATA = "SHARE_DATA";
	public final static String TEMP_IAP_DATA = "TEMP_IAP_DATA";			// 临时IAP数据
	public final static String TEMP_OPS_TAG_LIST = "TEMP_OPS_TAG_LIST";	// OPS tag 列表
	public final static String TEMP_OPS_PROMOTION_EXTRA_LIST = "TEMP_OPS_PROMOTION_EXTRA_LIST";	// OPS Promotion Extra
	public final static String TEMP_PROMOTION_LIST = "TEMP_PROMOTION_LIST";	// 推广状态列表
	public final static String S_SHOW_TIMES = "S_SHOW_TIMES_";			// 存储推广弹过的次数
	/**
	 * Prefix only: the promotion ID is appended, so ID "p1" is counted under
	 * "S_PROMOTION_SHOWTIMES" + "p1".
	 */
	public final static String S_PROMOTION_SHOWTIMES = "S_PROMOTION_SHOWTIMES";	// 存储推广弹出次数
	public final static String PROMOTION_S_NOW = "PROMOTION_S_NOW";			// 当前推广(json)
	public final static String PROMOTION_I_LASTBUY = "PROMOTION_I_LASTBUY";	// 用户上次购买推广时间

	// string - 上阵的关卡信息
	public final static String USER_I_SINGLE_LEVEL = "USER_I_SINGLE_LEVEL";
	// string - 渠道来源(topic)
	public final static String USER_S_TOPIC = "USER_S_TOPIC";
	// string - 上次触发的事件ID
	public final static String USER_S_EVENT_ID = "USER_S_EVENT_ID";
	/**
	 * Days since install, set only by initData; 0 until it runs.
	 */
	public int dayGapInstall;
	/**
	 * Days since the previous launch, set by initData; 0 on the very first launch.
	 */
	public int dayGapOpen;
    //活动天数
    public int dayN;
    /**
     * Launch count after this launch's increment, set by initData.
     */
    public int openTimes;
	// 安装时间(int)
	public final static String USER_I_DAY_INSTALL = "USER_I_DAY_INSTALL";
	// 最后一次启动（int）
	public final static String USER_I_DAY_LASTOPEN = "USER_I_DAY_LASTOPEN";
	// 启动次数（int）
	public final static String USER_I_TIMES_OPEN = "USER_I_TIMES_OPEN";
	//活动天数
	public final static String USER_I_TIMES_OPENDAY = "USER_I_TIMES_OPENDAY";
	// 分享次数(int)
	public final static String USER_I_TIMES_SHARE = "USER_I_TIMES_SHARE";
	// 游戏次数（int）
	public final static String USER_I_TIMES_PLAY = "USER_I_TIMES_PLAY";
	// 消费次数（int）
	public final static String USER_I_TIMES_IAP = "USER_I_TIMES_IAP";
	// 消费总额（float）
	public final static String USER_F_AMOUNT_IAP = "USER_F_AMOUNT_IAP";
	// 查看视频次数（int）
	public final static String USER_I_TIMES_VIDEO = "USER_I_TIMES_VIDEO";
	// NGS次数（int）
	public final static String USER_I_TIMES_NGS = "USER_I_TIMES_NGS";
	// 是否成功交易了月服务（int，是>0，否=0）
	public final static String USER_I_STATUS_SUB = "USER_I_STATUS_SUB";
	// 是否已购买过remove ads 服务(int，是>0，否=0)
	public final static String USER_I_STATUS_REMOVEADS = "USER_I_STATUS_REMOVEADS";
	// 是否已拿到rate 资源(int，是>0，否=0)
	public final static String USER_I_STATUS_RATE = "USER_I_STATUS_RATE";
	// 是否已拿到facebook 关注(int，是>0，否=0)
	public final static String USER_I_STATUS_FB_FOLLOW = "USER_I_STATUS_FB_FOLLOW";
	// 是否已拿twitter follow(int，是>0，否=0)
	public final static String USER_I_STATUS_TW_FOLLOW = "USER_I_STATUS_TW_FOLLOW";
	// 是否已login(int，是>0，否=0)
	public final static String USER_I_STATUS_LOGIN = "USER_I_STATUS_LOGIN";
	// string - 设备已安装版本信息
	public final static String USER_S_INSTANCE_VERSION = "USER_S_INSTANCE_VERSION";
	// 当前AILV配置类型
	public final static String USER_I_AILV_CONFIG_TYPE = "USER_I_AILV_CONFIG_TYPE";
	// AILV 执行版本
	public final static String USER_I_AILV_EXE_VERSION = "USER_I_AILV_EXE_VERSION";
	// AILV 得分
	public final static String USER_I_AILV_SOCRE = "USER_I_AILV_SOCRE";
	// AILV 配置
	public final static String S_CONFIG_AILV = "S_CONFIG_AILV";
	// 离线时间
	public final static String USER_I_OFFLINE_TIME = "USER_I_OFFLINE_TIME";
	//user level
	public final static String USER_I_REAL_LEVEL = "USER_I_REAL_LEVEL";

	public final static String ONLINE_NAME_OFF_SERVER = "__SERVER_CONFIG_LIST";
	public final static String ONLINE_NAME_AILV_1 = "__AILV_1";
	public final static String ONLINE_NAME_AILV_2 = "__AILV_2";
	public final static String ONLINE_NAME_OPS = "_Config_TGO";




	/**
	 * Stays null until DexApplication.instance exists; most methods here dereference it directly,
	 * so they need the application created first.
	 */
	private SharedPreferences shareData = null;

	public static UserData getInstance()
	{
		if (instance == null) instance = new UserData();
		return instance;
	}

	public SharedPreferences getSharedPreferences()
	{
		// The lookup is retried on every call while the field is null, so a call made before the
		// application exists does not leave null cached.
		if(shareData == null && DexApplication.instance != null)
		{
			shareData = DexApplication.instance.getSharedPreferences(UserData.SHARE_DATA, Context.MODE_PRIVATE);
		}
		return shareData;
	}

	public void init()
	{
		// Only warms the preferences cache; getInstance is static, so this reaches the shared
		// singleton.
		this.getInstance().getSharedPreferences();
	}

	public void initData()
	{
		// getUserDataNumber returns 0 for a missing USER_I_ key, so 0 here means no install date
		// has been stored yet.
		int installTime = (int)this.getUserDataNumber(UserData.USER_I_DAY_INSTALL);

		if (installTime == 0)
		{
			// 第一次启动，设置安装时间,以及其它信息
			installTime = TimeUtils.getInstance().getCurrentDate(); // 默认安装时间就是内存刚初始化的时间。。
			// Each step opens and applies its own editor; the version string is recorded only on
			// this first run and is later reported as text_1.
			updateUserData().putInt(UserData.USER_I_DAY_INSTALL, installTime).apply();
			updateUserData().putString(UserData.USER_S_INSTANCE_VERSION, Utility.getGameVersion()).apply();
		}

		// Read before the write below replaces it, so the gap is measured against the previous
		// launch.
		int lastOpenTime = this.getSharedPreferences().getInt(UserData.USER_I_DAY_LASTOPEN, 0);

		if (lastOpenTime == 0)
		{
			// 第一次打开游戏
			dayGapOpen = 0;
		}
		else
		{
			// Distance in days from the stored date to now, as TimeUtils computes it.
			dayGapOpen = TimeUtils.getInstance().getDistanceDay(lastOpenTime);
		}

		int currentDate = TimeUtils.getInstance().getCurrentDate();
		updateUserData().putInt(UserData.USER_I_DAY_LASTOPEN, currentDate).apply();	// 更新上次启动时间

		// 安装天数
		dayGapInstall = TimeUtils.getInstance().getDistanceDay(installTime);
		// 启动天数
		if(dayGapOpen > 0) {
			// The active-day count rises only on a launch on a new day: opens yesterday and today
			// give gap 1 and increment it, a second open today gives gap 0 and just rereads it.
			// The first launch also has gap 0, so dayN starts at 0.
			dayN = updateUserDataTimes(UserData.USER_I_TIMES_OPENDAY);
		} else {
			dayN = (int)this.getUserDataNumber(UserData.USER_I_TIMES_OPENDAY);
		}
		// 启动次数
		openTimes = updateUserDataTimes(UserData.USER_I_TIMES_OPEN);


		// The listener only writes to preferences; the flags it sets are read back through
		// getUserConditionValue.
		EventSystem.getInstance().addEventListener(new EventSystem.EventListener() {
			@Override
			public void onReceiveEvent(int eventType, String value) {
				// Only the value "true", in any case, is acted on; every other value is ignored.
				if ("true".equalsIgnoreCase(value))
				{
					if (eventType == 512)
					{
						// 处理FB关注
						updateUserData().putInt(UserData.USER_I_STATUS_FB_FOLLOW, 1).apply();
					}
					else if (eventType == 513)
					{
						updateUserData().putInt(UserData.USER_I_STATUS_TW_FOLLOW, 1).apply();
					}
					else if (eventType == 516 || eventType == 515 || eventType == 514)
					{
						// 分享次数
						updateUserDataTimes(UserData.USER_I_TIMES_SHARE);
					}
				}
			}
		});
	}

	/**
	 * Returns a fresh editor each call, so a change is stored only if the caller calls apply or
	 * commit on it.
	 */
	public SharedPreferences.Editor updateUserData()
	{
		SharedPreferences pref = this.getInstance().getSharedPreferences();
		return pref.edit();
	}

	public void setString(String name, String value)
	{
		// An empty name or null value is skipped without writing.
		if(!name.isEmpty() && value != null)
			updateUserData().putString(name, value).apply();
	}

	public String getString(String name, String value)
	{
		// An empty name skips storage and returns the given default.
		if (name.isEmpty()) return value;
		return getInstance().getSharedPreferences().getString(name, value);
	}

	public double getUserDataNumber(String name)
	{
		// Returns -1 for an empty name or a name without a USER_I_ or USER_F_ prefix, but 0 for a
		// valid key that was never stored.
		if (TextUtils.isEmpty(name)) return -1;

		if (name.startsWith("USER_I_")) return getInstance().getSharedPreferences().getInt(name, 0);
		else if (name.startsWith("USER_F_")) return getInstance().getSharedPreferences().getFloat(name, 0);
		else return -1;
	}

	public String getUserData(String name)
	{
		if (TextUtils.isEmpty(name)) return "";
		if (name.startsWith("USER_I_"))
		{
			// Default -1 makes a missing key return ""; a stored -1 also comes back as "".
			int result = getInstance().getSharedPreferences().getInt(name, -1);
			return result != -1 ? (result + "") : "";
		}
		else if (name.startsWith("USER_F_"))
		{
			float result = instance.getSharedPreferences().getFloat(name, -1);
			return result != -1 ? (result + "") : "";
		}
		else if (name.startsWith("USER_S_"))
		{
			// USER_S_ keys return the stored text or "" when missing.
			return instance.getSharedPreferences().getString(name, "");
		}
		else
		{
			return "";
		}
	}

	public double getUserConditionValue(String condition)
	{

		// Names are matched ignoring case; an unknown name returns -1. version is parsed from the
		// version code, falling back to 0.
		if ("installDate".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_I_DAY_INSTALL);
		else if ("version".equalsIgnoreCase(condition)) return ParseUtils.parseInt(Utility.getVersionCode(), 0);
		else if ("day".equalsIgnoreCase(condition)) return dayGapInstall;
		//添加活动天数
		else if("dayN".equalsIgnoreCase(condition)) return dayN;
		else if ("dayGap".equalsIgnoreCase(condition)) return dayGapOpen;
		else if ("openTimes".equalsIgnoreCase(condition)) return openTimes;
		else if ("subStatus".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_I_STATUS_SUB);
		else if ("removeAdsStatus".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_I_STATUS_REMOVEADS);
		else if ("rateStatus".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_I_STATUS_RATE);
		else if ("fbFollowStatus".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_I_STATUS_FB_FOLLOW);
		else if ("twFollowStatus".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_I_STATUS_TW_FOLLOW);
		else if ("loginStatus".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_I_STATUS_LOGIN);
		else if ("sharetimes".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_I_TIMES_SHARE);
		else if ("playTimes".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_I_TIMES_PLAY);
		else if ("iapTimes".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_I_TIMES_IAP);
		else if ("iapAmount".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_F_AMOUNT_IAP);
		else if ("videoTimes".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_I_TIMES_VIDEO);
		else if ("ngsTimes".equalsIgnoreCase(condition)) return getUserDataNumber(UserData.USER_I_TIMES_NGS);

		else return -1;

	}

	public int updateUserDataTimes(String name)
	{
		// Only USER_I_TIMES_ keys are counted; any other name returns 0 and writes nothing.
		if (TextUtils.isEmpty(name) || !name.startsWith("USER_I_TIMES_")) return 0;

		// A missing key reads as 0, so the first call stores and returns 1; a stored 4 becomes 5.
		int count = (int)this.getUserDataNumber(name);
		count++;

		updateUserData().putInt(name, count).apply();

		return count;
	}

	public double updateUserDataAmount(String name, float amount)
	{
		if (TextUtils.isEmpty(name)) return 0;

		// Reads through getUserDataNumber, so a USER_F_ key such as USER_F_AMOUNT_IAP gives its
		// stored float or 0. Example: stored 4.99 plus 0.99 stores and returns about 5.98.
		float totle = (float)this.getUserDataNumber(name);
		totle += amount;

		updateUserData().putFloat(name, totle).apply();

		return totle;
	}

	public boolean getCanShowAds()
	{
		// Missing keys read as 0, so ads are allowed until either flag is stored above 0.
		if (this.getUserDataNumber(UserData.USER_I_STATUS_SUB) == 0 && this.getUserDataNumber(UserData.USER_I_STATUS_REMOVEADS) == 0)
			return true;
		else
			return false;
	}

	/**
	 * 对比是否为当前最高推广
	 * @param productID
	 */
	public void updateUserIapTimes(String productID)
	{
		// The purchase counter rises for every product, whether or not it matches the current
		// promotion.
		this.updateUserDataTimes(UserData.USER_I_TIMES_IAP);

		// 当前最高推广
		JSONObject now = getCurrentPromotion();
		// getCurrentPromotion has already cleared an expired promotion and returned null for it,
		// so only a live one reaches here.
		if (now != null)
		{
			try
			{
				// A record without "ID" throws here and is dropped by the empty catch below,
				// leaving the promotion as it was.
				String targetID = now.getString("ID");

				if (ParseUtils.isBlankString(productID) || ParseUtils.isBlankString(targetID)) return;
				if (!productID.equals(targetID)) return;

				// 当前消费的产品为最高推广，才做弹出处理
				updatePromotionShowTimes(targetID);	// update当前推广显示次数
				setCurrentPromotion(new JSONObject());// 当前推广设置为空
				// 更新消费时间
				instance.getSharedPreferences()
						.edit()
						.putLong(UserData.PROMOTION_I_LASTBUY, Utility.getNowTimeTimestamp())
						.apply();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 距上次购买推广是否已超过24小时
	 * @return
	 */
	public Boolean getCanPromotionNow()
	{
		// Default 0 means no purchase recorded, so the difference is large and promotion is
		// allowed.
		long lastbuytime = instance.getSharedPreferences().getLong(UserData.PROMOTION_I_LASTBUY, 0);
		long now = Utility.getNowTimeTimestamp();
		// Example: bought at T, now T+86400 gives exactly 86400 and returns false; T+86401 returns
		// true. The units are those of Utility.getNowTimeTimestamp.
		if (now - lastbuytime <= 24*60*60) return false;	// 24h
		else return true;
	}

	/**
	 * 设置当前最高推广
	 * @param promotion 推广
	 */
	public void setCurrentPromotion(JSONObject promotion)
	{
		// The argument must be non-null; an empty object is what callers store to clear the
		// promotion.
		String jsonData = promotion.toString();

		instance.getSharedPreferences().edit().putString(UserData.PROMOTION_S_NOW, jsonData).apply();
	}

	/**
	 * 获取当前推广
	 * @return 当前推广
	 */
	public JSONObject getCurrentPromotion()
	{
		// A missing key gives "", which new JSONObject rejects, so the catch below returns null.
		String value = instance.getSharedPreferences().getString(UserData.PROMOTION_S_NOW, "");

		if (value != null)
		{
			JSONObject json = null;
			try
			{
				json = new JSONObject(value);

				// 过滤时间
				long endTime = ParseUtils.parseInt(json.getString("TIME"), 0);
				long nowTime = Utility.getNowTimeTimestamp();

				// On expiry the promotion's show count rises and the stored value becomes "{}".
				// That empty object then has no TIME, so later reads return null.
				if (nowTime > endTime)
				{
					// 设置当前推广为空
					updatePromotionShowTimes(json.getString("ID"));
					setCurrentPromotion(new JSONObject());
					json = null;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}

			return json;
		}
		else
		{
			return null;
		}
	}

	/**
	 * 更新推广显示次数
	 * @param promotionID 推广ID
	 */
	public void updatePromotionShowTimes(String promotionID)
	{
		// 当前推广
		int times = getPromotionShowTimes(promotionID);
		times += 1;

		// Same key layout as getPromotionShowTimes; a missing key starts at 0, so the first update
		// stores 1.
		String key = UserData.S_PROMOTION_SHOWTIMES + promotionID;
		instance.getSharedPreferences().edit().putInt(key, times).apply();
	}

	public int getPromotionShowTimes(String promotionID)
	{
		String key = UserData.S_PROMOTION_SHOWTIMES + promotionID;
		return instance.getSharedPreferences().getInt(key, 0);
	}

	
	public void updateIapTempData(String data)
	{
		// Overwrites any earlier value; getIapTempData returns "" when nothing is stored.
		instance.getSharedPreferences().edit().putString(TEMP_IAP_DATA, data).apply();
	}
	
	public String getIapTempData()
	{
		return instance.getSharedPreferences().getString(TEMP_IAP_DATA, "");
	}


	/**
	 * 保存OPS tag
	 * @param tag
	 */
	public void updateOPSTag(String tag)
	{
		// Blank tags are ignored.
		if (ParseUtils.isBlankString(tag)) return;

		String exist_tag = this.getSharedPreferences().getString(TEMP_OPS_TAG_LIST, "");
		String _tag = exist_tag;
		// Tags are joined with '|': storing "a" then "b" leaves "a|b". Duplicates are kept.
		if (ParseUtils.isBlankString(exist_tag)) _tag = tag;
		else _tag += ("|" + tag);

		this.getSharedPreferences().edit().putString(TEMP_OPS_TAG_LIST, _tag).apply();
	}

	/**
	 * 取出OPS 列表tag
	 * @return
	 */
	public String[] getOPSTag()
	{
		String tag = this.getSharedPreferences().getString(TEMP_OPS_TAG_LIST, "");
		if (ParseUtils.isBlankString(tag)) return null;

		// The brackets make '|' a literal in the regex; "a|b" splits into {"a", "b"}. Null is
		// returned when nothing is stored.
		String[] tagList = tag.split("[|]");

		return tagList;
	}

	/**
	 * 获取OPS pormotion extra 存储值
	 * @param param (productID|code)
	 * @return
	 */
	public String getOPSPrmotionExtraValue(String param)
	{
		// Expects "productID|code"; any parts after the second are ignored.
		if (ParseUtils.isBlankString(param)) return "";
		String[] params = param.split("[|]");
		if (params == null || params.length < 2) return "";

		String productID = params[0];
		String code = params[1];

		// Stored as a JSON object mapping each product ID to an array of {"Key","Value"} entries,
		// written by setOPSPrmotionExtraValue.
		String jsonStr = this.getSharedPreferences().getString(TEMP_OPS_PROMOTION_EXTRA_LIST, "");
		if (ParseUtils.isBlankString(jsonStr)) return "";
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			// isNull is true for a missing product and for a JSON null value alike.
			if (json.isNull(productID)) return "";

			JSONArray list = json.getJSONArray(productID);
			int count = list.length();
			if (count <= 0) return "";

			for (int i=0;i<count;i++)
			{
				JSONObject temp1 = list.getJSONObject(i);
				// The first entry whose Key equals code wins; entries without a Key are skipped.
				if (!temp1.isNull("Key") && temp1.getString("Key").equals(code))
				{
					return temp1.getString("Value");
				}
			}
		}
		catch (JSONException e)
		{
			// Malformed stored JSON is logged and the method falls through to "".
			e.printStackTrace();
		}

		return "";
	}

	/***
	 * 保存OPS Promotion extra 值
	 * extra_value = product|key|value
	 */
	public void setOPSPrmotionExtraValue(String extra_value)
	{
		if (ParseUtils.isBlankString(extra_value)) return;

		 // Expects "product|key|value"; parts beyond the third are dropped, so "p|k|v|x" stores
		 // value "v".
		 String[] extras = extra_value.split("[|]");
		if (extras == null || extras.length < 3) return;

		String productID = extras[0];
		String code = extras[1];
		String value = extras[2];

		String jsonStr = this.getSharedPreferences().getString(TEMP_OPS_PROMOTION_EXTRA_LIST, "");
		JSONObject json = null;
		try
		{
			if (!ParseUtils.isBlankString(jsonStr)) json = new JSONObject(jsonStr);
			else json = new JSONObject();

			// A product not seen before gets a new array holding the single entry.
			if (json.isNull(productID))
			{
				// 不存在此id
				JSONArray list = new JSONArray();

				JSONObject temp1 = new JSONObject();
				temp1.put("Key", code);
				temp1.put("Value", value);

				list.put(temp1);

				json.put(productID, list);
			}
			else
			{
				// 存在此id
				JSONArray list = json.getJSONArray(productID);
				int count = list.length();
				int i=0;
				// The index is declared outside the loop so the check below can tell whether a
				// matching Key was found.
				for (;i<count;i++)
				{
					JSONObject temp2 = list.getJSONObject(i);
					if (!temp2.isNull("Key") && temp2.getString("Key").equals(code))
					{
						// The matched entry is updated in place, and list.put writes it back to
						// the same slot.
						temp2.put("Key", code);
						temp2.put("Value", value);
						list.put(i, temp2);
						break;
					}
				}
				// i equals count only when the loop ran to the end without a break, so the pair is
				// appended as a new entry.
				if (i == count)
				{
					// 不存在此key
					JSONObject temp3 = new JSONObject();
					temp3.put("Key", code);
					temp3.put("Value", value);
					list.put(temp3);
				}

				json.put(productID, list);
			}


			// The whole map is rewritten as one string on every call.
			this.getSharedPreferences().edit().putString(TEMP_OPS_PROMOTION_EXTRA_LIST, json.toString()).apply();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void removeOPSPrmotionExtraValue(String productID)
	{
		this.getSharedPreferences().getString(TEMP_OPS_PROMOTION_EXTRA_LIST, "");
	}

	/**
	 * 获取当前在线推广列表([{id:status1},{id2:status2}])
	 * @return
	 */
	public JSONArray getPromotionStatus()
	{
		// Returns null when nothing is stored or the stored text is not a valid JSON array.
		String jsonArrStr = this.getSharedPreferences().getString(TEMP_PROMOTION_LIST, "");
		if (ParseUtils.isBlankString(jsonArrStr)) return null;
		try
		{
			JSONArray list = new JSONArray(jsonArrStr);

			return list;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 获取指定ID推广
	 * @param id
	 * @return
	 */
	public JSONObject getPromotionStatusByID(String id)
	{
		// Returns the first element whose ID equals id, or null for a blank id, an empty list or
		// no match.
		if (ParseUtils.isBlankString(id)) return null;

		JSONArray list = this.getPromotionStatus();
		if (list == null || list.length()<=0) return null;

		int count = list.length();
		for (int i=0;i<count;i++)
		{
			try
			{
				JSONObject json = list.getJSONObject(i);
				// Elements that are not objects or lack "ID" throw, are logged, and the scan goes
				// on to the next.
				if (json.getString("ID").equals(id)) return json;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 更新指定ID推广
	 * @param id
	 * @param statusJsonData
	 */
	public void updatePromotionStatus(String id, JSONObject statusJsonData)
	{
		// A null status is ignored; a null or empty stored list falls through to the append at the
		// end.
		if (statusJsonData == null) return;

		JSONArray list = this.getPromotionStatus();
		if (list == null || list.length()<=0)
		{
		}
		else
		{
			int count = list.length();
			for (int i=0;i<count;i++)
			{
				try
				{
					JSONObject json = list.getJSONObject(i);
					if (json.getString("ID").equals(id))
					{
						// The first element with a matching ID is replaced, the list saved, and
						// the method returns before the append.
						list.put(i, statusJsonData);
						this.getSharedPreferences().edit().putString(TEMP_PROMOTION_LIST, list.toString()).apply();

						return;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Reached when no element matched or the list was empty, so the status is appended; a list
		// that failed to parse starts again as a new array.
		if (list == null) list = new JSONArray();
		list.put(statusJsonData);
		this.getSharedPreferences().edit().putString(TEMP_PROMOTION_LIST, list.toString()).apply();
	}

	
	/**
	 * 同一商品（id），不同条件
		{installDate < nowTime} or {installDate = nowTime}
		服务器配置的广告条件格式
	 */
	public boolean getUserConditionStatus(String conditionData)
	{
		// A blank condition string counts as satisfied.
		if (ParseUtils.isBlankString(conditionData)) return true;

		List<CompareItem> list = new ArrayList<CompareItem>();

		conditionData = conditionData.trim();
		while(true)
		{
			// Each pass takes the text between the first '{' and the first '}'. Example:
			// "{day>3}{openTimes=2}" yields "day>3", then the loop continues on "{openTimes=2}".
			int index1 = conditionData.indexOf('{');
			if (index1 < 0) break;
			int index2 = conditionData.indexOf('}');
			if (index2 <= 0) break;	// 找不到结尾符
			
			String subcondition = conditionData.substring(index1+1, index2);

			// "!=" is tested before "=" because "a!=b" also contains "=". Each operator must have
			// at least one character before it, and a clause with no operator adds nothing.
			if (subcondition.indexOf("!=") > 0)
			{
				int op_index = subcondition.indexOf("!=");
				String field1 = subcondition.substring(0, op_index).trim();
				String field2 = subcondition.substring(op_index+2).trim();
				
				list.add(new CompareItem(field1, "!=", field2));
			}
			else if (subcondition.indexOf("=") > 0)
			{
				int op_index = subcondition.indexOf("=");
				String field1 = subcondition.substring(0, op_index).trim();
				String field2 = subcondition.substring(op_index+1).trim();
				
				list.add(new CompareItem(field1, "=", field2));
			}
			else if (subcondition.indexOf("<") > 0)
			{
				int op_index = subcondition.indexOf("<");
				String field1 = subcondition.substring(0, op_index).trim();
				String field2 = subcondition.substring(op_index+1).trim();
				
				list.add(new CompareItem(field1, "<", field2));
			}
			else if (subcondition.indexOf(">") > 0)
			{
				int op_index = subcondition.indexOf(">");
				String field1 = subcondition.substring(0, op_index).trim();
				String field2 = subcondition.substring(op_index+1).trim();
				
				list.add(new CompareItem(field1, ">", field2));
			}
			
			// Drops everything up to and including this '}' so the next pass finds the following
			// clause.
			conditionData = conditionData.substring(index2+1);
		}
		
		// 循环条件
		for (CompareItem item: list)
		{
			// Clauses are joined by AND: the first item whose isValid is false makes the result
			// false.
			if (!item.isValid()) return false;
		}

		return true;
	}

	/**
	 * 动态同步iap时的用户数据
	 * @param userDataJson 原始用户数据
	 * @return 新的用户数据
	 */
	public JSONObject insertUserData(JSONObject userDataJson)
	{
		try
		{
			// A null input gets a new object. The values written below are strings, with the
			// numbers truncated to int.
			if (userDataJson == null) userDataJson = new JSONObject();
			// 写入用户的最新数据
			userDataJson.put("installdate", (int)this.getUserConditionValue("installDate") +"");
			userDataJson.put("day", (int)this.getUserConditionValue("day") +"");
            userDataJson.put("day_n", (int)this.getUserConditionValue("dayN")+"");
			userDataJson.put("dayGap", (int)this.getUserConditionValue("dayGap") +"");
			userDataJson.put("openTimes", (int)this.getUserConditionValue("openTimes") +"");
			userDataJson.put("subStatus", (int)this.getUserConditionValue("subStatus") +"");
			userDataJson.put("removeAdsStatus", (int)this.getUserConditionValue("removeAdsStatus") +"");
			userDataJson.put("rateStatus", (int)this.getUserConditionValue("rateStatus") +"");
			userDataJson.put("fbFollowStatus", (int)this.getUserConditionValue("fbFollowStatus") +"");
			userDataJson.put("twFollowStatus", (int)this.getUserConditionValue("twFollowStatus") +"");
			userDataJson.put("loginStatus", (int)this.getUserConditionValue("loginStatus") +"");

			// getUserConditionValue ignores case, so "shareTimes" matches its "sharetimes" branch.
			userDataJson.put("shareTimes", (int)this.getUserConditionValue("shareTimes") +"");
			userDataJson.put("playtimes", (int)this.getUserConditionValue("playTimes") +"");
			userDataJson.put("iapTimes", (int)this.getUserConditionValue("iapTimes") +"");
			// Not cast to int, so the amount keeps its fraction, e.g. "5.98".
			userDataJson.put("iapAmount", this.getUserConditionValue("iapAmount") +"");
			userDataJson.put("videoTimes", (int)this.getUserConditionValue("videoTimes") +"");
			userDataJson.put("ngsTimes", (int)this.getUserConditionValue("ngsTimes") +"");

			// After this, when event_id is "lvStart" the lv sent in is saved, and a blank lv is
			// filled from the saved level, which defaults to "1".
			userDataJson.put("text_1", this.getSharedPreferences().getString(UserData.USER_S_INSTANCE_VERSION, ""));

			// 存储平台需要特殊处理的参数

			// 1、lv
			String lv = userDataJson.isNull("lv") ? "" : userDataJson.getString("lv");
			// 事件ID
			String event_id = userDataJson.isNull("event_id") ? "" : userDataJson.getString("event_id");

			// 1.1 当开启关卡时，把当前关卡保存
			if (!ParseUtils.isBlankString(event_id) && event_id.equals("lvStart")) this.getSharedPreferences().edit().putString(UserData.USER_I_SINGLE_LEVEL, lv).apply();

			// 1.2 如果没有当前关卡，就处理一次
			if (ParseUtils.isBlankString(lv)) userDataJson.put("lv", this.getSharedPreferences().getString(UserData.USER_I_SINGLE_LEVEL, "1"));

			// 2、topic
			String topic = userDataJson.isNull("topic") ? "" : userDataJson.getString("topic");
			// A non-blank topic is remembered; a blank one is filled from the last remembered
			// topic, or "" if none.
			if (!ParseUtils.isBlankString(topic)) this.getSharedPreferences().edit().putString(UserData.USER_S_TOPIC, topic).apply();
			else userDataJson.put("topic", this.getSharedPreferences().getString(UserData.USER_S_TOPIC, ""));

			// 3、event_id 存储当前的event
			if (!ParseUtils.isBlankString(event_id)) this.getSharedPreferences().edit().putString(UserData.USER_S_EVENT_ID, event_id).apply();
		}
		catch (Exception e)
		{
			// json错误，不做任何事情
		}

		// Any exception is swallowed, so the payload may come back only partly filled but is never
		// null.
		return userDataJson;
	}
}
