/*
 * Runtime-retained annotation; reflection can read its encoded flag, false unless set.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Encoding {

    boolean encoded() default false;
}
