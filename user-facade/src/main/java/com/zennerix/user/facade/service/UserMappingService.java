package com.zennerix.user.facade.service;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 用户映射服务，提供xid与内容资产ID之间的映射关系操作功能
 */
@FeignClient("user-service")
public interface UserMappingService {

    /**
     * 登记映射关系，将用户端xid和媒体方资产ID进行绑定
     * 
     * @param appId 接入方的渠道ID
     * @param uid 用户端xid
     * @param cuid 媒体方资产ID
     */
    @RequestMapping(path = {"/userMapping/set"}, method = RequestMethod.GET)
    void set(@RequestParam("appId") String appId, @RequestParam("uid") String uid, @RequestParam("cuid") String cuid);

    /**
     * 
     * 登记映射关系，将用户端xid和媒体方资产ID进行绑定,设置继承关系
     * @param appId 接入方渠道ID
     * @param uid 用户端xid
     * @param cuid 媒体方资产ID
     * @param pcuid 父亲节点cuid
     */
    @RequestMapping(path = {"/userMapping/setInherit"}, method = RequestMethod.GET)
    void setInherit(@RequestParam("appId") String appId, @RequestParam("uid") String uid, @RequestParam("cuid") String cuid, @RequestParam(value = "pcuid", required = false) String pcuid);

    /**
     * 根据xid获取对应的媒体资产ID
     * 
     * @param appId 接入方的渠道ID
     * @param uid 用户端xid
     * @param skipCache 是否跳过视图直接查询底层数据库
     * @return 媒体方资产ID
     */
    @RequestMapping(path = "/userMapping/getByUid", method = RequestMethod.GET)
    String getByUid(@RequestParam("appId") String appId, @RequestParam("uid") String uid, @RequestParam(value = "skipCache", required = false) Boolean skipCache);

    /**
     * 批量根据xid获取对应的媒体资产ID
     * 
     * @param appId 接入方的渠道ID
     * @param uids 用户端xids
     * @return 媒体方资产ID
     */
    @RequestMapping(path = "/userMapping/getMappingByUid", method = RequestMethod.GET)
    Map<String, String> getMappingByUid(@RequestParam("appId") String appId, @RequestParam("uids") String[] uids);

    /**
     * 根据cuid获取用户对应的用户端xid
     * 
     * @param appId 接入方的渠道ID
     * @param cuid 媒体方资产ID
     * @param skipCache 是否跳过视图直接查询底层数据库
     * @return 用户端xid
     */
    @RequestMapping(path = "/userMapping/getByCuid", method = RequestMethod.GET)
    String getByCuid(@RequestParam("appId") String appId, @RequestParam("cuid") String cuid, @RequestParam(value = "skipCache", required = false) Boolean skipCache);

    /**
     * 根据cuid获取用户资产
     * @param appId 接入方的渠道ID
     * @param cuid 媒体方资产ID
     * @param skipCache 是否跳过视图直接查询底层数据库
     */
    @RequestMapping(path = "/userMapping/getAssetByCuid", method = RequestMethod.GET)
    String getAssetByCuid(@RequestParam("appId") String appId, @RequestParam("cuid") String cuid, @RequestParam(value = "skipCache", required = false) Boolean skipCache);

    /**
     * 获取多个pcuids最新资产记录
     * @param appId 接入方的渠道ID
     * @param pcuids 父亲节点cuids
     */
    @RequestMapping(path = "/userMapping/getAssetLastByIds", method = RequestMethod.GET)
    Map<String, String> getAssetLastByIds(@RequestParam("appId") String appId, @RequestParam("ids") String[] pcuids);


}
