/*
 * Singleton entry point for the app's REST calls, built on two Retrofit interfaces that share one
 * base URL. User and account calls are enqueued directly with the caller's callback. Media
 * listings go through createCallback, which reads the body, or the parsed error body, and sends
 * expired sessions to validateSession. That method registers a guest again or logs in again with
 * the stored token. On success it runs a retry lambda that reissues the same listing from the
 * request currently stored in preferences. Inside these callbacks the service reaches itself
 * through a weak reference.
 */
package com.jalneto.cbeebies.rest;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.request.GuestUserRegistrationRequest;
import com.jalneto.cbeebies.rest.request.ListEpisodesRequest;
import com.jalneto.cbeebies.rest.request.MediaRequest;
import com.jalneto.cbeebies.rest.request.OldUserRegistrationRequest;
import com.jalneto.cbeebies.rest.request.PasswordRecoveryRequest;
import com.jalneto.cbeebies.rest.request.UserLogInRequest;
import com.jalneto.cbeebies.rest.request.UserLogInWithTokenRequest;
import com.jalneto.cbeebies.rest.request.UserRegistrationRequest;
import com.jalneto.cbeebies.rest.request.ValidatePromoCodeRequest;
import com.jalneto.cbeebies.rest.response.AuthenticationResponse;
import com.jalneto.cbeebies.rest.response.BaseResponse;
import com.jalneto.cbeebies.rest.response.GetIpResponse;
import com.jalneto.cbeebies.rest.response.ListEpisodesResponse;
import com.jalneto.cbeebies.rest.response.ListGamesResponse;
import com.jalneto.cbeebies.rest.response.ListLiveStreamsResponse;
import com.jalneto.cbeebies.rest.response.ListShowsResponse;
import com.jalneto.cbeebies.rest.response.PasswordRecoveryResponse;
import com.jalneto.cbeebies.rest.response.ValidatePromoCodeResponse;
import com.jalneto.cbeebies.ui.fragment.BaseFragment;
import com.jalneto.cbeebies.utils.FlavorUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestService {

    /**
     * Created eagerly when the class loads, and getInstance always returns this one object.
     */
    private static final RestService instance = new RestService();

    /**
     * Callbacks and retry lambdas reach the service through this reference and do nothing once it
     * is cleared.
     */
    private final WeakReference<RestService> selfRef = new WeakReference<>(this);
    /**
     * Both APIs share this base URL, so relative endpoint paths resolve under its /v2/ path. The
     * system property media.base.url points them at another server.
     */
    private final String baseUrl = System.getProperty("media.base.url",
            "https://www.media-app.example/v2/");
    /**
     * Field initializers run in textual order, so baseUrl must stay declared above this line or
     * createApi would receive null. Each createApi call builds its own OkHttpClient, so the two
     * APIs do not share one client.
     */
    private final UserAPI userApi = createApi(baseUrl,
            true, UserAPI.class);
    private final MediaAPI mediaApi = createApi(baseUrl,
            true, MediaAPI.class);

    private RestService() {
    }

    public static RestService getInstance() {
        return instance;
    }

    /**
     * This and the other user calls enqueue the caller's callback directly, so an expired session
     * reaches the caller as a plain response and is never validated again.
     */
    public void getIp(final Callback<GetIpResponse> callback) {
        userApi.getIp().enqueue(callback);
    }

    public void logIn(Context context, String email, String password,
                      Callback<AuthenticationResponse> callback) {
        userApi.logIn(new UserLogInRequest(context, email, password)).enqueue(callback);
    }

    /**
     * Called only by registerSession, to renew a non-guest session from the stored user token.
     */
    private void logInWithToken(Context context, String token,
                                Callback<AuthenticationResponse> callback) {
        userApi.logInWithToken(new UserLogInWithTokenRequest(context, token)).enqueue(callback);
    }

    /**
     * Called only by registerSession for guest users, with a request built from no arguments.
     */
    private void registerGuest(Callback<AuthenticationResponse> callback) {
        userApi.registerGuest(new GuestUserRegistrationRequest()).enqueue(callback);
    }

    public void registerUser(Context context, String userName, String password,
                             Callback<AuthenticationResponse> callback) {
        UserRegistrationRequest request = new UserRegistrationRequest(context, userName, password);
        userApi.registerUser(request).enqueue(callback);
    }

    /**
     * The result is stored as a non-guest authentication, and listener learns whether it
     * succeeded.
     */
    public void registerOldUser(Context context, OnValidatingSessionListener listener) {
        OldUserRegistrationRequest request = new OldUserRegistrationRequest(context);
        userApi.registerOldUser(request).enqueue(new UserRegistrationCallback(context, false, listener));
    }

    public void fetchShows(Context context, MediaRequest request,
                           MediaCallback<ListShowsResponse> callback) {
        mediaApi.listShows(request).enqueue(createCallback(context, callback,
                () -> {
                    // Retry after the session is validated: the request is rebuilt from stored
                    // preferences instead of reusing request, and the same callback gets the
                    // result. If the service reference is cleared, nothing is sent and callback
                    // never hears back.
                    if (selfRef.get() != null) {
                        selfRef.get().fetchShows(context, UserPreferencesManager.getMediaRequest(context), callback);
                    }
                }, ListShowsResponse.class));
    }

    public void fetchEpisodes(Context context, ListEpisodesRequest request,
                              MediaCallback<ListEpisodesResponse> callback) {
        mediaApi.listEpisodes(request).enqueue(createCallback(context, callback,
                () -> {
                    if (selfRef.get() != null) {
                        MediaRequest mediaRequest = UserPreferencesManager.getMediaRequest(context);
                        // Keeps the original showId but takes the session token, region and
                        // language from the stored media request.
                        ListEpisodesRequest episodesRequest = new ListEpisodesRequest(mediaRequest.sessionToken,
                                mediaRequest.region,
                                mediaRequest.language,
                                request.showId);
                        selfRef.get().fetchEpisodes(context, episodesRequest, callback);
                    }
                }, ListEpisodesResponse.class));
    }

    public void fetchLiveStreams(Context context, MediaRequest request,
                                 MediaCallback<ListLiveStreamsResponse> callback) {
        mediaApi.listStreams(request).enqueue(createCallback(context, callback,
                () -> {
                    if (selfRef.get() != null) {
                        selfRef.get().fetchLiveStreams(context, UserPreferencesManager.getMediaRequest(context), callback);
                    }
                }, ListLiveStreamsResponse.class));
    }

    /**
     * Failures of the games call reach listener through the wrapper's inherited onFailure. The
     * caller's callback only ever receives onResponse.
     */
    public void fetchGames(Context context, MediaRequest request,
                           MediaCallback<ListGamesResponse> callback,
                           BaseFragment.MediaLoadFailedListener listener) {
        // Whatever the server body holds, the caller always gets a success with status 200, the
        // games list and the body's receipt status, or null games when there is no body. The call
        // passed on is always null.
        MediaCallback<ListGamesResponse> gamesCallback = new MediaCallback<ListGamesResponse>(listener) {
            @Override
            public void onResponse(Call<ListGamesResponse> call,
                                   Response<ListGamesResponse> response) {
                // If the service reference is cleared, the result is dropped without telling
                // callback.
                if (selfRef.get() != null) {
                    List games = response.body() != null ? response.body().games : null;
                    ListGamesResponse r = new ListGamesResponse(HttpURLConnection.HTTP_OK, games);
                    r.receiptStatus = response.body() != null ? response.body().receiptStatus : 0;
                    callback.onResponse(null, Response.success(r));
                }
            }
        };
        // createCallback filters first, so the wrapper's onResponse runs only for bodies marked
        // success or not found. For a not-found answer parsed from the error body, response.body()
        // is null, so games arrives as null.
        mediaApi.listGames(request).enqueue(createCallback(context, gamesCallback,
                () -> {
                    if (selfRef.get() != null) {
                        // The retry passes gamesCallback as the outer callback, so the retried
                        // result goes through a second wrapper. That wrapper copies the same games
                        // and receipt status before they reach callback.
                        selfRef.get().fetchGames(context, UserPreferencesManager.getMediaRequest(context),
                                gamesCallback, listener);
                    }
                }, ListGamesResponse.class));
    }

    public void validatePromoCode(String code, String market,
                                  Callback<ValidatePromoCodeResponse> callback) {
        // A null market selects the one-argument request constructor.
        ValidatePromoCodeRequest request = market == null
                ? new ValidatePromoCodeRequest(code)
                : new ValidatePromoCodeRequest(code, market);
        userApi.validatePromoCode(request).enqueue(callback);
    }

    public void recoverPassword(String email, Callback<PasswordRecoveryResponse> callback) {
        PasswordRecoveryRequest request = new PasswordRecoveryRequest(email);
        userApi.requestPasswordRecovery(request).enqueue(callback);
    }

    /**
     * Guest sessions are renewed with a new guest registration, and other sessions by logging in
     * with the saved token. In both cases UserRegistrationCallback stores the result and reports
     * to listener.
     */
    private void registerSession(Context context, OnValidatingSessionListener listener) {
        boolean guest = UserPreferencesManager.isGuestUser(context);
        UserRegistrationCallback callback = new UserRegistrationCallback(context, guest, listener);
        if (guest) {
            registerGuest(callback);
        } else {
            logInWithToken(context, UserPreferencesManager.getUserToken(context), callback);
        }
    }

    private <T> T createApi(String baseUrl, boolean addGsonFactory, Class<T> clazz) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only in the debug flavor; other flavors log
        // nothing.
        logging.setLevel(FlavorUtils.isDebugFlavor()
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);
        // callTimeout caps the whole call, so a request that connects, writes and reads slowly
        // still ends after 60 seconds in total.
        httpClient.callTimeout(60, TimeUnit.SECONDS);

        final OkHttpClient client = httpClient.build();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(client);
        if (addGsonFactory) {
            builder.addConverterFactory(GsonConverterFactory.create());
        }
        return builder.build().create(clazz);
    }

    /**
     * Retrofit leaves body null for non-2xx replies, so this parses the error body as JSON of the
     * expected type. It returns null for a null response, an empty body, or any read or parse
     * exception, including the one thrown when errorBody is null.
     */
    private <T extends BaseResponse> T parseResponse(Response response, Class<T> clazz) {
        T responseData = null;
        if (response != null) {
            try {
                // string() consumes the error body, so it can be read only once.
                String body = response.errorBody().string();
                if (!TextUtils.isEmpty(body)) {
                    responseData = new Gson().fromJson(body, clazz);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseData;
    }

    /**
     * Wraps a media callback with session handling. retry reissues the request after validation,
     * and clazz is the type used to parse error bodies.
     */
    private <T extends BaseResponse> Callback<T> createCallback(Context context, MediaCallback<T> callback, Runnable retry, Class<T> clazz) {
        // Held weakly so that a queued call does not keep the context alive. If it is cleared, an
        // expired session ends without any callback.
        WeakReference<Context> ctxRef = new WeakReference<>(context);
        return new Callback<T>() {
            @Override
            public void onResponse(final Call<T> call, Response<T> response) {
                // Example: a 4xx reply whose error JSON marks the session expired has a null body
                // here, but it still reaches the expired-session branch after parsing.
                BaseResponse responseData = response.body();
                if (responseData == null) {
                    responseData = parseResponse(response, clazz);
                }

                // Expired session: validate it again, then retry the request. A missing or
                // unparseable body is a failure.
                if (responseData != null && responseData.isSessionExpired()) {
                    if (selfRef.get() != null && ctxRef.get() != null) {
                        selfRef.get().validateSession(ctxRef.get(), call, callback, retry);
                    }
                } else if (responseData != null && (responseData.isSuccess() || responseData.isNotFound())) {
                    if (callback != null) {
                        callback.onResponse(call, response);
                    }
                } else if (callback != null) {
                    // Every other case, including a body that is missing or cannot be parsed,
                    // fails with an empty Throwable. In the base MediaCallback this notifies the
                    // listener.
                    callback.onFailure(call, new Throwable());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                // Network and transport errors are passed through with their own throwable.
                if (callback != null) {
                    callback.onFailure(call, throwable);
                }
            }
        };
    }

    /**
     * On success the retry issues a new request; on failure the callback is given the original
     * call.
     */
    private <T extends BaseResponse> void validateSession(Context context, Call<T> call,
                                                          MediaCallback<T> callback, Runnable retry) {
        // Reached only from createCallback after it has checked that selfRef is not cleared.
        selfRef.get().registerSession(context, new OnValidatingSessionListener() {
            @Override
            public void onValidated(boolean validated) {
                // A retried request that again reports an expired session goes through validation
                // and retry once more.
                if (validated) {
                    if (retry != null) {
                        retry.run();
                    }
                } else {
                    if (callback != null)
                        callback.onFailure(call, new Throwable());
                }
            }
        });
    }
}
