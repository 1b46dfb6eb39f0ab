/*
 * Base class for background tasks that return a SonSuccess. onPostExecute, which runs on the UI
 * thread, routes the result either to the failure hooks or to the success hooks.
 */
package net.melsafen.jhub.util;

import android.os.AsyncTask;

import java.util.List;

import net.melsafen.jhub.json.SonSuccess;

/**
 * Callers override onSuccess/onFailure or onResult/onError; a non-zero error code is a failure.
 */
public abstract class SonResultTask<Params, Progress, Result extends SonSuccess>
		extends AsyncTask<Params, Progress, Result> {

	/**
	 * onSuccess calls onResult and onFailure calls onError by default, so subclasses can override
	 * at either level.
	 */
	protected void onSuccess(Result result) {
		onResult(result);
	}
	protected void onResult(Result result) {
	}
	protected void onFailure(Result result) {
		onError(result);
	}
	protected void onError(Result result) {
	}
	protected abstract void onWarnings(List<String> warnings);

	/**
	 * result must be non-null, and a null error code counts as success. Warnings reach onWarnings
	 * only on success, only after onSuccess and only when the list is non-empty.
	 */
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		if (result.getErrorCode() != null && result.getErrorCode() != 0) {
			onFailure(result);
		} else {

			onSuccess(result);

			// check for warnings
			if (result.getWarnings() != null && result.getWarnings().size() != 0) {
				onWarnings(result.getWarnings());
			}
		}
	}
}
