package com.zennerix.user.facade.service;

import com.zennerix.user.facade.DefinedRequest;
import com.zennerix.user.facade.DevRequest;
import com.zennerix.user.facade.SdkInitCache;
import com.zennerix.user.facade.UserProfile;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 用户接口，主要提供按照用户ID查询用户画像的能力<p/>
 * <strong>注意：</strong>1.用户画像有些字段不一定会存在<p/>
 * 2.查询某些字段，可能要求用户的设备可用
 */
@FeignClient("user-service")
public interface UserService {

    /**
     * 获取用户画像
     * 
     * @param request
     * @return 用户画像，如果受隐私限制的话，可能数据为空
     */
    @RequestMapping(path = "/userService/getUser", method = RequestMethod.POST)
    UserProfile getUser(@RequestBody DevRequest request);

    /**
     * 获取用户的大数据标签
     * 
     * @param devRequest
     * @return 用户大数据标签信息
     */
    @RequestMapping(path = "/userService/getSdkInit", method = RequestMethod.POST)
    SdkInitCache getSdkInit(@RequestBody DevRequest devRequest);

    /**
     * 根据用户ID获取用户的大数据标签
     * 
     * @param uid 用户ID
     * @return 用户大数标签
     */
    @RequestMapping(path = "/userService/getSdkInitByUid", method = RequestMethod.GET)
    SdkInitCache getSdkInitByUid(@RequestParam(value = "uid", required = true) String uid);

    /**
     * 获取用户已安装的APP列表
     * 
     * @param devRequest
     * @return 已安装APP列表
     */
    @RequestMapping(path = "/userService/getInstalledList", method = RequestMethod.POST)
    List<String> getInstalledList(@RequestBody DevRequest devRequest);

    /**
     * 根据用户ID获取用户的已安装APP列表
     * 
     * @param uid
     * @return 已安装APP列表
     */
    @RequestMapping(path = "/userService/getInstalledListByUid", method = RequestMethod.GET)
    List<String> getInstalledListByUid(@RequestParam(value = "uid", required = true) String uid);

    /**
     * 获取用户的个推标签
     * 
     * @param devRequest
     * @return 个推标签数据
     */
    @PostMapping(value = {"/userService/getTagsForGetui"})
    List<String> getTagsForGetui(@RequestBody DevRequest devRequest);

    /**
     * 根据用户ID获取用户的个推标签
     * 
     * @param uid 用户ID
     * @return 用户个推标签
     */
    @RequestMapping(path = "/userService/getTagsForGetuiByUid", method = RequestMethod.GET)
    List<String> getTagsForGetuiByUid(@RequestParam(value = "uid", required = true) String uid);

    /**
     * 根据用户ID，ip地址，用户UA，查询对应的个推标签
     * 
     * @param uid 用户ID
     * @param ipv6 用户ipv6 地址
     * @param ua 用户ua信息
     */
    @Deprecated
    @PostMapping("/userService/saveTagsForGetui")
    void saveTagsForGetui(@RequestParam(value = "uid", required = true) String uid, @RequestParam(value = "ipv6", required = true) String ipv6,
                          @RequestParam(value = "ua", required = true) String ua);

    /**
     * 根据用户ID，ip地址，用户UA，查询对应的个推标签
     * 
     * @param request 用户请求描述
     */
    @Deprecated
    @PostMapping("/userService/saveTagsForGetuiByParams")
    void saveTagsForGetuiByParams(@RequestBody DevRequest request);

    /**
     * 根据用户ID，ip地址，用户UA，查询对应的个推标签
     * 
     * @param request 用户标签请求描述
     */
    @PostMapping("/userService/saveTagsForGetuiByParams2")
    void saveTagsForGetuiByParams2(@RequestBody DefinedRequest request);

    /**
     * 根据 ipv6 用户id 得到个推标签 标签已被处理
     * 
     * @param uid 用户ID
     * @return 用户个推标签
     */
    @RequestMapping(path = "/userService/getTagsForGetuiIPV6ByUid", method = RequestMethod.GET)
    List<String> getTagsForGetuiIPV6ByUid(@RequestParam(value = "uid", required = true) String uid);
}
