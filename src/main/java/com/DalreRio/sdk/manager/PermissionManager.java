/*
 * Drives Android runtime permission requests for a host activity and reports the outcome through
 * one stored callback. A request starts either from the game through onReqPermission, or through
 * onRequestRunPermission. After a 700 ms delay, onRequestRunPermission hands off to
 * onRunPermission, which returns early on old or Android 11 setups, gathers the ungranted
 * permissions in mPermissions and asks for them with request code 1. The host must forward
 * onRequestPermissionsResult and onResume here. The result handler saves storage and phone-state
 * outcomes to preferences, then either reports success or shows a dialog that asks again or opens
 * the app settings page, and returning from settings lets onResume retry.
 */
package com.DalreRio.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.DalreRio.sdk.commom.DeviceInfo;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.ui.UIManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PermissionManager {
	
	/**
	 * Eagerly created shared instance; all request state below lives in it, so only one permission
	 * flow is tracked at a time.
	 */
	public static final PermissionManager instance = new PermissionManager();
	/**
	 * Last callback handed in; the result handler and onResume reuse it, so a later request
	 * replaces an earlier caller's callback.
	 */
	private DalrerioSdkCallback callback;
	/**
	 * Set when a dialog opens the app settings page and cleared by the next onResume, which then
	 * retries the request.
	 */
	private boolean isShowConfig = false;
	/**
	 * Merged game and SDK list from the last onRunPermission, reused by onResume for a retry in
	 * default mode.
	 */
	private List<String> requesPermissionLists = new ArrayList<>();
	/**
	 * Extra permissions merged into every game list; starts empty and is set to an empty array
	 * once the prompt flag has been stored.
	 */
	private String[] sdkPermissionList = {};
	/**
	 * Either Type.DEFAULT or Type.ACTIVITY, set only when startRequestPermissions(Activity,
	 * String) sends a request; it picks how the result handler deals with denials.
	 */
	private String type = "";
	/**
	 * Permissions still to be asked for; startRequestPermissions(Activity, String) sends exactly
	 * this list.
	 */
	private List<String> mPermissions = new ArrayList<>();

	public static PermissionManager getInstance() {
		return instance;
	}

	// 请求sdkPermission权限失败，弹窗
	public void activityRequestFail(final Activity activity, final List<String> permissions) {
		LogUtil.d("PermissionManager activityRequestFail , permissions : " + permissions.toString());
		try {
			AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setCancelable(false)
					.setTitle(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_title")))
					.setMessage(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_text")))
					.setPositiveButton(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_btn_text")), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reuses request code 1 so the answer comes back through
							// onRequestPermissionsResult and goes through the same denial handling
							// again.
							ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
						}
					}).create();
			alertDialog.show();
		} catch (Throwable t) {
		}
    	
    }
	
	// 请求启动权限跳至设置界面
    public void activityRequestBlocked(final Activity activity, List<String> permissions) {
		LogUtil.d("PermissionManager activityRequestFail2 , permissions : " + permissions.toString());
		 try {
				AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setCancelable(false)
						.setTitle(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_title_2")))
						.setMessage(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_text_2")))
						.setPositiveButton(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_btn_text_2")), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									Intent intent = new Intent();
									// Opens this app's details page in system settings, where the
									// user can grant permissions the system no longer prompts for.
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package",activity.getPackageName(), null);
									intent.setData(uri);
									activity.startActivity(intent);
									// Set only after startActivity returns, so onResume retries
									// only when the settings page was actually started.
									isShowConfig = true;
								} catch (Throwable t) {
								}
							}
						}).create();
				alertDialog.show();
			} catch (Throwable t) {
			}
	}
    
    /**
     * 请求游戏传进来的权限
     */
	public void onReqPermission(Activity activity, List<String> permissions, DalrerioSdkCallback callback) {
		// An empty list reports success at once without asking the system.
		if (permissions.size() > 0) {
			try {
				// Stored so onRequestPermissionsResult can answer this caller; type is left as it
				// was, so denial handling follows whatever the last request set.
				this.callback = callback;
				// Any List is copied into the ArrayList the request takes.
				startRequestPermissions(activity, new ArrayList<>(permissions));
			} catch (Throwable t) {
			}
		} else {
			LogUtil.d("PermissionManager onRequestRunPermission Success");
			callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
		}
	}

    /**
	 * 请求权限的回调处理
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, final String permissions[], int[] grantResults) {
		// Expects permissions and grantResults to be the parallel arrays the host activity
		// received for the same request.
		LogUtil.d("PermissionManager onRequestPermissionsResult start");
		JSONObject storagePermissionJson = new JSONObject();
		JSONObject devicePermissionJson = new JSONObject();
		try {
			switch (requestCode) {
				case 1:    // 请求权限后的回调，requestCode在调用请求权限方法时传入
					// An empty result means the request was interrupted; nothing is saved and the
					// callback is not called.
					if (grantResults.length > 0) {  // 判断授权结果,grantResult数组不为空
						List<String> rejPermissionList = new ArrayList<String>(); // 保存全部未获取的权限
						for (int i = 0; i < grantResults.length; i++) {
							String permission = permissions[i];
							// Only WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE are recorded, each
							// as a JSON pair with tab_a naming the group and tab_b the state: 1
							// granted, 2 denied but the system will ask again, 4 denied with no
							// rationale. For example, a denied phone state with no rationale gives
							// {"tab_a":"device","tab_b":"4"}.
							if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
								if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									storagePermissionJson.put("tab_a", "storage");
									if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
										// 不在提示
										LogUtil.d("始终拒绝了储存权限");
										storagePermissionJson.put("tab_b","4");
									} else {
										LogUtil.d("拒绝了储存权限");
										storagePermissionJson.put("tab_b","2");
									}
								}
								if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
									devicePermissionJson.put("tab_a", "device");
									if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {// 不在提示
										LogUtil.d("始终拒绝了设备权限");
										devicePermissionJson.put("tab_b","4");
									} else {
										LogUtil.d("拒绝了设备权限");
										devicePermissionJson.put("tab_b","2");
									}
								}
								// Every denied permission is collected, not just the two recorded
								// ones, and drives the dialog choice below.
								rejPermissionList.add(permissions[i]); // 被拒绝的权限添加
							} else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
								if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									storagePermissionJson.put("tab_a", "storage");
									storagePermissionJson.put("tab_b","1");
									LogUtil.d("允许了储存权限");
								}
								if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
									devicePermissionJson.put("tab_a", "device");
									devicePermissionJson.put("tab_b","1");
									LogUtil.d("允许了设备权限");
								}
							}
						}
						// Marks that the user has answered a prompt; from then on
						// onRequestRunPermission ignores the passed list and onRunPermission drops
						// the SDK list. A JSON with no recorded permission is saved as {}.
						SpUtil.getInstance().saveSp(activity, "permission_info", "game_tips", true);
						SpUtil.getInstance().saveSp(activity, "permission_info", "storagePermissionJson", storagePermissionJson.toString());
						SpUtil.getInstance().saveSp(activity, "permission_info", "devicePermissionJson", devicePermissionJson.toString());
						// 判断rejPermissionList中是否有没通过的权限
						if (rejPermissionList.isEmpty()) { // 权限已全部获取
							LogUtil.d("PermissionManager onRequestPermissionsResult Success");
							// In activity mode the activity is closed once everything is granted.
							if (Type.ACTIVITY.equals(type)) {
								activity.finish();
							}
							if (callback != null){
								callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
							}
							return;
						} else {
							// 是否使用强制权限模式：true--每次都提示  false--放行
							String YH_FORCE_PERMISSION = MyCommon.getChannelXml(activity, "YH_FORCE_PERMISSION");
							// A channel setting of exactly "false" lets the flow go on as a
							// success even with denials; any other value, or none, keeps asking.
							if ("false".equals(YH_FORCE_PERMISSION)) {
								if (callback != null){
									callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
								}
								return;
							}
							// In default mode one dialog offers both asking again and opening
							// settings.
							if (!Type.ACTIVITY.equals(type)) {  // 所有权限申请 弹窗
								LogUtil.d("PermissionManager type != activity , run default mode");
								requestFail(activity, rejPermissionList);
								return;
							} else {
								// 申请sdk权限的双拒都做处理
								boolean check = true;
								// If any denied permission still gets a rationale, the system will
								// still prompt for it, so the request is retried in-app; only when
								// every one of them would be refused without a prompt does the
								// flow go to settings.
								for (String key: rejPermissionList) {
									if (ActivityCompat.shouldShowRequestPermissionRationale(activity, key)) {  // 拒绝了但是没有选择 不再提示 就为true 这时候需要单独处理
										check = false;
										LogUtil.d("PermissionManager 其中一个拒绝的权限是没有选择 不再提示的 , 所以需要先跑完弱提示的权限先");
										break;
									}
								}
								if (!check) {
									activityRequestFail(activity, rejPermissionList); // 下次提示的 权限拒绝弹窗方法
								} else {  // 被阻止权限
									// 如果SDK权限申请被用户拒绝
									activityRequestBlocked(activity, rejPermissionList);  // 请求权限被阻止,多一次去设置界面授权
								}
								return;
							}
						}
					}
					// Reached only when grantResults is empty.
					break;
				default:
					break;
			}
		} catch (Throwable t) {
		}
	}


	/**
	 * 请求权限入口
	 */
	public void onRequestRunPermission(final Activity activity, final List<String> permissions, final DalrerioSdkCallback callback) {
	    // Nothing is scheduled without an activity, so the callback is never called in that case.
	    if (activity == null) return; // 判空
		// Reset before the delay; this fresh empty list is what onRunPermission receives when the
		// prompt flag is already stored, which ends in a success callback with nothing requested.
		mPermissions = new ArrayList<>();
		// Posts to the main looper with a 700 ms delay, so the work below runs on the main thread
		// whatever thread calls this.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					PermissionManager.this.callback = callback;
					// 未提示过时使用传入的权限
					if (!SpUtil.getInstance().getBoolean(activity, "permission_info", "game_tips")
							&& permissions != null){
						// Takes the caller's list itself as mPermissions, not a copy, so it is
						// also what onRunPermission receives and adds SDK permissions to.
						mPermissions = permissions;
					}
					onRunPermission(activity, mPermissions, callback);
				} catch (Throwable t) {
				}
			}
		}, 700);
	}
	
    /**
	 * 用户授权完成后 去设置界面回来，继续获取权限 
	 */
	public void onResume(Activity activity) {  // 生命周期onResume()方法
		LogUtil.d("PermissionManager onResume");
		try {
			if (isShowConfig) {   // 检查权限返回状态,是否为跳转到设置页面后返回的回调
				LogUtil.d("PermissionManager onResume , isShowConfig = true");
				// Cleared first so a later onResume without a new settings visit does not retry.
				isShowConfig = false;
				// Activity mode re-sends the last mPermissions as they are; default mode runs the
				// full check again with the stored list and callback.
				if (Type.ACTIVITY.equals(type)) {
					startRequestPermissions(activity, Type.ACTIVITY);
				} else {
					onRequestRunPermission(activity, requesPermissionLists, callback);
				}
			}
        } catch (Throwable t) {
		}
	}

	/**
	 * 权限申请
	 */
	public void onRunPermission(Activity activity, List<String> requesPermissionLists, DalrerioSdkCallback callback) {
		try {
			// Example: targetSdkVersion 30 on an Android 11 device returns here with success;
			// targetSdkVersion 29 on the same device goes on to check permissions.
			if (activity.getApplicationInfo().targetSdkVersion >= 30
					&& Integer.parseInt(DeviceInfo.getInstance().getAndroidSDKLevel()) >= 30) {
				LogUtil.d("onRequestRunPermission:目标版本跟系统版本均大于等于Android11，不申请权限");
				callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
				return;
			}
			// Runtime permissions exist only from API 23, so older devices, and apps targeting
			// below 23, count as granted.
			if (Integer.parseInt(DeviceInfo.getInstance().getAndroidSDKLevel()) < Build.VERSION_CODES.M) {
				// 设备版本权限api<23 , 不需要检测权限
				callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
				return;
			}
			if (activity.getApplicationInfo().targetSdkVersion < 23) { // targetSdkVersion判断
				LogUtil.d("PermissionManager SDK API < 23 , onRequestRunPermission Success");
				callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
				return;
			}
			if (requesPermissionLists == null || requesPermissionLists.size() <= 0) {
				// 游戏权限是空的
				LogUtil.d("PermissionManager onRequestRunPermission , game permissions is null or size is 0");
				requesPermissionLists = new ArrayList<String>();
			}

			boolean gameHasShowTipsPermission = SpUtil.getInstance().getBoolean(activity, "permission_info", "game_tips");
			if(gameHasShowTipsPermission) {
				// After the first answered prompt the SDK list stays empty for the life of this
				// instance, so later runs ask for nothing extra.
				sdkPermissionList = new String[0];
			}
			for (String permission: sdkPermissionList) {
				if (!requesPermissionLists.contains(permission)) { // 游戏申请的权限数组不包含SDK里的权限就加进去
					requesPermissionLists.add(permission);
				}
			}
			this.callback = callback;
			this.requesPermissionLists = requesPermissionLists;
			LogUtil.d("PermissionManager onRequestRunPermission , requesPermissionLists : " + requesPermissionLists.toString());
			for (String permission : requesPermissionLists) {
				// 检查权限是否授权
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					if (!mPermissions.contains(permission)) {
						mPermissions.add(permission);
					}
				}
			}
			// If everything is already granted, the callback reports success without any system
			// prompt.
			if (mPermissions.size() > 0) {  // 权限不为空,申请权限
				startRequestPermissions(activity, Type.DEFAULT);
			} else {
				LogUtil.d("PermissionManager onRequestRunPermission Success");
				callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
			}
        } catch (Throwable t) {
		}
    }


	/**
	 * 请求权限失败,弹窗
	 */
	public void requestFail(final Activity activity, final List<String> permissions) {
		LogUtil.d("PermissionManager requestFail , permissions : " + permissions.toString());
		try {
			// Cannot be cancelled; the positive button asks again with code 1 and the negative
			// button opens the settings page.
			AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setTitle(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail") )).setMessage(activity.getString(UIManager.getString(activity, "bn_sdk_permission_prompt"))).setPositiveButton(activity.getString(UIManager.getString(activity, "bn_sdk_reacquire")), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(activity, permissions.toArray((new String[permissions.size()])), 1);
				}
			}).setNegativeButton(activity.getString(UIManager.getString(activity, "bn_sdk_open_setting")), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
						intent.setData(uri);
						activity.startActivity(intent);
						isShowConfig = true;
					} catch (Throwable t) {
					}
				}
			}).create();
			alertDialog.show();
		} catch (Throwable t) {
		}
	}

	/**
	 * 申请
	 */
	public void startRequestPermissions(Activity activity, String type) {
		// Does nothing when mPermissions is empty, and then type is not updated either.
		if (activity != null && mPermissions.size() > 0) {  // 有待申请的权限才发起请求
			this.type = type;
			ActivityCompat.requestPermissions(activity, mPermissions.toArray(new String[mPermissions.size()]), 1);
		}
	}

	/**
	 * 申请 for 游戏
	 */
	public void startRequestPermissions(Activity activity, ArrayList<String> permissions) {
		// Unlike the other overload, this one leaves type and mPermissions untouched.
		if (activity != null && permissions.size() > 0) {  // 有待申请的权限才发起请求
			ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
		}
	}

	/**
	 * Values for the type field; only ACTIVITY changes behaviour, finishing the activity on full
	 * grant and choosing between the retry and settings dialogs on denial.
	 */
	public static class Type {
		public static final String DEFAULT = "default";
		public static final String ACTIVITY = "activity";
	}
	
}
