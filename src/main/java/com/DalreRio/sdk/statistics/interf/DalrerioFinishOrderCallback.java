/*
 * Callback that receives a list of finished Google order entities.
 */
package com.DalreRio.sdk.statistics.interf;

import com.DalreRio.sdk.entity.GoogleOrderFinishEntity;

import java.util.List;

public interface DalrerioFinishOrderCallback {
    void onFinish(List<GoogleOrderFinishEntity> msg);
}
