/*
 * Provides a null-tolerant equality check and a builder that formats an object as SimpleName{a=1,
 * b=x}.
 */
package signin;

import androidx.annotation.RecentlyNonNull;

import java.util.ArrayList;
import java.util.List;

import support.util.CompatUtils;

public final class ObjectUtils {
    @RecentlyNonNull
    public static boolean equal(Object a, Object b) {
        // Two nulls are equal, and a null never equals a non-null. equals is only invoked on a
        // non-null a.
        return a == b || (a != null && a.equals(b));
    }

    public static final class ToStringHelper {
        public final Object target;
        public final List<String> fields;

        /**
         * The CompatUtils argument is not used. target must be non-null because toString reads its
         * class.
         */
        public ToStringHelper(Object target, CompatUtils instance) {
            if (target == null) {
                throw new NullPointerException("null reference");
            } else {
                this.target = target;
                this.fields = new ArrayList<>();
            }
        }

        @RecentlyNonNull
        public final ToStringHelper addField(@RecentlyNonNull String name, Object value) {
            List<String> fieldList = this.fields;
            // String.valueOf turns a null value into the text null instead of throwing.
            String text = String.valueOf(value);
            fieldList.add(new StringBuilder(name.length() + 1 + text.length()).append(name).append("=").append(text).toString());
            return this;
        }

        @Override
        @RecentlyNonNull
        public final String toString() {
            StringBuilder sb = new StringBuilder(100).append(target.getClass().getSimpleName()).append('{');
            int i = 0;
            int size;

            for(size = fields.size(); i < size; ++i) {
                String field = fields.get(i);
                sb.append(field);
                // The separator goes only between entries. Fields a=1 and b=2 give Name{a=1, b=2},
                // and no fields give Name{}.
                if (i < size - 1) {
                    sb.append(", ");
                }
            }

            return sb.append('}').toString();
        }
    }
}
