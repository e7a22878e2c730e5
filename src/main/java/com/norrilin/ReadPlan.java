package com.norrilin;

/**
 * @brief  What a read reads: SimpleReadPlan or MultiReadPlan.
 * */
public abstract class ReadPlan {
	public int weight;
}
