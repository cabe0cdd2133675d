// Stand-in for Google Play services tasks: waits for a task's result on a worker thread.
package com.google.android.gms.tasks;

public final class Tasks
{
    private Tasks()
    {
    }

    public static <T> T await(Task<T> task)
    {
        return task.result;
    }
}
