/*
 * Callback that receives a list of rows, each a map from column name to value.
 */
package com.DalreRio.sdk.statistics.interf;

import java.util.List;
import java.util.Map;

public interface DalrerioBuyDBCallback {
    void onFinish(List<Map<String, Object>> msg);
}
