/*
 * Contract for persisting tag data derived from a DefinedRequest.
 */
package com.zennerix.user.service.service;

import com.zennerix.user.facade.DefinedRequest;

public interface GetuiService {

    /**
     * 保存
     * @param request
     */
    void save(DefinedRequest request);
}
