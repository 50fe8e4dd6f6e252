package com.raldarel.aggregate.api;

/**
 * Runs background work for the aggregate API. Nothing in this app submits work to it.
 */
public interface TaskExecutor {
}
