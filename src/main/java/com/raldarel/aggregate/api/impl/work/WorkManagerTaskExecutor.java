package com.raldarel.aggregate.api.impl.work;

import com.raldarel.aggregate.api.TaskExecutor;

/**
 * The aggregate API's TaskExecutor. It holds no work: nothing in this app submits any.
 */
public class WorkManagerTaskExecutor implements TaskExecutor {
}
