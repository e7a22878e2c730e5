package com.norrilin;

/**
 * @brief  A lock to apply to a tag (Gen2.Gen2LockAction, ISO180006B.LockAction).
 * */
public interface TagLockAction {
}
