/*
 * Wraps the default EventBus so that register and unregister can be called more than once: each
 * checks isRegistered first, so repeated lifecycle calls do nothing extra, while post passes
 * events straight through.
 */
package cn.ellator.film.xflh.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus（默认总线）封装
 */
public class EventBusManager {

    /**
     * 注册订阅者；已注册的不重复注册（EventBus会对重复注册抛异常）
     */
    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    /**
     * 注销订阅者；未注册的忽略
     */
    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    /**
     * 发送事件
     */
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
