/*
 * Gets an OAuth client token for the registered device and hands out its access token to callers.
 * clientAuthenticate reads the device credentials from the stored registration status, posts a
 * password grant to the token endpoint and saves the parsed reply through SettingsUtil. getToken
 * reads that saved token back and re-authenticates first when fewer than 10 seconds remain. The
 * single instance exists only after initializeAuthenticationProxy has run; before that getInstance
 * returns null.
 */
package com.pelnenor.ncheck_personal.dataService;

import android.util.Base64;
import android.util.Log;

import com.pelnenor.ncheck_personal.dataService.bo.cloud.DeviceRegistrationStatus;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationProxy {
    static private final String LOG_TAG = AuthenticationProxy.class.getSimpleName();
    /**
     * Read timeout in milliseconds (20 s); the connect timeout below is 7 s.
     */
    private static final int READ_TIMEOUT = 20 * 1000;
    private static final int CONNECTION_TIMEOUT = 7 * 1000;
    private static AuthenticationProxy authenticationProxy;
    private static final String PING = ServerConfig.HOSTNAME + "resource";
    private static final String AUTHORIZATION_URL = ServerConfig.HOSTNAME + "oauth/authorize";
    private static final String AUTHORIZATION_URL2 = ServerConfig.HOSTNAME + "login";
    private static final String TOKEN_SERVER_URL = ServerConfig.HOSTNAME + "oauth/token";
    private static final String USER_INFO = ServerConfig.HOSTNAME + "api/me";

    //region Constructor & Initialization
    public static void initializeAuthenticationProxy() {
        // Creates the instance once; later calls keep the existing one.
        if (authenticationProxy == null) {
            authenticationProxy = new AuthenticationProxy();
        }
    }

    public static AuthenticationProxy getInstance() {
        return authenticationProxy;
    }
    //endregion

    //region Functions
    public String getToken() throws DeviceNotRegisteredException {
        // Token is read from settings on each call, so tokens saved by clientAuthenticate are seen
        // at once.
        Token token = SettingsUtil.getClientToken();
        if(token!=null) {
            Log.d(LOG_TAG, "Expire in:" + token.getExpireInSeconds());
            // Below 10 seconds left, a token is renewed before use so it does not lapse during the
            // request; an expired token reports 0 and also lands here.
            if (token.getExpireInSeconds() < 10) {
                Log.d(LOG_TAG, "Re-obtaining token");
                clientAuthenticate();
                // Re-read after renewal; if clientAuthenticate returned early or swallowed a
                // network error, this is still the old token and its access token is returned
                // anyway.
                token = SettingsUtil.getClientToken();
            }
            return token.getAccessToken();
        }
        else{return null;}
    }

    public void clientAuthenticate() throws DeviceNotRegisteredException {
        DeviceRegistrationStatus status = SettingsUtil.getRegistrationStatus();
        // An unregistered device has no credentials, so nothing is requested and the stored token
        // stays as it is.
        if(!status.isRegistered()){ return;}

        String username = status.getDeviceUserName();
        String password = status.getDevicePassword();



        try {
            URL url = new URL(TOKEN_SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpURLConnection.setReadTimeout(READ_TIMEOUT);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoOutput(true);

            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("User-Agent", "");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Basic authorization identifies the client app, while the device's own credentials go
            // in the form body below.
            httpURLConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("<CLIENT_ID>:".getBytes(), Base64.NO_WRAP));

            DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            // Form body for the OAuth password grant, using the device user name and password from
            // the registration status.
            String urlParameters = "grant_type=password&username=" + username + "&password=" + password;

            outputStream.write((urlParameters.getBytes("UTF-8")));
            outputStream.flush();
            // The body must be written and closed before getResponseCode, which sends the request.
            outputStream.close();


            // Only HTTP 200 yields a token; any other status is taken as the device not being
            // registered and is thrown to the caller.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());

                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr + "\n");

                streamReader.close();

                String responseString = responseStrBuilder.toString();

                JSONObject jsonObject = new JSONObject(responseString);

                in.close();
                httpURLConnection.disconnect();

                // Stamps the current time so Token can later work out how much of expires_in is
                // left.
                SettingsUtil.setClientToken(new Token(jsonObject,System.currentTimeMillis()));
            } else {
                Log.d(LOG_TAG, "Client token could not obtained!Status code: " + httpURLConnection.getResponseCode());
                throw new DeviceNotRegisteredException();
            }

        } catch (ConnectException e2) {
            e2.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e3) {
            e3.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //endregion
}
