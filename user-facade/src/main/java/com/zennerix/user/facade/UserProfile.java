/*
 * A serializable Lombok data bean that carries only a uid.
 */
package com.zennerix.user.facade;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户画像
 */
@Data
public class UserProfile implements Serializable {

    private static final long serialVersionUID = 3518270516032287093L;

    private String uid;

}
