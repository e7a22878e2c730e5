package com.norrilin;

/**
 * @brief  An operation carried out on each tag a read plan reads.
 * */
public interface TagOp {
}
