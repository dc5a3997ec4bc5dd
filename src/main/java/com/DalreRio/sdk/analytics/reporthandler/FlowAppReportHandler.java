/*
 * Persists app events in the "queue_app" table and uploads them through SdkApi.flowAppEvent,
 * deleting each row once the upload succeeds. Database work in addDb and check runs on one
 * HandlerThread created by getInstance, so getInstance must have run before either posts to
 * loopHandle. addDb inserts a new row or re-reads an existing one by id and hands it to sendEvent.
 * A failed upload re-posts the same row after three seconds. check drains leftover rows one at a
 * time, each success triggering the next.
 */
package com.DalreRio.sdk.analytics.reporthandler;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.db.dbmodel.ReportDbUtils;
import com.DalreRio.sdk.entity.ReportDbEntity;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class FlowAppReportHandler {
    private static final String TAG = "[FlowAppReportHandler]";
    /**
     * Handler on handleThread. It is static and created lazily, so every instance posts to the
     * same serial queue.
     */
    private static Handler loopHandle;
    private static HandlerThread handleThread;
    private  static final FlowAppReportHandler instance = new FlowAppReportHandler();
    /**
     * Pending rows loaded by check. The list is filled only while null, so later calls work
     * through this same list and return once it is empty, without querying again.
     */
    private List<ReportDbEntity> checkList;
    private boolean isInit;

    public static FlowAppReportHandler getInstance() {
        if (handleThread == null) {
            handleThread = new HandlerThread(TAG);
            handleThread.start();
        }
        if (loopHandle == null) {
            loopHandle = new Handler(handleThread.getLooper());
        }
        return instance;
    }
    private void sendEvent(final ReportDbEntity dbEntity, final boolean isCheck){
        try{
            HashMap<String, String> map = new HashMap<>();
            // Empty data still sends the event, with an empty parameter map.
            if (!TextUtils.isEmpty(dbEntity.data)) {
                // data must be a JSON object string. A parse error lands in the silent catch
                // below, so nothing is sent, no retry is scheduled and the row stays in the table.
                JSONObject datajson = new JSONObject(dbEntity.data);
                Iterator<String> iterator = datajson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = datajson.opt(key);
                    if (value == null) {
                        continue;
                    }
                    // Values are sent as strings, so {"count":2} becomes count="2".
                    map.put(key, value.toString());
                }
            }
            SdkApi.getInstance().flowAppEvent(dbEntity.type, map, new OkHttpInterface.CallBack() {
                @Override
                public void onFailure(int code, Call call, String msg) {
                    // Retries the same row by its id with isRetry true 3 s later, so no duplicate
                    // row is inserted.
                    loopHandle.postDelayed(() -> addDb(dbEntity.type, dbEntity.data, true, dbEntity.id, isCheck), 3000);
                }
                @Override
                public void onSuccess(int code, Call call, Response response, Object o) {
                    // Deletes by the row's own id so that check does not send this event again; a
                    // result of 0 means no row matched, and it is only logged.
                    int result = ReportDbUtils.getInstance().del("queue_app", dbEntity.id);
                    if (result > 0) {
                        LogUtil.d(TAG+"sendAppEvent del Success");
                    } else {
                        LogUtil.d(TAG+"sendAppEvent del Fail result:" + result);
                    }
                    // Only sends that started from check continue the drain; a plain addDb send
                    // stops here.
                    if (isCheck)
                        check();
                }

            });
        }catch (Throwable t){
        }

    }
    /**
     * retryId is read only when isRetry is true; for a new event the id comes from the insert.
     */
    public void addDb(final String type, final String data, final boolean isRetry, final int retryId, final boolean isCheck) {
        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Refreshed on every post, as in check().
                    isInit = ReportDbUtils.getInstance().getReportDbUtils(DalrerioApplication.getApp());
                    if(!isInit){
                        return;
                    }
                    long id = 0;
                    List<ReportDbEntity> list = null;
                    if (isRetry) {
                        // Reuses the stored row, so a retry sends the data saved in the table
                        // rather than the data argument.
                        list = ReportDbUtils.getInstance().queryByKV("queue_app", "id", "" + retryId);
                    } else {
                        id = ReportDbUtils.getInstance().add("queue_app", data, type);
                        // Reads the inserted row back by its id to get a full ReportDbEntity,
                        // including the id that onSuccess deletes and onFailure retries with.
                        list = ReportDbUtils.getInstance().queryByKV("queue_app", "id", "" + id);
                    }
                    if (list.size() > 0) {
                        final ReportDbEntity dbEntity = list.get(0);
                        sendEvent(dbEntity, isCheck);
                    }
                }catch (Throwable t){
                }
            }
        });
    }

    public void check() {
        loopHandle.post(new Runnable() {
            @Override
            public void run() {
                try {
                    isInit = ReportDbUtils.getInstance().getReportDbUtils(DalrerioApplication.getApp());
                    if(!isInit){
                        return;
                    }
                    if (checkList == null) {
                        checkList = ReportDbUtils.getInstance().query("queue_app", false);
                    }
                    if (checkList.size() <= 0) {
                        LogUtil.d(TAG+"check 没有未上报的日志");
                        return;
                    }
                    // Take the next pending entry; a successful send calls check() again for the rest
                    final ReportDbEntity dbEntity = checkList.remove(0);
                    // isRetry true re-reads the row by id instead of inserting a copy, and isCheck
                    // true makes its success call check again.
                    addDb(dbEntity.type, dbEntity.data, true, dbEntity.id, true);
                } catch (Throwable t) {
                    LogUtil.printErrMsg(TAG+"-check", t);
                }
            }
        });
    }

}
