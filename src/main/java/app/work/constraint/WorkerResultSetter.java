package app.work.constraint;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import c.c.c.a.a.a_2;

public class WorkerResultSetter  implements Runnable {
    public final ConstraintTrackingWorker worker;
    public final a_2 result;

    public WorkerResultSetter(ConstraintTrackingWorker worker, a_2 result) {
        this.worker = worker;
        this.result = result;
    }

    @Override
    public  void run() {
        // Holding h_2 means code that also locks h_2 cannot change i_2 between the test and the
        // chosen call.
        synchronized (worker.h_2) {
            if (worker.i_2) {
                worker.b();
            } else {
                worker.j.m(result);
            }
        }
    }
}
