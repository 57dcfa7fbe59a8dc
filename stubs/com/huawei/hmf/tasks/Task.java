/*
 * Stand-in for HMS Core's com.huawei.hmf.tasks.Task: a task that has already finished, with a
 * result or an error, and hands it to each listener as the listener is added.
 */
package com.huawei.hmf.tasks;

public class Task<T> {

	private final T result;
	private final Exception error;

	public Task(T result, Exception error) {
		this.result = result;
		this.error = error;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
		if (error == null) {
			listener.onSuccess(result);
		}
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (error != null) {
			listener.onFailure(error);
		}
		return this;
	}
}
