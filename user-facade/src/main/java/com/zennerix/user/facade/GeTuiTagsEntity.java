/*
 * A serializable Lombok data bean; @Data generates accessors, equals, hashCode and toString over
 * the five fields below.
 */
package com.zennerix.user.facade;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 个推标签，按uid缓存，lastDate为最近一次获取时间
 */
@Data
public class GeTuiTagsEntity implements Serializable {

    private static final long serialVersionUID = 6038150209873527149L;

    private String uid;

    private String ipV6;

    private String ua;

    private List<String> tags;

    private Date lastDate;

}
