package app.update;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class UpdateChecker {


    public UpdateListener listener;

    public UpdateChecker(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Asynchronous. The result goes to listener through onFailure or onSuccess. With a null
     * listener the result is dropped.
     */
    public void checkForUpdate() {
        UpdateApi.createApi().fetchUpdateApps().enqueue(new Callback<List<UpdateInfo>>() {
            @Override
            public void onFailure(Call<List<UpdateInfo>> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(t);
                }
            }

            @Override
            public void onResponse(Call<List<UpdateInfo>> call, Response<List<UpdateInfo>> response) {
                Log.e("abc", "get data xong");
                if (listener != null) {
                    listener.onSuccess(response.body());
                }
            }
        });
    }

    public interface UpdateListener {
        void onFailure(Throwable t);

        void onSuccess(List<UpdateInfo> result);
    }
}
