/*
 * Refreshes a device's tag list from an external tag endpoint and keeps it cached. save reads the
 * cached GeTuiTagsEntity through DevService. When the entity is missing or more than seven days
 * old, save fetches tags with a bearer token, writes a new entity to selector Constants.DB and
 * forwards it to the big-data tags URL. The token comes from a signed GET and is cached through
 * the xcache Fetcher. All HTTP calls share one pooled Apache client built in the constructor, and
 * meters are created from the registry that bindTo supplies.
 */
package com.zennerix.user.service.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.zennerix.user.facade.Constants;
import com.zennerix.user.facade.DefinedRequest;
import com.zennerix.user.facade.GeTuiTagsEntity;
import com.zennerix.user.facade.RedisKeyGenerator;
import com.zennerix.user.facade.config.LogsUrlConfiguration;
import com.zennerix.user.service.config.GetuiConfig;
import com.zennerix.user.service.service.DevService;
import com.zennerix.user.service.service.GetuiService;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.http.HttpClientUtils;
import com.zennerix.warcar.utils.http.OkHttpUtils;
import com.zennerix.warcar.xcache.Fetcher;
import com.zennerix.warcar.xcache.TargetFactory;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;
import io.micrometer.core.instrument.binder.MeterBinder;

import java.io.IOException;
import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 个推标签服务
 */
@Service
public class GetuiServiceImpl implements GetuiService, MeterBinder {
    private static final Logger log = LoggerFactory.getLogger(GetuiServiceImpl.class);
    @Autowired
    DevService devService;

    /**
     * Used only by getAccessCode, to cache the access token.
     */
    private final Fetcher fetcher;

    private final Updater updater;


    private CloseableHttpClient httpClient;

    private MeterRegistry registry;

    private Timer timer;

    /**
     * One failure counter per exception simple class name, created on first occurrence in
     * fetchTags; a concurrent map because this singleton bean is shared across calls.
     */
    private Map<String, Counter> failOnType = Maps.newConcurrentMap();


    @Autowired
    LogsUrlConfiguration logsUrlConfiguration;

    @Autowired
    GetuiConfig getuiConfig;

    /**
     * Fetcher and Updater arrive through the constructor while the other dependencies are
     * field-injected afterwards, so the constructor only builds the HTTP client.
     */
    public GetuiServiceImpl(Fetcher fetcher, Updater updater) {
        this.fetcher = fetcher;
        this.updater = updater;
        SocketConfig socketConfig = SocketConfig.custom().setTcpNoDelay(true).build();
        // Pooled connections live at most 5000 ms, with up to 250 per route and 3000 overall;
        // connections idle for 5000 ms are validated before reuse.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(5000, TimeUnit.MILLISECONDS);
        connectionManager.setDefaultSocketConfig(socketConfig);
        connectionManager.setDefaultMaxPerRoute(250);
        connectionManager.setMaxTotal(3000);
        connectionManager.setValidateAfterInactivity(5000);
        // Timeouts in milliseconds: 10 to lease a pooled connection, 30 to connect, 200 of socket
        // inactivity, so a slow tag call fails fast with an exception that fetchTags counts by
        // type.
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(200)
                .setConnectTimeout(30)
                .setConnectionRequestTimeout(10)
                .setStaleConnectionCheckEnabled(true)
                .build();
        this.httpClient = HttpClientBuilder.create()
                .setDefaultRequestConfig(requestConfig)
                .setConnectionManager(connectionManager)
                .build();
    }

    @Override
    public void save(DefinedRequest devRequest) {

        // uid forms the cache key and ipv6 is sent raw and hashed, so a null or empty value in
        // either returns with no effect.
        if (StringUtils.isEmpty(devRequest.getUid()) || StringUtils.isEmpty(devRequest.getIpv6())) {
            return;
        }
        try {

            GeTuiTagsEntity geTuiTagsEntity = devService.getTagsForGetuiIPV6ByUid(devRequest.getUid());
            List<String> tagsList = new ArrayList<>();
            GetuiRequest request = ofEndpoint(devRequest);
            boolean isUpdateRedis = false;
            if (geTuiTagsEntity == null) {
                isUpdateRedis = true;
                // 去请求获取
                tagsList = fetchTags(request);
            } else {
                // Age in whole days; the default of 8 makes an entity without lastDate count as
                // stale.
                int value = 8;
                if (geTuiTagsEntity.getLastDate() != null) {
                    // Both dates become local dates in the system zone, e.g. lastDate yesterday
                    // evening and now this morning gives 1, however few hours passed.
                    value = (int) (LocalDate.now().toEpochDay() - geTuiTagsEntity.getLastDate().toInstant()
                            .atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay());
                }
                // Refresh strictly after seven days: an entity written 7 days ago is kept, one
                // written 8 days ago is refetched.
                if (value > 7) {
                    isUpdateRedis = true;
                    tagsList = fetchTags(request);
                }
            }
            // Reached only when a fetch ran, so a fresh entry is neither rewritten nor resent. A
            // failed fetch yields an empty tagsList, which is cached with today's date like any
            // other result.
            if (isUpdateRedis) {


                geTuiTagsEntity = new GeTuiTagsEntity();
                geTuiTagsEntity.setLastDate(new Date());
                geTuiTagsEntity.setIpV6(devRequest.getIpv6());
                geTuiTagsEntity.setTags(tagsList);
                geTuiTagsEntity.setUid(devRequest.getUid());
                // TTL is 31 days (2,678,400 s), longer than the 7-day refresh age, so entries
                // normally stay long enough to be age-checked. DevServiceImpl reads it from the same
                // selector.
                updater.updateWithSelector(RedisKeyGenerator.getTagsForGetuiIpV6(devRequest.getUid()),
                        geTuiTagsEntity, 31 * 24 * 60 * 60, Constants.DB);


                // ua is added after the cache write call, for the payload that sendTagsToData
                // forwards.
                geTuiTagsEntity.setUa(devRequest.getUa());
                sendTagsToData(geTuiTagsEntity);
            }

        } catch (Exception e) {
            // Any Exception, including cache and token errors, is logged here, so save does not
            // throw it to callers.
            log.error("save getui tags error ", e);
        }
    }

    /**
     * Serializes the entity to JSON as the requestBody parameter that OkHttpUtils.appendParams
     * adds to the big-data URL, sends a GET and ignores the response; errors are only logged.
     */
    public void sendTagsToData(GeTuiTagsEntity geTuiTagsEntity) {
        try {
            Map<String, Object> params = Maps.newHashMap();
            params.put("requestBody", JSON.toJSONString(geTuiTagsEntity));
            get(logsUrlConfiguration.getBigDataTagsUrl(), params, null);
        } catch (Exception e) {
            log.error("send tags eror ", e);
        }

    }

    /**
     * Builds the tag request body: raw ipv6, its lowercase hex MD5, the user agent, and the uid
     * sent as cookieId.
     */
    private GetuiRequest ofEndpoint(DefinedRequest devRequest) {
        return GetuiRequest.builder()
                .ipv6(devRequest.getIpv6())
                .ipv6MD5(DigestUtils.md5Hex(devRequest.getIpv6()))
                .ua(devRequest.getUa())
                .cookieId(devRequest.getUid())
                .build();
    }

    /**
     * Returns the endpoint's tag list, or an empty list when the body is blank or any step throws;
     * the finally block times every call, success or not.
     */
    private List<String> fetchTags(GetuiRequest request) {
        long start = System.nanoTime();
        String url = getuiConfig.getFetchTagUrl();
        Map<String, String> headers = Maps.newHashMap();
        // On a cache miss getAccessCode calls the auth endpoint, and that latency falls inside the
        // timed span.
        headers.put("Authorization", "Bearer " + getAccessCode());
        headers.put("Accept", "application/vnd.dmp.v1+json");
        try {
            String body = postRequestBody(url, request, headers);
            // A blank body falls through to the empty list without counting a failure, while a
            // parse error is counted like a transport error.
            if (StringUtils.isNotBlank(body)) {
                GetuiResponse response = JsonHelper.convert(body, GetuiResponse.class);
                return response.getData();
            }
        } catch (Exception e) {
            // The counter is tagged with the exception's simple class name, e.g.
            // SocketTimeoutException after the 200 ms socket timeout, so each failure kind is
            // counted separately.
            String message = e.getClass().getSimpleName();
            Counter counter = failOnType.get(message);
            if (Objects.isNull(counter)) {
                counter = Counter.builder("getui.fail")
                        .tags("type", message)
                        .register(registry);
                failOnType.put(message, counter);
            }
            counter.increment();
        } finally {
            // timer is null until bindTo runs, so calls made before then are not timed.
            if (Objects.nonNull(timer)) {
                timer.record(System.nanoTime() - start, TimeUnit.NANOSECONDS);
            }
        }
        return Lists.newArrayList();
    }

    /**
     * Returns the access token for the tag endpoint; the extractor below signs a GET to the auth
     * URL, and its result is what the fetcher caches.
     */
    private String getAccessCode() {

        // The token is cached for 7000 s in selector Constants.DB and in the local cache. The extractor
        // supplies the value when nothing is cached and yields null on failure.
        return fetcher.fetch(new TargetFactory().<String>
                keyGenerator(RedisKeyGenerator.getGetuiIpV6Token())
                .skipNativeCache(false)
                .cls(String.class)
                .expireTimeInSecond(7000)
                .selector(Constants.DB)
                .dataExtractor(() -> {
                    String userCode = getuiConfig.getUserCode();
                    String authCode = getuiConfig.getAuthCode();
                    String authUrl = getuiConfig.getAuthUrl();
                    // 获取access_token
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    Map<String, Object> params = Maps.newHashMap();
                    params.put("user_code", userCode);
                    // Both signatures use the same millisecond timestamp that is also sent: sign1
                    // is md5(userCode + md5(timestamp)) and sign2 is md5(userCode + authCode +
                    // md5(timestamp)), each in lowercase hex, so authCode itself never leaves the
                    // service.
                    params.put("sign1", DigestUtils.md5Hex(userCode + DigestUtils.md5Hex(timestamp)));
                    params.put("sign2", DigestUtils.md5Hex(userCode + authCode + DigestUtils.md5Hex(timestamp)));
                    params.put("timestamp", timestamp);

                    Map<String, String> headers = Maps.newHashMap();
                    try {
                        String body = get(authUrl, params, headers);
                        if (StringUtils.isNotBlank(body)) {
                            GetuiAccessResponse response = JsonHelper.convert(body, GetuiAccessResponse.class);
                            return response.getAccessToken();
                        }
                    } catch (Exception e) {
                        log.warn("getAccessCode: ", e);
                    }
                    return null;
                })
                .build());
    }


    private String get(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
        HttpGet httpGet = new HttpGet(OkHttpUtils.appendParams(url, params));
        HttpClientUtils.setHeader(httpGet, headers);
        return doRequest(httpGet, headers);
    }

    private String postRequestBody(String url, Object o, Map<String, String> headers) throws IOException {
        HttpPost httpPost = new HttpPost(url);
        HttpClientUtils.setRequestBody(httpPost, o);
        return doRequest(httpPost, headers);
    }

    /**
     * Runs the request on the shared pooled client and reads the whole entity as a String. The
     * status code is not inspected, so any body is returned, and exceptions propagate to the
     * caller.
     */
    private String doRequest(final HttpRequestBase httpReq, final Map<String, String> headers) throws IOException {
        CloseableHttpResponse httpResp = null;
        try {
            HttpClientUtils.setHeader(httpReq, headers);
            httpResp = httpClient.execute(httpReq);
            return EntityUtils.toString(httpResp.getEntity());
        } finally {
            // Closing the response in finally frees the pooled connection even when reading the
            // entity fails.
            if (httpResp != null) {
                httpResp.close();
            }
        }
    }

    /**
     * Micrometer calls this when the binder is registered; from then on fetchTags records into the
     * getui.ipV6.requests timer and registers its failure counters on this registry.
     */
    @Override
    public void bindTo(final MeterRegistry registry) {
        this.registry = registry;
        this.timer = Timer.builder("getui.ipV6.requests")
                .register(registry);
    }

    @Data
    @Builder
    @AllArgsConstructor
    private static class GetuiRequest implements Serializable {
        private static final long serialVersionUID = -4643729044689196299L;
        private String ipv6;
        private String ipv6MD5;
        private String cookieId;
        private String ua;

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
        }
    }

    @Data
    private static class GetuiResponse implements Serializable {
        private static final long serialVersionUID = 8092303601506991826L;
        private String code;
        private List<String> data = Lists.newArrayList();
    }

    /**
     * Auth reply; the JSONField annotations map the keys access_token and expires_in, and
     * getAccessCode reads only accessToken.
     */
    @Data
    private static class GetuiAccessResponse implements Serializable {
        private static final long serialVersionUID = -3405031987864169602L;
        private String code;
        @JSONField(name = "access_token")
        private String accessToken;
        @JSONField(name = "expires_in")
        private Long expiresIn;
    }
}
