/*
 * Declares a final class that has no fields or methods.
 */
package cn.pelrito.ytcore.login;

public final class AuthUtils {
}
