/*
 * Stores purchases waiting for server verification as rows of verorder_table, through a single
 * shared instance. Each database call pairs openDatabase, which increments a counter, with
 * release, which decrements it and closes the connection only at zero. Purchases are serialized by
 * toJson into the __purchase column. Inserts start with __ver_status 0, and updateVerifyStatus
 * sets it to 1. findEarliestFailedOrder returns the oldest row still at 0. getInstance must first
 * be called with a non-null context, because dbHelper is set only there.
 */
package com.ralvodex.sdk.purchase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDbAdapter {
	/**
	 * Holder idiom: the instance is created when INSTANCE is first read, and class initialization
	 * makes that thread-safe.
	 */
	static class OrderDbAdapterHolder{
		private static final OrderDbAdapter INSTANCE=new OrderDbAdapter();
	}
	/**
	 * Static and reassigned on every getInstance call with a non-null context.
	 * OrderDbHelper.getInstance returns its own singleton, so this remains the same helper.
	 */
	private static SQLiteOpenHelper dbHelper;
	/**
	 * The connection opened by the first openDatabase call. The reference is kept even after
	 * release has closed it.
	 */
	public  SQLiteDatabase database;
	// number of callers currently holding the database open
    private AtomicInteger openCount = new AtomicInteger();

	/**
	 * A null context keeps the previously set helper. The same adapter is always returned.
	 */
	public static OrderDbAdapter getInstance(Context context) {
		if (context != null) {
			dbHelper = OrderDbHelper.getInstance(context);
		}
		return OrderDbAdapterHolder.INSTANCE;
	}

	private OrderDbAdapter() {
	}



	/**
	 * Keys mirror the GooglePurchase getters. A getter that returns null leaves its key out. If a
	 * JSONException is thrown, the partly filled object is still returned as text.
	 */
	private String toJson(GooglePurchase purchase)
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("ProductId",purchase.getProductId());
			obj.put("PurchaseState",purchase.getPurchaseState());
			obj.put("PurchaseTime",purchase.getPurchaseTime());
			obj.put("PurchaseToken",purchase.getPurchaseToken());
			obj.put("PurchaseType",purchase.getPurchaseType());
			obj.put("OrderId",purchase.getOrderId());
			obj.put("ExpiryTimeMillis",purchase.getExpiryTimeMillis());
			obj.put("SubPaymentState",purchase.getSubPaymentState());
			obj.put("ServerTimeMillis",purchase.getServerTimeMillis());
			obj.put("StartTimeMillis",purchase.getStartTimeMillis());
			obj.put("PriceCurrencyCode",purchase.getPriceCurrencyCode());
			obj.put("Price",purchase.getPrice());
			obj.put("ConsumptionState",purchase.getConsumptionState());
			obj.put("State",purchase.getState());
			obj.put("BillingResponse",purchase.getBillingResponse());
			obj.put("SkuType",purchase.getSkuType());
			obj.put("PackageName",purchase.getPackageName());
			obj.put("LocalTime",purchase.getLocalTime());
			obj.put("Notes",purchase.getNotes());
			obj.put("PriceAmountMicros",purchase.getPriceAmountMicros());
			obj.put("RequestToken",purchase.getRequestToken());
			obj.put("ResultTime",purchase.getResultTime());
			obj.put("AutoRenewing",purchase.isAutoRenewing());
			obj.put("MmpCondition",purchase.getMmpCondition());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return obj.toString();
	}

/**
 * Returns the stored ProductId followed by a label and PriceAmountMicros. getString turns the
 * number into text. If ProductId is missing, the result is null. If only PriceAmountMicros is
 * missing, the result is the ProductId alone.
 */
private String describeSku(String json)
{
	logInfo(json);
	String ret= null;
	try
	{
		JSONObject obj = new JSONObject(json);
		ret = obj.getString("ProductId");
		ret+=" 当前单位："+obj.getString("PriceAmountMicros");
	}
	catch (JSONException e)
	{
		e.printStackTrace();
	}
	return ret;
}
	private void logInfo(String msg){
		LogUtil.log("SDK_YiFans_DBAdapter", msg);
	}

	private void logError(String errorInfo)
	{
		LogUtil.logError("SDK_YiFans_DBAdapter",errorInfo);
	}
	/**
	 * Reads the string as epoch milliseconds and formats it in the default time zone. The format,
	 * parse and format round trip returns the same text. For example, "0" in UTC gives "1970-01-01
	 * 00:00:00". Non-numeric input throws NumberFormatException.
	 */
	public static String formatTimeMillis(String timeMillis){
		Long timeStamp = Long.parseLong(timeMillis);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			return sdf.format(sdf.parse(sdf.format(timeStamp)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Synchronized with openDatabase, so the counter change and the close happen as one step.
	 * Exceptions are swallowed.
	 */
	public synchronized void release(){
		try {
			String msg="atomicInteger!=0 close 没有处理";
			// Two opens followed by two releases go 2→1, which keeps the connection open, then
			// 1→0, which closes it.
			if (openCount.decrementAndGet()==0){
				database.close();
				msg="真的进行了 close";
			}
			logInfo(msg);
		}catch (Exception e){
			e.getLocalizedMessage();
		}
	}

	/**
	 * True when at least one row has this order ID. A query error returns false, the same as not
	 * found.
	 */
	public boolean hasOrder(String orderId)
	{
		logInfo("查询本地数据库是否存在订单-开始");
		boolean hasOrder=false;
		try{
			SQLiteDatabase db = openDatabase();
			String whereClause = "__orderid=?";
			logInfo("selectOneStartPucrchase whereClause:"+whereClause);
			String[] columns = new String[]{"__orderid"};
			Cursor c;
			// String.valueOf turns a null orderId into the text "null", so that literal is what
			// gets matched.
			c = db.query("verorder_table", columns, whereClause, new String[]{String.valueOf(orderId)}, null, null, null, null);
				if (c != null && c.getCount() > 0)
				{
					while (c.moveToNext())
					{
						logInfo("查询本地数据库存在订单 orderid:"+c.getString(c.getColumnIndex("__orderid")));
						hasOrder=true;
					}
				}
			if (c != null){
				try {
					c.close();
				}catch(Exception e){
					logInfo("cursor.close error:"+e.getLocalizedMessage());
				}
			}
			release();
			logInfo("查询本地数据库是否存在订单-结束");

		}catch(Exception e){
			logInfo("select error:"+e.getLocalizedMessage());
			return false;
		}
		return hasOrder;
	}
    /**
     * Appends a new row with __ver_status 0. The table has no unique constraint on __orderid, so
     * saving the same order twice creates two rows. Returns true once insert has run without
     * throwing.
     */
    public boolean saveVerifyOrder( String orderid,
									long create_time,
									GooglePurchase purchase
	){
		logInfo("插入一条待验证订单-开始");
		boolean success=false;
		try{
			SQLiteDatabase db = openDatabase();
			int verifyStatus=0;
			String verifyToken=purchase.getPurchaseToken();
			String purchase_json=toJson(purchase);
			int state=purchase.getState();
			int purchaseState=purchase.getPurchaseState();
			logInfo("saveVerifyData insert orderid:"+orderid+" create_time:"+create_time+" state:"+state+" purchaseState:"+purchaseState+"purchase:"+purchase_json);
			ContentValues initialValues = new ContentValues();
			// Milliseconds value. It orders findEarliestFailedOrder and is formatted by
			// formatTimeMillis in listOrders.
			initialValues.put("__creattime",create_time);
			initialValues.put("__orderid", orderid);//订单号
			initialValues.put("__purchasetoken", verifyToken);
			initialValues.put("__ver_status", verifyStatus);//验证情况
			initialValues.put("__state", state);
			initialValues.put("__skutype", purchase.getSkuType());
			initialValues.put("__purchaseState", purchaseState);
			initialValues.put("__purchase", purchase_json);
			db.insert("verorder_table", null, initialValues);
			release();
				success=true;
			logInfo("插入一条待验证订单-完成");
		}catch(Exception e){
			logError("saveVerifyData insert error:"+e.getMessage());
		}
        return success;
    }

	/**
	 * Sets every row with this order ID to verified and refreshes its state, token and purchase
	 * JSON. Returns true even when no row matches.
	 */
	public boolean updateVerifyStatus(String orderid,GooglePurchase purchase)
	{
		logInfo("更新订单验证状态-开始");
		boolean success=true;
		try {
			String verifyToken=purchase.getPurchaseToken();
			String purchase_json=toJson(purchase);
			int state=purchase.getState();
			int purchaseState=purchase.getPurchaseState();
			logInfo("updateVerStatus orderid:"+orderid+" state:"+state+" purchaseState:"+purchaseState+"purchase:"+purchase_json);
			SQLiteDatabase db = openDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("__ver_status", 1);
			initialValues.put("__state", state);
			initialValues.put("__purchasetoken", verifyToken);
			initialValues.put("__purchaseState", purchaseState);
			initialValues.put("__purchase", purchase_json);
			String whereClause = "__orderid=?";
			logInfo("updateVerStatus whereClause:"+whereClause);
			db.update("verorder_table", initialValues, whereClause, new String[]{String.valueOf(orderid)});
			release();
			logInfo("更新订单验证状态-结束");
		}catch (Exception e){
			logError("updateVerStatus error:"+e.getMessage());
			success=false;
		}
		return success;
	}
	/**
	 * The first caller, taking the count from 0 to 1, gets a writable database. Later callers
	 * share that same object until the count returns to zero.
	 */
	public synchronized SQLiteDatabase openDatabase(){
		String msg = "atomicInteger！=1 直接返回对象";
		if (openCount.incrementAndGet()==1){
			// Opening new database
			msg = "atomicInteger==1 获取写入对象";
			database = dbHelper.getWritableDatabase();
		}
		logInfo(msg);
		return database;
	}
	/**
	 * Builds one readable line per table row, in query order. An exception stops the loop and
	 * returns the lines collected so far.
	 */
	public ArrayList<String> listOrders()
	{
		ArrayList<String> ret = new ArrayList<String>();
		try{
			SQLiteDatabase db = openDatabase();
			Cursor c;
			c = db.query("verorder_table", null, null, null, null, null, null, null);
				if (c != null && c.getCount() > 0)
				{
					while (c.moveToNext())
					{
							int id = c.getInt(c.getColumnIndex("__id"));
							int ver_status =  c.getInt(c.getColumnIndex("__ver_status"));
							int state =  c.getInt(c.getColumnIndex("__state"));
							int pState =  c.getInt(c.getColumnIndex("__purchaseState"));
							String __orderid = c.getString(c.getColumnIndex("__orderid"));
							String purchase =  c.getString(c.getColumnIndex("__purchase"));
							String createTime = c.getString(c.getColumnIndex("__creattime"));
							String skuType = c.getString(c.getColumnIndex("__skutype"));
							// Stays empty when the row has no stored purchase JSON.
							String describe = "";
							if (purchase!=null)
								 describe = describeSku(purchase);

							String info = "编号:"+id+ "创建时间："+formatTimeMillis(createTime)+" sku:"+describe
									+" 订单:"+ __orderid+" 类型:"+skuType+" 验证状态 1【已验证】："+ver_status+" 验证结果："+state + " 内购结果："+pState;
							logInfo(info);
							ret.add(info);
					}
				}
			if (c != null){
				try {
					c.close();
				}catch(Exception e){
					logInfo("cursor.close error:"+e.getLocalizedMessage());
				}
			}
			release();
		}catch(Exception e){
			e.printStackTrace();
			logInfo("select error:"+e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Returns a JSON object with __creattime, __orderid and __purchase for the oldest unverified
	 * row. Returns null when there is no such row or the query fails. putOpt skips null values.
	 */
	public JSONObject findEarliestFailedOrder(){
		logInfo("查询最早验证失败订单-开始");
		JSONObject obj = null;
		try{
			SQLiteDatabase db = openDatabase();
			String whereClause = "__ver_status='0'";
			logInfo("selectOneStartPucrchase whereClause:"+whereClause);
			String orderBy = "__creattime asc";
			logInfo("selectOneStartPucrchase orderBy:"+orderBy);
			// Limit 1 means the loop below runs at most once.
			String limit = String.valueOf(1);
			String[] columns = new String[]{"__orderid","__purchase","__creattime"};
			Cursor c;

			c = db.query("verorder_table", columns, whereClause, null, null, null, orderBy, limit);
				if (c != null && c.getCount() > 0)
				{
					while (c.moveToNext())
					{
						String orderId = c.getString(c.getColumnIndex("__orderid"));
						String purchase = c.getString(c.getColumnIndex("__purchase"));
						String createTime = c.getString(c.getColumnIndex("__creattime"));

						try {

							obj = new JSONObject();
							obj.putOpt("__creattime",createTime);
							obj.putOpt("__orderid",orderId);
							obj.putOpt("__purchase",purchase);
							logInfo("当前查询最早验证失败订单,创建时间："+ createTime + " 订单id:" + orderId +" 谷歌信息："+purchase);
							logInfo("当前查询最早验证失败订单 json:"+obj.toString());
						}
						catch (Exception ee)
						{
							logInfo("cursor error:"+ee.getLocalizedMessage());
						}
					}
				}
			if (c != null){
				try {
					c.close();
				}catch(Exception e){
					logInfo("cursor.close error:"+e.getLocalizedMessage());
				}
			}
			release();
			logInfo("查询最早验证失败订单-结束");
		}catch(Exception e){
			logInfo("select error:"+e.getLocalizedMessage());
			return null;
		}
		return obj;
	}


}
