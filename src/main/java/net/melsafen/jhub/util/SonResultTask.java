package net.melsafen.jhub.util;

import android.os.AsyncTask;

import java.util.List;

import net.melsafen.jhub.json.SonSuccess;

/**
 * The raw AsyncTask is used, so the result is cast to Result here without checking.
 */
public abstract class SonResultTask<Params, Progress, Result extends SonSuccess>
		extends AsyncTask {

	public abstract void onSuccess(Result result);
	public abstract void onError(Result result);
	public abstract void onWarnings(List<String> warnings);

	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object resultObject) {
		Result result = (Result) resultObject;
		super.onPostExecute(result);

		// A null or 0 error code counts as success. Warnings are delivered only after onSuccess.
		if (result.getErrorCode() != null && result.getErrorCode() != 0) {
			onError(result);
		} else {

			onSuccess(result);

			// check for warnings
			if (result.getWarnings() != null && result.getWarnings().size() != 0) {
				onWarnings(result.getWarnings());
			}
		}
	}
}
