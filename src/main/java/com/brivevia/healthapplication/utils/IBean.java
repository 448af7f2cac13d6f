package com.brivevia.healthapplication.utils;

import java.io.Serializable;

/**
 * Description 描述默认数据的实体
 *
 */
public interface IBean extends Serializable {
}
