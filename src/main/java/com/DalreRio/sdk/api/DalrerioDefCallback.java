package com.DalreRio.sdk.api;

import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;

/**
 * @describe 默认Sdk回调	<br/>
 * 						<br/>
 * @see DalrerioSdkCallback
 */
public interface DalrerioDefCallback extends DalrerioSdkCallback {


}
