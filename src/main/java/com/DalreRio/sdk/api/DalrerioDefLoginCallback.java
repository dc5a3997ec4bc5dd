package com.DalreRio.sdk.api;

import com.DalreRio.sdk.statistics.interf.DalrerioLoginCallback;

/**
 * @describe 默认Sdk登录回调	<br/>
 * 						<br/>
 * @see DalrerioLoginCallback
 */
public interface DalrerioDefLoginCallback extends DalrerioLoginCallback {


}
