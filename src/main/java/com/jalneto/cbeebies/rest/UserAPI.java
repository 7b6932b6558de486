/*
 * Declares the account endpoints as Retrofit POST calls: reading the client IP, password recovery,
 * registration, login and promo-code validation. Several methods share a path and differ only in
 * body type. Three post to user-registration (guest, new user, existing user) and two post to
 * user-login (credentials or stored token), so the body is what tells those requests apart. Bodies
 * are serialized as JSON by the Gson converter that RestService installs.
 */
package com.jalneto.cbeebies.rest;

import com.jalneto.cbeebies.rest.request.GuestUserRegistrationRequest;
import com.jalneto.cbeebies.rest.request.OldUserRegistrationRequest;
import com.jalneto.cbeebies.rest.request.PasswordRecoveryRequest;
import com.jalneto.cbeebies.rest.request.UserLogInRequest;
import com.jalneto.cbeebies.rest.request.UserLogInWithTokenRequest;
import com.jalneto.cbeebies.rest.request.UserRegistrationRequest;
import com.jalneto.cbeebies.rest.request.ValidatePromoCodeRequest;
import com.jalneto.cbeebies.rest.response.AuthenticationResponse;
import com.jalneto.cbeebies.rest.response.GetIpResponse;
import com.jalneto.cbeebies.rest.response.PasswordRecoveryResponse;
import com.jalneto.cbeebies.rest.response.ValidatePromoCodeResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface UserAPI {

    /**
     * Sends no request body.
     */
    @POST("get-ip")
    Call<GetIpResponse> getIp();

    @POST("user-request-password-recovery")
    Call<PasswordRecoveryResponse> requestPasswordRecovery(@Body PasswordRecoveryRequest request);

    @POST("user-registration")
    Call<AuthenticationResponse> registerGuest(@Body GuestUserRegistrationRequest request);

    @POST("user-registration")
    Call<AuthenticationResponse> registerUser(@Body UserRegistrationRequest request);

    @POST("user-registration")
    Call<AuthenticationResponse> registerOldUser(@Body OldUserRegistrationRequest request);

    @POST("user-login")
    Call<AuthenticationResponse> logIn(@Body UserLogInRequest request);

    @POST("user-login")
    Call<AuthenticationResponse> logInWithToken(@Body UserLogInWithTokenRequest request);

    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than under the
     * base URL's /v2/ path.
     */
    @POST("/api_validate_promocode")
    Call<ValidatePromoCodeResponse> validatePromoCode(@Body ValidatePromoCodeRequest request);
}
