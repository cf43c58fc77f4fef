/*
 * Exposes user lookups as REST handlers and passes almost every call on to DevService. Each
 * request-based method derives the uid with DevHelper.getUid and then calls its uid-based twin, so
 * both entry points share one path. The save methods repack their input into a DefinedRequest
 * before handing it to DevService.
 */
package com.zennerix.user.service.facade;

import com.zennerix.user.facade.DefinedRequest;
import com.zennerix.user.facade.DevRequest;
import com.zennerix.user.facade.GeTuiTagsEntity;
import com.zennerix.user.facade.SdkInitCache;
import com.zennerix.user.facade.UserProfile;
import com.zennerix.user.facade.service.UserService;
import com.zennerix.user.service.service.DevService;
import com.zennerix.user.service.utils.DevHelper;
import com.zennerix.user.service.utils.DevOsEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UserServiceImpl implements UserService {

    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);

    @Autowired
    private DevService devService;

    public UserServiceImpl() {
    }

    @Override
    public UserProfile getUser(@RequestBody DevRequest request) {
        UserProfile user = new UserProfile();
        user.setUid(DevHelper.getUid(request));
        return user;
    }

    @Override
    public SdkInitCache getSdkInit(@RequestBody DevRequest request) {
        String uid = DevHelper.getUid(request);
        return this.getSdkInitByUid(uid);
    }

    @Override
    public SdkInitCache getSdkInitByUid(String uid) {
        return this.devService.getSdkInitByUid(uid);
    }

    @Override
    public List<String> getInstalledList(@RequestBody DevRequest request) {
        // Objects.equals also handles a null os, so any request not marked as Android, including
        // one with no os, gets null rather than an empty list.
        if (!Objects.equals(request.getOs(), DevOsEnum.ANDROID.getId())) {
            return null;
        }
        String uid = DevHelper.getUid(request);
        return this.getInstalledListByUid(uid);
    }

    @Override
    public List<String> getInstalledListByUid(String uid) {
        return this.devService.getInstalledListByUid(uid);
    }

    @Override
    public List<String> getTagsForGetui(@RequestBody DevRequest request) {
        String uid = DevHelper.getUid(request);
        return this.devService.getTagsForGetuiByUid(uid);
    }

    @Override
    public List<String> getTagsForGetuiByUid(String uid) {
        return this.devService.getTagsForGetuiByUid(uid);
    }

    @Override
    public void saveTagsForGetui(String uid, String ipv6, String ua) {
        // Builds the DefinedRequest from the raw arguments and calls DevService directly, without
        // going through saveTagsForGetuiByParams2.
        this.devService.saveTagsForGetuiByParams(DefinedRequest.builder().uid(uid).ipv6(ipv6).ua(ua).build());
    }

    @Override
    public void saveTagsForGetuiByParams(@RequestBody DevRequest request) {
        // Only ipv6, uid and ua are copied. The uid is taken straight from the request and not
        // passed through DevHelper.getUid, unlike in the read methods.
        this.saveTagsForGetuiByParams2(DefinedRequest.builder().ipv6(request.getIpv6()).uid(request.getUid()).ua(request.getUa()).build());
    }

    @Override
    public void saveTagsForGetuiByParams2(@RequestBody DefinedRequest request) {
        this.devService.saveTagsForGetuiByParams(request);
    }

    @Override
    public List<String> getTagsForGetuiIPV6ByUid(String uid) {
        GeTuiTagsEntity geTuiTagsEntity = devService.getTagsForGetuiIPV6ByUid(uid);
        // A missing entity becomes an empty list; otherwise the entity's own tag list is returned
        // as is.
        if (geTuiTagsEntity == null) {
            return new ArrayList<>();
        }
        return geTuiTagsEntity.getTags();
    }
}
