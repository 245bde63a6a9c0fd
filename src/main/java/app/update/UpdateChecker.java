package app.update;

import android.util.Log;

import h.b_2;
import h.d_2;
import h.l;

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
        UpdateApi.api.fetchUpdateApps().s(new d_2<List<UpdateInfo>>() {
            @Override
            public void a(b_2<List<UpdateInfo>> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(t);
                }
            }

            @Override
            public void b(b_2<List<UpdateInfo>> call, l<List<UpdateInfo>> response) {
                Log.e("abc", "get data xong");
                if (listener != null) {
                    listener.onSuccess(response.a());
                }
            }
        });
    }

    public interface UpdateListener {
        void onFailure(Throwable t);

        void onSuccess(List<UpdateInfo> result);
    }
}
