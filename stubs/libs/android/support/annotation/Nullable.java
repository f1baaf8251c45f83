package android.support.annotation;

/**
 * Stand-in for the support library's android.support.annotation.Nullable: a marker only.
 */
public @interface Nullable {
}
