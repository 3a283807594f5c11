/*
 * Registers this device's Firebase token with the backend so the server can send pushes to it.
 * onTokenRefresh reads the current token and hands it to sendRegistrationToServer, which posts it
 * through the Retrofit ApiService and only logs the outcome. Package-private access lets the
 * messaging service in the same package reuse it for new tokens.
 */
package coders.hub.daily_status.services;

import android.util.Log;

import coders.hub.daily_status.model.ApiResponse;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {


        Log.v("FirebaseIDService","NOW");

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);

    }

    void sendRegistrationToServer(String refreshedToken) {

        // Sends the Firebase token to the server.

        Call<ApiResponse> call = ApiClient.getRetrofit().create(ApiService.class).registerDevice(refreshedToken);

        // enqueue returns at once; the result arrives later through one of the two callbacks, and
        // neither path retries.
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                // Non-2xx responses fall through here without any log line.
                if (response.isSuccessful()) {
                    Log.v("FirebaseIDService","Alex : "+response.body().getMessage());

                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Something went wrong
                Log.v("FirebaseIDService","Alex : "+t.getMessage());

            }
        });

    }

}
