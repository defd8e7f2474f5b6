// Stand-in for the Quararix platform's job service: a small pool; the state module is process-wide, so its threads see the same state.
package quararix.freequery.client.simplereport;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class JobService {
	private static final JobService instance = new JobService();
	private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread thread = new Thread(r, "quararix-job");
		thread.setDaemon(true);
		return thread;
	});

	public static JobService getInstance() {
		return instance;
	}

	public Future<Boolean> submit(Callable<Boolean> job) {
		return pool.submit(job);
	}
}
