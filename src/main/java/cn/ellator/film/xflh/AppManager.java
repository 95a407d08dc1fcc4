/*
 * Keeps one process-wide stack of registered Activities and closes them in groups: all of them,
 * all but MainActivity, all but the current page and MainActivity, or a run of pages just below
 * the current one. Pages register through addActivity, which moves a page that registers again to
 * the top. Most of the closing methods first drop entries that are already finishing or destroyed,
 * so pages the system closed do not count. The methods that change the stack are synchronized on
 * the single instance, but getActivityStack hands the static stack out directly. Every finish goes
 * through the private finish helper, which runs it on the main thread.
 */
package cn.ellator.film.xflh;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.utils.LogUtil;

/**
 * Activity栈管理：页面在创建时调用addActivity登记，关闭时经由这里结束，
 * 以便按层级关闭多个页面（H5 close 的 isRoot 1/2/3 等）。
 * The top of the stack is the page added last, i.e. the one in front.
 */
public class AppManager {

    private static final String TAG = "AppManager";

    /**
     * Static, so every caller sees the same stack; the last element is the page in front.
     */
    private static final Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;
    /**
     * Bound to the main looper, so finish can post Activity.finish there when called from another
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            // Created lazily inside a synchronized method, so concurrent first calls still produce
            // one instance.
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 已登记的Activity栈
     */
    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * 添加Activity到堆栈
     */
    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        pruneDead();
        // Removing before adding keeps each page in the stack once, at the top: with [A, B],
        // adding A gives [B, A].
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    /**
     * 页面是否已经（或正在）结束：为null、正在finish或已销毁时为true
     */
    public boolean isFinish(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public synchronized void finishActivity() {
        pruneDead();
        if (!activityStack.isEmpty()) {
            // After pruning, the last element is the frontmost live page; an empty stack does
            // nothing.
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * 结束指定的Activity并移出堆栈
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // The page is removed even when it is not at the top; finish still runs for a page that
        // was never in the stack.
        activityStack.remove(activity);
        finish(activity);
    }

    /**
     * 结束列表中的Activity并移出堆栈
     */
    private void finishActivities(List<Activity> activities) {
        for (Activity activity : activities) {
            finishActivity(activity);
        }
    }

    /**
     * 结束除MainActivity外的所有Activity（包括当前页面）
     */
    public synchronized void finishChildrensActivity() {
        pruneDead();
        // The pages are collected first because finishActivity removes from the stack, and
        // removing while iterating it would throw ConcurrentModificationException.
        List<Activity> children = new ArrayList<Activity>();
        for (Activity activity : activityStack) {
            if (!(activity instanceof MainActivity)) {
                children.add(activity);
            }
        }
        finishActivities(children);
    }

    /**
     * 结束除当前页面和MainActivity外的所有Activity，停留在当前页
     */
    public synchronized void finishFrontActivity() {
        pruneDead();
        if (activityStack.isEmpty()) {
            return;
        }
        Activity current = activityStack.lastElement();
        List<Activity> front = new ArrayList<Activity>();
        for (Activity activity : activityStack) {
            if (activity != current && !(activity instanceof MainActivity)) {
                front.add(activity);
            }
        }
        finishActivities(front);
    }

    /**
     * 结束当前页面之下、紧邻的num个连续Activity（不含MainActivity），停留在当前页
     *
     * @param num 要结束的页面数
     */
    public synchronized void finishAppointNumActivity(int num) {
        pruneDead();
        // With fewer than two pages there is nothing below the current one.
        if (num <= 0 || activityStack.size() < 2) {
            return;
        }
        List<Activity> below = new ArrayList<Activity>();
        // Walks down from the page under the current one; MainActivity ends the run.
        for (int i = activityStack.size() - 2; i >= 0 && below.size() < num; i--) {
            // With [Main, A, B, C] and num 2, the walk takes B, then A, and stops; Main and C
            // stay. With num 5 it takes B and A, then stops at Main.
            Activity activity = activityStack.get(i);
            if (activity instanceof MainActivity) {
                break;
            }
            below.add(activity);
        }
        finishActivities(below);
    }

    /**
     * 以FLAG_ACTIVITY_CLEAR_TOP回到MainActivity后调用：MainActivity之上的页面由系统关闭，
     * 这里把它们移出堆栈（尚未结束的一并结束）。
     */
    public synchronized void removeStackChildrensActivity() {
        // There is no pruning here, because pages the system already closed must still leave the
        // stack, and finish skips pages that are finishing.
        List<Activity> children = new ArrayList<Activity>();
        for (Activity activity : activityStack) {
            if (!(activity instanceof MainActivity)) {
                children.add(activity);
            }
        }
        activityStack.removeAll(children);
        for (Activity activity : children) {
            finish(activity);
        }
    }

    /**
     * 结束所有Activity
     */
    public synchronized void finishAllActivity() {
        List<Activity> all = new ArrayList<Activity>(activityStack);
        // The stack is cleared before any finish runs, so it is already empty when finishes posted
        // to the main thread take effect.
        activityStack.clear();
        for (Activity activity : all) {
            finish(activity);
        }
    }

    /**
     * 退出应用程序：结束所有页面并结束进程
     */
    public void AppExit(Context context) {
        try {
            finishAllActivity();
            LogUtil.i(TAG, "AppExit");
            // This is reached only after finishAllActivity returns; any exception along the way is
            // logged and the process is not killed.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            LogUtil.e(TAG, "AppExit " + e);
        }
    }

    /**
     * Drops pages that were closed without going through this class (system back, CLEAR_TOP).
     */
    private void pruneDead() {
        List<Activity> dead = new ArrayList<Activity>();
        for (Activity activity : activityStack) {
            if (isFinish(activity)) {
                dead.add(activity);
            }
        }
        activityStack.removeAll(dead);
    }

    /**
     * Activity.finish belongs on the main thread; the JavaScript bridge calls in from its own.
     */
    private static void finish(final Activity activity) {
        // A page that is already finishing is skipped, so closing the same page twice calls finish
        // once.
        if (activity.isFinishing()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            activity.finish();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This is checked again because the page may have finished between the post
                    // and this run.
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        }
    }
}
