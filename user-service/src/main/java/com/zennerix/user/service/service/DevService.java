package com.zennerix.user.service.service;

import com.zennerix.user.facade.DefinedRequest;
import com.zennerix.user.facade.GeTuiTagsEntity;
import com.zennerix.user.facade.SdkInitCache;

import java.util.List;

/**
 * Per-device data keyed by a device uid: SDK init data, installed apps and Getui tags, plus the
 * entry point that refreshes those tags.
 */
public interface DevService {

    /**
     * 获取某机器，激活后写入的数据
     * @param uid
     * @return
     */
    SdkInitCache getSdkInitByUid(String uid);

    /**
     * 获取某台机器上安装的app 列表
     * @param uid
     * @return
     */
    List<String> getInstalledListByUid(String uid);

    /**
     * 获取某台机器的所有个推标签
     * @param uid
     * @return
     */
    List<String> getTagsForGetuiByUid(String uid);

    /**
     * 补充个推标签相关参数
     * @param request
     */
    void saveTagsForGetuiByParams(DefinedRequest request);

    /**
     * get geTui tags by uid
     * @param uid
     * @return
     */
    GeTuiTagsEntity getTagsForGetuiIPV6ByUid(String uid);

}
