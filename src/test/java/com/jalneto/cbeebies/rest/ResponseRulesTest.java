/*
 * These tests parse literal JSON with Gson, then check how BaseResponse and
 * ValidatePromoCodeResponse classify a server answer, and that UserRegistrationCallback stores the
 * session only for a successful registration. Each response object holds only the fields named in
 * its JSON string, so a missing field keeps its Java default.
 */
package com.jalneto.cbeebies.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.jalneto.cbeebies.AppDriver;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.response.AuthenticationResponse;
import com.jalneto.cbeebies.rest.response.BaseResponse;
import com.jalneto.cbeebies.rest.response.ValidatePromoCodeResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/** The answers' rules that sign-up, sessions and promo codes rest on. */
@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {

    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        AppDriver.server();
    }

    private BaseResponse base(String json) {
        return gson.fromJson(json, BaseResponse.class);
    }

    private ValidatePromoCodeResponse promo(String json) {
        return gson.fromJson(json, ValidatePromoCodeResponse.class);
    }

    @Test
    public void baseResponseTellsSuccessNotFoundAndExpiredSession() {
        // Only 200 and 201 pass isSuccess. A 204, a missing status and a 404 all fail it, and 404
        // alone answers isNotFound.
        assertTrue(base("{\"status\":200}").isSuccess());
        assertTrue(base("{\"status\":201}").isSuccess());
        assertFalse(base("{\"status\":204}").isSuccess());
        assertFalse(base("{}").isSuccess());
        assertTrue(base("{\"status\":404}").isNotFound());
        assertFalse(base("{\"status\":404}").isSuccess());
        // An expired session needs status 401 plus this exact detail text. The lowercase variant
        // and a 401 with no detail both fail, so the text is matched case by case.
        assertTrue(base("{\"status\":401,\"detail\":\"Session expired, please login again.\"}").isSessionExpired());
        assertFalse(base("{\"status\":401,\"detail\":\"session expired, please login again.\"}").isSessionExpired());
        assertFalse(base("{\"status\":401}").isSessionExpired());
    }

    @Test
    public void promoCodeResponseTellsEachOutcomeByStatusAndMessage() {
        // Success rests on the status alone, even when the message says wrong pin. The expired and
        // not-found checks below pass with no status at all, because they read only the message.
        assertTrue(promo("{\"status\":\"success\",\"message\":\"wrong pin\"}").isSuccess());
        ValidatePromoCodeResponse wrongPin = promo("{\"status\":\"error\",\"message\":\"wrong pin\"}");
        assertFalse(wrongPin.isSuccess());
        assertTrue(wrongPin.isWrongPin());
        assertFalse(wrongPin.isPromoCodeExpired() || wrongPin.isPromoCodeNotFound());
        assertTrue(promo("{\"message\":\"promocode expired\"}").isPromoCodeExpired());
        assertTrue(promo("{\"message\":\"promocode not found\"}").isPromoCodeNotFound());
        // Changing just the first letter's case turns every check false, so both status and
        // message are compared case-sensitively.
        ValidatePromoCodeResponse unknown = promo("{\"status\":\"Success\",\"message\":\"Wrong pin\"}");
        assertFalse(unknown.isSuccess() || unknown.isWrongPin() || unknown.isPromoCodeExpired()
                || unknown.isPromoCodeNotFound());
    }

    @Test
    public void registrationCallbackSavesTheSessionOnlyOnSuccess() {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> heard = new ArrayList<>();
        UserRegistrationCallback callback = new UserRegistrationCallback(context, false, heard::add);

        // These are three failures in turn: a parsed body with status 409 that still carries
        // tokens, an HTTP 500 error response and a network failure. None of them may store a user
        // token.
        callback.onResponse(null, Response.success(gson.fromJson(
                "{\"status\":409,\"session_token\":\"s1\",\"user_token\":\"u1\"}", AuthenticationResponse.class)));
        callback.onResponse(null, Response.error(500, ResponseBody.create(MediaType.parse("application/json"), "{}")));
        callback.onFailure(null, new Throwable());
        assertNull(UserPreferencesManager.getUserToken(context));

        // Status 201 counts as success, so this body's user and session tokens are saved and the
        // user reads as logged in.
        callback.onResponse(null, Response.success(gson.fromJson(
                "{\"status\":201,\"session_token\":\"s2\",\"user_token\":\"u2\"}", AuthenticationResponse.class)));
        assertEquals("u2", UserPreferencesManager.getUserToken(context));
        assertEquals("s2", UserPreferencesManager.getMediaRequest(context).sessionToken);
        assertTrue(UserPreferencesManager.isLoggedIn(context));
        // The listener heard one boolean per outcome, in call order: false for each of the three
        // failures and true for the success.
        assertEquals(Arrays.asList(false, false, false, true), heard);
    }
}
