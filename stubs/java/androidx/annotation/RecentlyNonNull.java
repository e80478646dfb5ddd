// Stands in for androidx.annotation.RecentlyNonNull (Google Play services' nullness marker, in no served androidx.annotation jar).
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a value recently declared non-null. */
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
