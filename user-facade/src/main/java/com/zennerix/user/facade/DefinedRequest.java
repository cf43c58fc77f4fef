/*
 * Serializable holder of ipv6, uid and ua strings. Lombok generates accessors, a builder and an
 * all-args constructor, but no no-args constructor.
 */
package com.zennerix.user.facade;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * 自定义匹配条件，依据ipv6、uid、ua
 */
@Data
@Builder
@AllArgsConstructor
public class DefinedRequest implements Serializable {

    private static final long serialVersionUID = -4700015432875824323L;

    private String ipv6;

    private String uid;

    private String ua;

}
