// Stand-in for Icepick (icepick): marks a field whose value is saved with the instance state.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface State {
    /** A Bundler that stores the field; Bundler.class itself means the value is stored as it is. */
    Class<? extends Bundler> value() default Bundler.class;
}
