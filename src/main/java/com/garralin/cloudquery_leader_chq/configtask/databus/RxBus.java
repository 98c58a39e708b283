/*
 * Process-wide event bus on one serialized PublishSubject. post pushes a pair of event name and
 * message. register subscribes each public annotated method of an object, filtered by name and
 * delivered on the Android main thread. Subscriptions are kept per object so that unRegister can
 * dispose them, and an object registers at most once until then.
 */
package com.garralin.cloudquery_leader_chq.configtask.databus;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 事件总线：post(事件名, 消息) 在主线程调用已注册对象上 @RegisterRxBus(method = 事件名) 的方法
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    /**
     * toSerialized lets post be called from several threads at once.
     */
    private final Subject<Object[]> bus = PublishSubject.<Object[]>create().toSerialized();
    private final Map<Object, CompositeDisposable> subscribers = new HashMap<>();

    public static RxBus getInstance() {
        return instance;
    }

    public synchronized void register(final Object target) {
        // A second register of the same object is ignored, so its methods are not invoked twice
        // per event.
        if (subscribers.containsKey(target)) {
            return;
        }
        CompositeDisposable disposables = new CompositeDisposable();
        // getMethods lists only public methods, inherited ones included, so private annotated
        // methods are never subscribed.
        for (final Method method : target.getClass().getMethods()) {
            final RegisterRxBus register = method.getAnnotation(RegisterRxBus.class);
            if (register == null) {
                continue;
            }
            disposables.add(bus.filter(new Predicate<Object[]>() {
                @Override
                public boolean test(Object[] event) {
                    return register.method().equals(event[0]);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object[]>() {
                @Override
                public void accept(Object[] event) throws Exception {
                    // The message is passed as the only argument, so the method must take exactly
                    // one parameter of a type the message fits.
                    method.invoke(target, event[1]);
                }
            }));
        }
        subscribers.put(target, disposables);
    }

    public synchronized void unRegister(Object target) {
        CompositeDisposable disposables = subscribers.remove(target);
        if (disposables != null) {
            disposables.dispose();
        }
    }

    public void post(String method, Object message) {
        // Subscribers see only events posted after they register, because a PublishSubject keeps
        // no history.
        bus.onNext(new Object[]{method, message});
    }
}
