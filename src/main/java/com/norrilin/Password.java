package com.norrilin;

/**
 * @brief  A tag password (Gen2.Gen2Password).
 * */
public abstract class Password {
}
