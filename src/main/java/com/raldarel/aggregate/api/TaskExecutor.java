package com.raldarel.aggregate.api;

/**
 * Runs background work for the aggregate API; nothing submits work to it yet.
 */
public interface TaskExecutor {
}
