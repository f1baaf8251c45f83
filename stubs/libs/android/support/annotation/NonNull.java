package android.support.annotation;

/**
 * Stand-in for the support library's android.support.annotation.NonNull: a marker only.
 */
public @interface NonNull {
}
