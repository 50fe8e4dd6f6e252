package com.raldarel.aggregate.api.impl.work;

import com.raldarel.aggregate.api.TaskExecutor;

/**
 * The aggregate API's TaskExecutor. Nothing submits work to it, so it holds nothing yet.
 */
public class WorkManagerTaskExecutor implements TaskExecutor {
}
