package com.tencent.tauth;

/**
 * Stand-in for the Tencent Open SDK's UiError: a failed sign-in. Never given here.
 */
public class UiError {
}
