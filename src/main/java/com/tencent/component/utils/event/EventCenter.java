/*
 * Observers are kept in copy-on-write lists keyed by source name. A post looks up the list by
 * source.getName() and calls each observer in turn on the posting thread. Events for a name with
 * no observers are dropped.
 */
package com.tencent.component.utils.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted event to the observers that registered for its source name, on the posting
 * thread.
 */
public class EventCenter {
    public interface Observer {
        void onEvent(EventSource source, int what, Object param);
    }

    private static final EventCenter sInstance = new EventCenter();
    private final Map<String, List<Observer>> observers = new ConcurrentHashMap<String, List<Observer>>();

    public static EventCenter getInstance() {
        return sInstance;
    }

    public void addObserver(Observer observer, String sourceName) {
        List<Observer> list = observers.get(sourceName);
        if (list == null) {
            list = new CopyOnWriteArrayList<Observer>();
            observers.put(sourceName, list);
        }
        // Duplicates are allowed, so an observer added twice for a name is called twice per event.
        list.add(observer);
    }

    public void removeObserver(Observer observer) {
        for (List<Observer> list : observers.values()) {
            // This removes the observer from every name. A list removes one occurrence per call,
            // so a duplicate stays.
            list.remove(observer);
        }
    }

    public void post(EventSource source, int what, Object param) {
        List<Observer> list = observers.get(source.getName());
        if (list != null) {
            // Iteration runs over a snapshot. Observers added or removed during dispatch take
            // effect from the next post, without a ConcurrentModificationException.
            for (Observer observer : list) {
                observer.onEvent(source, what, param);
            }
        }
    }
}
