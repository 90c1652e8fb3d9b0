/*
 * Compile-only stand-in for media3's LoadErrorHandlingPolicy.LoadErrorInfo, passed only through
 * loader.LoadErrorHandler, which nothing here constructs.
 */
package source;

public class LoadAttempt {
}
