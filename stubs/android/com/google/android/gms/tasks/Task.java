// Stand-in for Google Play services tasks: the result of a call, here always complete.
package com.google.android.gms.tasks;

public class Task<T>
{
    final T result;

    public Task(T result)
    {
        this.result = result;
    }
}
