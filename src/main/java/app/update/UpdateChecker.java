/*
 * Fetches the update list asynchronously and reports the outcome to an UpdateListener. Each
 * checkForUpdate call builds a new api through createApi, so it uses whatever base URL Hawk holds
 * at that time.
 */
package app.update;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.List;

public class UpdateChecker {


    /**
     * Public and mutable, so it can be cleared or replaced before the callback arrives; the
     * callback reads it only when it runs.
     */
    public UpdateListener listener;

    public UpdateChecker(UpdateListener listener) {
        this.listener = listener;
    }

    public void checkForUpdate() {
        UpdateApi.createApi().fetchUpdateApps().enqueue(new Callback<List<UpdateInfo>>() {
            @Override
            public void onFailure(Call<List<UpdateInfo>> call, Throwable t) {
                // With a null listener, the failure is dropped.
                if (listener != null) {
                    listener.onFailure(t);
                }
            }

            @Override
            public void onResponse(Call<List<UpdateInfo>> call, Response<List<UpdateInfo>> response) {
                Log.e("abc", "get data xong");
                if (listener != null) {
                    // An error status such as 404 or 500 is a failure, not an empty success.
                    if (response.isSuccessful()) listener.onSuccess(response.body());
                    else listener.onFailure(new HttpException(response));
                }
            }
        });
    }

    /**
     * Receives either a network or HTTP-status failure through onFailure or the parsed list
     * through onSuccess, once per checkForUpdate call.
     */
    public interface UpdateListener {
        void onFailure(Throwable t);

        void onSuccess(List<UpdateInfo> result);
    }
}
