// Stand-in for a sign-in SDK's error value: carries nothing the project reads. Not the real SDK.
package com.tencent.tauth;

/**
 * Has no fields here, unlike the library's, which carries an error code and message.
 */
public class UiError {
}
