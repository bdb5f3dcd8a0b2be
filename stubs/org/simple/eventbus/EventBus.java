package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the event bus library (no registry serves it). post() calls, on the main thread,
 * every method of the registered objects that is annotated with the posted tag and whose one
 * parameter accepts the event, private methods included.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        for (Object subscriber : subscribers) {
            for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subcriber annotation = method.getAnnotation(Subcriber.class);
                    if (annotation == null || !annotation.tag().equals(tag) || method.getParameterTypes().length != 1
                            || (event != null && !boxed(method.getParameterTypes()[0]).isInstance(event))) {
                        continue;
                    }
                    method.setAccessible(true);
                    try {
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        return type;
    }
}
