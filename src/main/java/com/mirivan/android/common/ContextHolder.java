package com.mirivan.android.common;

import android.content.Context;

import com.mirivan.android.common.http.task.CommonAsynkTask;

import java.util.HashMap;

/**
 * Process-wide singleton holding the app context and one task per context.
 */
public final class ContextHolder {
    private static ContextHolder instance;

    private Context context;

    private HashMap<Context, CommonAsynkTask> mStorageTask = new HashMap<Context, CommonAsynkTask>();

    private ContextHolder() {
        // singleton
    }

    public static synchronized ContextHolder getInstance() {
        if (instance == null)
            instance = new ContextHolder();
        return instance;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Singleton");
    }

    public Context getContext() {
        return context;
    }

    /**
     * Set from CoreApplication.onCreate; until then getContext returns null.
     */
    public void setContext(Context pContext) {
        this.context = pContext;
    }

    /**
     * возвращает задачу которая была подписана на событи задачи
     * 
     * @param context
     *            - на которны контекст
     */
    public synchronized CommonAsynkTask getSignTask(Context context) {
        return mStorageTask.get(context);
    }

    /**
     * подписывает контекст на событие задачи
     * 
     * @param context
     *            - контекст который допишется
     * @param currentTask
     *            - задача на события которой кант
     */
    public synchronized void signTask(Context context, CommonAsynkTask currentTask) {
        if (currentTask == null) {
            mStorageTask.remove(context);
        }
        else {
            mStorageTask.put(context, currentTask);
        }
    }

    /**
     * стартует таску привзанную к контексту
     * 
     * @param context
     * @return - получилось ли стартоавть таск без ошибки, если задача уже запущена метод вернет false
     */
    public synchronized boolean startSignedTask(Context context) {
        if (mStorageTask.containsKey(context)) {
            // Tasks are keyed by the Context object, so the map keeps each context alive until its
            // entry is removed.
            CommonAsynkTask asynkTask = mStorageTask.get(context);
            if (asynkTask != null && !asynkTask.isStarted() && !asynkTask.isSuccessfulFinished()) {
                asynkTask.startLoad();
                return true;
            }
            else {
                mStorageTask.remove(context);
            }
        }
        return false;
    }
}
