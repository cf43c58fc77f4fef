/*
 * A serializable Lombok data bean whose generated equals lets tests compare a stored copy with one
 * read back.
 */
package com.zennerix.user.facade;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 设备激活SDK后写入的数据：用户的大数据标签
 */
@Data
public class SdkInitCache implements Serializable {

    private static final long serialVersionUID = -2269437455176520640L;

    private String uid;

    private List<String> tags;

}
