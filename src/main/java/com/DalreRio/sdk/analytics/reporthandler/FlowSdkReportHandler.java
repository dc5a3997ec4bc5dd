/*
 * Queues analytics events (app start, registration, login and ad) as rows in the local "queue_sdk"
 * table and uploads them on one background HandlerThread. A successful upload deletes the row; a
 * failed one re-posts the same row 3 seconds later. The same thread also runs the Google
 * purchase-record reads and writes, which it forwards to GoogleDbUtil and GoogleOrderFinishUtil,
 * and hands query results back to the UI thread through the caller's Activity. Every public method
 * posts to loopHandle, which getInstance creates, so tasks run one at a time in the order they
 * were posted. check drains pending rows one by one: each successful send made with isCheck set
 * calls check again.
 */
package com.DalreRio.sdk.analytics.reporthandler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.db.buy.GoogleDbUtil;
import com.DalreRio.sdk.db.buy.GoogleOrderFinishUtil;
import com.DalreRio.sdk.db.dbmodel.ReportDbUtils;
import com.DalreRio.sdk.entity.FLowAdAnalyticsEntity;
import com.DalreRio.sdk.entity.ReportDbEntity;
import com.DalreRio.sdk.manager.FlowHwSdkManager;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;
import com.DalreRio.sdk.statistics.interf.DalrerioBuyDBCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioFinishOrderCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class FlowSdkReportHandler {
    private static final String TAG = "[FlowSdkReportHandler]";

    /**
     * Created eagerly, while the thread and handler it uses are created lazily in getInstance.
     */
    private static final FlowSdkReportHandler instance 	        = new FlowSdkReportHandler();
    /**
     * Bound to handleThread's looper, so every posted task, including all database access and
     * checkList changes, runs on that single thread.
     */
    private static Handler loopHandle 		                    = null;
    private static HandlerThread handleThread 		            = null;

    /**
     * Refreshed at the start of every addDb and check task, so a database that fails to open only
     * skips that one task.
     */
    private boolean isInit 				= false;
    /**
     * Filled from the table on the first check run, then consumed from the front one row per check
     * call.
     */
    private List<ReportDbEntity> checkList = null;

    /**
     * Codes stored in each row's type column; addDb's switch dispatches on START, REG, LOGIN and
     * AD.
     */
    public static class eventType{
        public static final String START                     = "0";
        public static final String REG                       = "1";
        public static final String LOGIN                     = "2";
        public static final String AD                        = "3";
        public static final String PAY                       = "4";
    }


    /**
     * The thread is started before getLooper is called, so the handler can be bound to a running
     * looper.
     */
    public static FlowSdkReportHandler getInstance(){
        if(handleThread == null){
            handleThread = new HandlerThread(TAG);
            handleThread.start();
        }

        if(loopHandle == null)
            loopHandle = new Handler(handleThread.getLooper());

        return instance;
    }


    /**
     * Rebuilds the ad event from the row's JSON using the shared Gson, then sends its union, code,
     * event and map fields.
     */
    private void sendAdEvent(final ReportDbEntity dbEntity, final boolean isCheck){

        FLowAdAnalyticsEntity ad = FlowHwSdkManager.getInstance().getGson().fromJson(dbEntity.data,FLowAdAnalyticsEntity.class);

        SdkApi.getInstance().flowAdEvent(ad.getUnion(), ad.getCode(), ad.getEvent(), ad.getMap(), new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestIdentify, Call call, Response response, Object data) {
                // Deletes by the row id that addDb read back, so a positive count means the row
                // still existed.
                int result = ReportDbUtils.getInstance().del("queue_sdk", dbEntity.id);

                if(result>0){
                    LogUtil.d(TAG+"sendAdEvent del Success");
                }else{
                    LogUtil.d(TAG+"sendAdEvent del Fail result:"+result);
                }

                // Chaining only happens when the send came from check; a plain addDb call uploads
                // just its own row.
                if(isCheck)
                    check();
            }

            @Override
            public void onFailure(int requestIdentify, Call call, String error) {
                // Re-posts the same row 3 s later, so a failing request keeps being retried until
                // it succeeds or the row is gone.
                loopHandle.postDelayed(() -> addDb(eventType.AD, dbEntity.data, true, dbEntity.id, isCheck), 3000);
            }
        });
    }

    /**
     * Sends a registration or login event built from the row's JSON; missing keys become empty
     * strings through optString, so every map key is always present.
     */
    private void sendSdkEvent(final ReportDbEntity dbEntity , final String type, final boolean isCheck){
        try {

            JSONObject object = new JSONObject(dbEntity.data);

            String uid          = object.optString("uid");
            String reg_type     = object.optString("reg_type");

            String regtime      = object.optString("regtime");
            String headurl      = object.optString("headurl");
            String nickname     = object.optString("nickname");
            String language     = object.optString("language");

            // Stays empty for any type other than REG or LOGIN.
            String event = "";
            HashMap<String, String> hashMap = new HashMap<>();

            // Example: type "2" gives event "login" and adds login_type from the data; type "1"
            // gives "reg" with no login_type.
            if(type.equals(eventType.REG)){
                event = "reg";
            }else if(type.equals(eventType.LOGIN)){
                event = "login";
                hashMap.put("login_type", object.optString("login_type"));
            }

            // The stored uid is sent under the key third_id.
            hashMap.put("third_id", uid);
            hashMap.put("reg_type", reg_type);

            hashMap.put("regtime", regtime);
            hashMap.put("headurl", headurl);
            hashMap.put("nickname", nickname);
            hashMap.put("language", language);

            SdkApi.getInstance().flowSdkEvent(event, hashMap, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestIdentify, Call call, Response response, Object data) {
                    int result = ReportDbUtils.getInstance().del("queue_sdk", dbEntity.id);

                    if(result>0){
                        LogUtil.d(TAG+"sendSdkEvent del Success");
                    }else{
                        LogUtil.d(TAG+"sendSdkEvent del Fail result:"+result);
                    }
                    if(isCheck)
                        check();
                }

                @Override
                public void onFailure(int requestIdentify, Call call, String error) {
                    // Keeps the original type so the retried row goes back through the same branch
                    // of addDb.
                    loopHandle.postDelayed(() -> addDb(type, dbEntity.data, true, dbEntity.id, isCheck), 3000);
                }
            });
        } catch (Throwable e) {

        }
    }

    /**
     * Sends the start event whose category is the "f" field of the row's JSON, read as text and
     * parsed as an int.
     */
    private void sendStartEvent(final ReportDbEntity dbEntity, final boolean isCheck){
        try {
            JSONObject object = new JSONObject(dbEntity.data);
            // Example: data {"f":"1"} sends category 1; a missing "f" gives "", parseInt throws,
            // and the catch below skips the request.
            int category = Integer.parseInt(object.optString("f"));

            SdkApi.getInstance().flowStart(category, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestIdentify, Call call, Response response, Object data) {

                    LogUtil.d(TAG+"startEvent onSuccess dbEntity:" + dbEntity);
                    int result = ReportDbUtils.getInstance().del("queue_sdk", dbEntity.id);

                    if(result>0){
                        LogUtil.d(TAG+"sendStartEvent del Success");
                    }else{
                        LogUtil.d(TAG+"sendStartEvent del Fail result:"+result);
                    }
                    if(isCheck)
                        check();
                }

                @Override
                public void onFailure(int requestIdentify, Call call, String error) {
                    // Passes isCheck along, so a check chain resumes once the retried send
                    // succeeds.
                    loopHandle.postDelayed(() -> addDb(eventType.START, dbEntity.data, true, dbEntity.id, isCheck), 3000);

                }

            });
        }catch (Throwable e){

        }
    }

    /**
     * Entry point for every event. With isRetry false it inserts a new row and reads it back, so
     * the sender gets the row id it needs for the later delete. With isRetry true it re-reads the
     * existing row by retryId; if that row is gone the list is empty and nothing is sent, which
     * ends a retry loop.
     */
    public void addDb(final String type, final String textData, final boolean isRetry, final int retryId, final boolean isCheck){

        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the database cannot be opened the task returns before inserting, so the
                    // event is neither stored nor sent.
                    isInit = ReportDbUtils.getInstance().getReportDbUtils(DalrerioApplication.getApp());
                    if(!isInit){
                        return;
                    }

                    List<ReportDbEntity> list;
                    if(!isRetry) {
                        long id = ReportDbUtils.getInstance().add("queue_sdk", textData, type);
                        // The new id is converted to text because queryByKV matches on a string
                        // value.
                        list = ReportDbUtils.getInstance().queryByKV("queue_sdk", "id", id+"");
                    }
                    else {
                        list = ReportDbUtils.getInstance().queryByKV("queue_sdk", "id", retryId+"");
                    }

                    if(list.size()>0){
                        ReportDbEntity dbEntity = list.get(0);

                        // A type with no case here is still inserted by a non-retry call, but no
                        // request is made for it.
                        switch (type){
                            case eventType.START:
                                sendStartEvent(dbEntity, isCheck);
                                break;
                            case eventType.REG:
                                sendSdkEvent(dbEntity, eventType.REG, isCheck);
                                break;
                            case eventType.LOGIN:
                                sendSdkEvent(dbEntity, eventType.LOGIN, isCheck);
                                break;
                            case eventType.AD:
                                sendAdEvent(dbEntity, isCheck);
                                break;
                        }
                    }

                }catch (Throwable e){
                }

            }
        });
    }

    public void addGoogleOrderEntityToFinishDB(final String order_sn, final String type){
        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                GoogleOrderFinishUtil.getInstance().addGoogleOrderEntity(order_sn, type);
            }
        });
    }

    /**
     * Each call sends at most one pending row. Example: three rows A, B and C are loaded; A is
     * sent, A's success posts check which sends B, then C, and the next call finds the list empty
     * and logs that no unreported entries remain.
     */
    public void check(){
        loopHandle.post(new Runnable() {
            @Override
            public void run() {

                isInit = ReportDbUtils.getInstance().getReportDbUtils(DalrerioApplication.getApp());
                if(!isInit){
                    return;
                }

                if(checkList == null){
                    checkList = ReportDbUtils.getInstance().query("queue_sdk",false);
                }

                if(checkList.size()>0){
                    ReportDbEntity dbEntity = checkList.remove(0);
                    // Goes through addDb as a retry, so the row is re-read by id rather than
                    // inserted a second time.
                    addDb(dbEntity.type, dbEntity.data, true, dbEntity.id, true);
                }else {
                    LogUtil.d(TAG+"check 没有未上报的日志");
                }
            }
        });
    }




    /**
     * The query runs on the worker thread and the callback runs on the UI thread through the
     * Activity, receiving the result list as returned.
     */
    public void checkOrderInfoBuyGGDB(final Activity activity, final String tableName, final String key, final String value, final DalrerioBuyDBCallback callback)  {
        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                final List order_list = GoogleDbUtil.getInstance().checkInfo(tableName, key, value);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(order_list);
                    }
                });
            }
        });
    }

    /**
     * Runs after any task posted earlier, such as a save for the same order.
     */
    public void deleteOrderDataByGGDB(final String orderId){
        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                GoogleDbUtil.getInstance().delete(orderId);
            }
        });
    }

    public void deleteTokenByGGDB(final String token){
        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                GoogleDbUtil.getInstance().deleteToken(token);
            }
        });
    }

    /**
     * Same pattern as checkOrderInfoBuyGGDB: the query runs on the worker thread and the callback
     * fires on the Activity's UI thread.
     */
    public void getFinishDBOrderInfoByType(final Activity activity, final String snOrder, final String type, final DalrerioFinishOrderCallback callback){
        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                final List list = GoogleOrderFinishUtil.getInstance().selectIsFinishOrder(snOrder,type);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(list);
                    }
                });
            }
        });
    }

    /**
     * Because tasks run in posting order, an init posted before later finish-table calls runs
     * before them.
     */
    public void initFinishOrderDB(final Context context){
        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                GoogleOrderFinishUtil.getInstance().init(context);
            }
        });
    }

    /**
     * Same ordering holds for the purchase table: post this before saveGGDB or the update and
     * delete calls.
     */
    public void initGGDB(final Context context){
        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                GoogleDbUtil.getInstance().init(context);
            }
        });
    }

    /**
     * All fields are captured and passed unchanged, in the same order, to GoogleDbUtil.save on the
     * worker thread.
     */
    public void saveGGDB(final int status
                        ,final String user_id
                        ,final String order_id
                        ,final String notify_url
                        ,final int number
                        ,final String skuId
                        ,final String googleOrder
                        ,final String googleToken
                        ,final String packageName
                        ,final String money
                        ,final String currency
                        ,final String product_id
                        ,final String product_type
                        ,final String ext
                        ,final long time){
        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                GoogleDbUtil.getInstance().save(status, user_id, order_id, notify_url, number, skuId, googleOrder, googleToken, packageName, money, currency, product_id, product_type, ext, time);
            }
        });
    }

    /**
     * The four arguments are forwarded unchanged and in order to GoogleOrderFinishUtil.update.
     */
    public void updateFinishDB(final String set_key, final String set_value, final String order_key, final String order_value){
        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                GoogleOrderFinishUtil.getInstance().update(set_key,set_value,order_key,order_value);
            }
        });
    }

    /**
     * The four arguments are forwarded unchanged and in order to GoogleDbUtil.update.
     */
    public void updateOrderDataByGGDB(final String update_key, final String update_value, final String order_key, final String order_value){
        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                GoogleDbUtil.getInstance().update(update_key,update_value,order_key,order_value);
            }
        });
    }
}
