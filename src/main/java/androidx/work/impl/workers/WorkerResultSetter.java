package androidx.work.impl.workers;

import androidx.work.ListenableWorker;

import com.google.common.util.concurrent.ListenableFuture;

public class WorkerResultSetter  implements Runnable {
    public final ConstraintTrackingWorker worker;
    public final ListenableFuture<ListenableWorker.Result> result;

    public WorkerResultSetter(ConstraintTrackingWorker worker, ListenableFuture<ListenableWorker.Result> result) {
        this.worker = worker;
        this.result = result;
    }

    @Override
    public  void run() {
        // Holding mLock means code that also locks mLock cannot change mAreConstraintsUnmet between
        // the test and the chosen call.
        synchronized (worker.mLock) {
            if (worker.mAreConstraintsUnmet) {
                worker.setFutureRetry();
            } else {
                worker.mFuture.setFuture(result);
            }
        }
    }
}
