package com.norrilin;

/**
 * @brief  Selects the tags an operation acts on (Gen2.Gen2TagFilter, ISO180006B.ISO6BTagFilter).
 * */
public interface TagFilter {
}
