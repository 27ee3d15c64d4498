/*
 * Holds an OAuth token read from the server's JSON reply and works out how long it stays valid.
 * The two-argument constructor and copyToken stamp a creation time into that same JSON, so the
 * text from getJsonString can be stored and rebuilt later with the one-argument constructor
 * without losing the token's age. Parse errors are caught and printed inside each builder, so a
 * bad reply leaves the later fields unset (null or 0) instead of throwing.
 */
package com.pelnenor.ncheck_personal.dataService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Token.
 * <p/>
 */
public class Token {

    // JSON object the token was read from
    private JSONObject jsonObject;

    /**
     * Key added to the stored JSON for the creation time in milliseconds; it is not part of the
     * server reply.
     */
    private final static String CREATED_TIME = "CREATEDTIME";

    private String accessToken;
    private TokenType tokenType;
    private String refreshToken;
    private int expireInSeconds;
    private List<TokenScope> tokenScopes;
    private long createdTime;

    /**
     * Rebuilds a saved token; the creation time is read first, so JSON without it leaves every
     * other field unset.
     */
    public Token(JSONObject Json) throws JSONException {
        this.jsonObject = Json;
        tokenScopes = new ArrayList<TokenScope>();
        try {
            createdTime = Json.getLong(CREATED_TIME);
            accessToken = Json.getString("access_token");
            tokenType = TokenType.getType(Json.getString("token_type"));
            refreshToken = Json.getString("refresh_token");
            expireInSeconds = Json.getInt("expires_in");
            String scopeString = Json.getString("scope");
            String[] scopeList = scopeString.split(" ");
            for (String scope : scopeList) {
                tokenScopes.add(TokenScope.getScope(scope));
            }

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }


    //region Functions
    public Token(JSONObject Json, long createdTime) {
        this.jsonObject = Json;

        try {
            // Writes into the passed JSON object itself, so the caller's object also gains the
            // creation time.
            this.jsonObject.put(CREATED_TIME,createdTime);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        tokenScopes = new ArrayList<TokenScope>();
        try {
            this.createdTime = createdTime;
            accessToken = Json.getString("access_token");
            tokenType = TokenType.getType(Json.getString("token_type"));
            refreshToken = Json.getString("refresh_token");
            expireInSeconds = Json.getInt("expires_in");
            String scopeString = Json.getString("scope");
            String[] scopeList = scopeString.split(" ");
            // Scopes are split on single spaces; a name outside TokenScope adds a null entry to
            // the list.
            for (String scope : scopeList) {
                tokenScopes.add(TokenScope.getScope(scope));
            }



        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Same parsing as the two-argument constructor, but refills this instance and replaces its
     * scope list.
     */
    public void copyToken(JSONObject Json, long createdTime) {
        this.jsonObject = Json;

        try {
            this.jsonObject.put(CREATED_TIME,createdTime);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        tokenScopes = new ArrayList<TokenScope>();
        try {
            this.createdTime = createdTime;
            accessToken = Json.getString("access_token");
            tokenType = TokenType.getType(Json.getString("token_type"));
            refreshToken = Json.getString("refresh_token");
            expireInSeconds = Json.getInt("expires_in");
            String scopeString = Json.getString("scope");
            String[] scopeList = scopeString.split(" ");
            for (String scope : scopeList) {
                tokenScopes.add(TokenScope.getScope(scope));
            }



        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }


    public String getAccessToken() {
        return accessToken;
    }

    public TokenType getTokenType() {
        return tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpireInSeconds() {
        // Example: expires_in 3600 and created 3,590,000 ms ago gives 3,600,000 minus 3,590,000 =
        // 10,000 ms, so 10 is returned; after 3,600,000 ms it returns 0.
        long t = System.currentTimeMillis()- createdTime;
        if(t> (this.expireInSeconds*1000)){
            return 0;
        }
        else {
            return (int)(((this.expireInSeconds * 1000) - t) / 1000);
        }
    }

    public List<TokenScope> getTokenScopes() {
        return tokenScopes;
    }

    @Override
    public String toString() {
        // Shows the lifetime as received from the server, not the time remaining.
        return "Token:" + accessToken
                + "\nTokenType: " + tokenType
                + "\nRefreshToken:" + refreshToken
                + "\nExpireIn: " + expireInSeconds
                + " Seconds";
    }

    public String getJsonString() {
        // Includes the creation-time key, so the result can be passed to the one-argument
        // constructor.
        return jsonObject.toString();
    }

    /**
     * Token type.
     */
    public enum TokenType {
        BEARER("bearer");
        private String tokenType;

        TokenType(String tokenType) {
            this.tokenType = tokenType;
        }

        public String getName() {
            return tokenType;
        }

        public static TokenType getType(String type) {
            // Exact, case-sensitive match; any other type string gives null.
            if (type.equals(BEARER.getName())) {
                return BEARER;
            } else {
                return null;
            }
        }
    }

    /**
     * Token Scope.
     */
    public enum TokenScope {
        READ("read"), WRITE("write"), TRUST("trust");

        private String scopeType;

        TokenScope(String scopeType) {
            this.scopeType = scopeType;
        }

        public String getName() {
            return scopeType;
        }

        public static TokenScope getScope(String scope) {
            // Linear search by the server's scope name; no match returns null.
            for (TokenScope scopeEnum : TokenScope.values()) {
                if (scopeEnum.getName().equals(scope)) {
                    return scopeEnum;
                }
            }
            return null;
        }

    }
    //endregion
}
