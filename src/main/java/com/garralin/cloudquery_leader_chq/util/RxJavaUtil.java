/*
 * Transformers for compose() that move the upstream work of Observable and Flowable chains onto
 * the io scheduler and deliver their results on the Android main thread.
 */
package com.garralin.cloudquery_leader_chq.util;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

/**
 * 在 io 线程执行，在主线程接收结果
 */
public class RxJavaUtil {

    public static <T> ObservableTransformer<T, T> transformerToMain() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn moves the subscription and upstream work to the io scheduler.
                // observeOn then delivers onNext, onError and onComplete on the main thread.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> FlowableTransformer<T, T> flowableTransformerToMain() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // For Flowable, observeOn also buffers items under backpressure, using its default
                // buffer size, before handing them to the main thread.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
