// Stand-in for the Facebook SDK's LoginResult (sign-in service); the new token is
// AccessToken.getCurrentAccessToken().
package com.facebook.login;

public class LoginResult {
}
