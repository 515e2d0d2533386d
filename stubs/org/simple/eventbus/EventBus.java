/*
 * Stand-in for the simple EventBus library: post hands the event to each registered subscriber's
 * public one-argument methods, declared in its own class, that take the event's type.
 */
package org.simple.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    private static final EventBus sDefault = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object subscriber : targets) {
            for (Method method : subscriber.getClass().getDeclaredMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // Any public one-argument method whose parameter type fits the event is called
                // here, on the posting thread; the library calls only methods marked with its
                // Subscriber annotation, on the main thread by default.
                if (Modifier.isPublic(method.getModifiers()) && types.length == 1 && types[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException("subscriber failed: " + method, e);
                    }
                }
            }
        }
    }
}
