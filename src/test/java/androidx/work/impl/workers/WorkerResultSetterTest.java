/*
 * Checks that WorkerResultSetter copies a finished inner result into a ConstraintTrackingWorker's
 * own future. When the worker's constraints are flagged unmet, it sets retry instead.
 */
package androidx.work.impl.workers;

import static org.junit.Assert.assertEquals;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WorkerResultSetterTest {
    /**
     * Builds a worker with empty input data and a direct executor (Runnable::run), so any work it
     * hands to that executor runs on the calling thread.
     */
    public static ConstraintTrackingWorker worker() {
        return new ConstraintTrackingWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null));
    }

    @Test
    public void handsOnTheResultOrRetriesWhenConstraintsWentUnmet() throws Exception {
        SettableFuture<ListenableWorker.Result> inner = SettableFuture.create();
        inner.set(ListenableWorker.Result.success());
        ConstraintTrackingWorker met = worker();
        new WorkerResultSetter(met, inner).run();
        assertEquals(ListenableWorker.Result.success(), met.mFuture.get());

        // The same completed inner future is reused, so the unmet flag is the only difference
        // between the two cases.
        ConstraintTrackingWorker unmet = worker();
        unmet.mAreConstraintsUnmet = true;
        new WorkerResultSetter(unmet, inner).run();
        assertEquals(ListenableWorker.Result.retry(), unmet.mFuture.get());
    }
}
