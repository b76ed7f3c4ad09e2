/*
 * Runnable that calls startForegroundNotification on the given RecordService on whatever thread
 * runs it.
 */
package app.service;

import com.prisario.mix.service.RecordService;

public class RecordServiceTask implements Runnable {
	public final RecordService service;

	public RecordServiceTask(RecordService service) {
		this.service = service;
	}

	@Override public void run() {
		service.startForegroundNotification();
	}
}
