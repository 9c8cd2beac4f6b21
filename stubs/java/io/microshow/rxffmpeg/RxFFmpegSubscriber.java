// Stand-in for the RxFFmpeg library's subscriber: maps the Flowable's events to
// onProgress / onFinish / onError(String), and to onCancel() when disposed before the end.
package io.microshow.rxffmpeg;

import io.reactivex.disposables.Disposables;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RxFFmpegSubscriber extends ResourceSubscriber<RxFFmpegProgress> {

    private final AtomicBoolean ended = new AtomicBoolean();

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    protected void onStart() {
        add(Disposables.fromAction(() -> {
            if (ended.compareAndSet(false, true)) onCancel();
        }));
        super.onStart();
    }

    @Override
    public void onNext(RxFFmpegProgress p) {
        if (!ended.get()) onProgress(p.progress, p.progressTime);
    }

    @Override
    public void onComplete() {
        if (ended.compareAndSet(false, true)) onFinish();
    }

    @Override
    public void onError(Throwable t) {
        if (ended.compareAndSet(false, true)) onError(t == null ? null : t.getMessage());
    }
}
