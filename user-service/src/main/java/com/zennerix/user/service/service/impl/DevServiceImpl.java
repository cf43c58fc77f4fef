/*
 * Serves per-device reads from Redis through the Fetcher bean named jedisFetcher, and hands tag
 * saving to GetuiService. Init info and the installed-app list use keys from the static
 * KeyGenerator factories at the bottom and the fetcher's default store, while both tag lookups
 * read from selector Constants.DB. GetuiServiceImpl calls back into getTagsForGetuiIPV6ByUid while
 * saving, so the two services depend on each other.
 */
package com.zennerix.user.service.service.impl;

import com.zennerix.user.facade.Constants;
import com.zennerix.user.facade.DefinedRequest;
import com.zennerix.user.facade.GeTuiTagsEntity;
import com.zennerix.user.facade.RedisKeyGenerator;
import com.zennerix.user.facade.SdkInitCache;
import com.zennerix.user.service.service.DevService;
import com.zennerix.user.service.service.GetuiService;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.KeyBuilder;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class DevServiceImpl implements DevService {

    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;
    @Autowired
    GetuiService getuiService;

    @Override
    public SdkInitCache getSdkInitByUid(String uid) {
        KeyGenerator keyGenerator = getInitInfo(uid);
        return fetcher.fetch(keyGenerator, SdkInitCache.class);
    }

    @Override
    public List<String> getInstalledListByUid(String uid) {
        KeyGenerator keyGenerator = getInitInstalledList(uid);
        return fetcher.fetch(keyGenerator, List.class);
    }

    @Override
    public List<String> getTagsForGetuiByUid(String uid) {
        // Read as a list of Strings from selector Constants.DB, unlike the init-info reads, which
        // use the fetcher's default store.
        return fetcher.fetchListWithSelector(getTagsForGetui(uid), String.class, Constants.DB);
    }

    @Override
    public void saveTagsForGetuiByParams(DefinedRequest request) {
        getuiService.save(request);
    }

    @Override
    public GeTuiTagsEntity getTagsForGetuiIPV6ByUid(String uid) {
        // GetuiServiceImpl writes this entry to the same selector.
        return fetcher.fetchWithSelector(RedisKeyGenerator.getTagsForGetuiIpV6(uid),
                GeTuiTagsEntity.class, Constants.DB);
    }
    /**
     * Each factory returns a lambda, so the key is built when the fetcher asks for it, not when
     * the factory runs; for device 42 the parts are ADX, SDK, INIT, devNo, 42 in that order.
     */
    public static KeyGenerator getInitInfo(String devNo) {
        return () -> KeyBuilder.build("ADX", "SDK", "INIT", "devNo", devNo);
    }
    /**
     * Same parts as the init-info key with APPS appended, so the two keys differ only by that
     * trailing part.
     */
    public static KeyGenerator getInitInstalledList(String devNo) {
        return () -> KeyBuilder.build("ADX", "SDK", "INIT", "devNo", devNo, "APPS");
    }
    public static KeyGenerator getTagsForGetui(String devNo) {
        return () -> KeyBuilder.build("tmp","getui","tags",devNo);
    }
}
