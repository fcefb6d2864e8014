// Stand-in for Icepick (icepick): saves and restores a target's @State fields. A committed
// Name$$Icepick class is used when present; other classes are handled by reflection, with the
// field's Bundler when it names one, else as a Serializable or Parcelable value.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;

public class Icepick {
    private static final String PARENT = "icepick.parent";

    public static void saveInstanceState(Object target, Bundle state) {
        if (state != null) apply(target, state, true);
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        if (state != null) apply(target, state, false);
    }

    /** For views: wraps the parent's state in a Bundle that also holds the fields. */
    public static <T extends Parcelable> Parcelable saveInstanceState(Object target, T parentState) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARENT, parentState);
        apply(target, bundle, true);
        return bundle;
    }

    /** For views: restores the fields and hands back the parent's state. */
    public static <T extends Parcelable> Parcelable restoreInstanceState(Object target, T state) {
        if (!(state instanceof Bundle) || !((Bundle) state).containsKey(PARENT)) return state;
        apply(target, (Bundle) state, false);
        return ((Bundle) state).getParcelable(PARENT);
    }

    @SuppressWarnings("unchecked")
    private static void apply(Object target, Bundle state, boolean save) {
        for (Class<?> c = target.getClass(); !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            try {
                Injector.Object<Object> injector = (Injector.Object<Object>) Class.forName(c.getName() + "$$Icepick").newInstance();
                if (save) injector.save(target, state);
                else injector.restore(target, state);
                return;
            } catch (ClassNotFoundException e) {
                applyFields(c, target, state, save);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void applyFields(Class<?> c, Object target, Bundle state, boolean save) {
        try {
            for (Field field : c.getDeclaredFields()) {
                State annotation = field.getAnnotation(State.class);
                if (annotation == null) continue;
                field.setAccessible(true);
                String key = c.getName() + "$$Icepick." + field.getName();
                Bundler<Object> bundler = annotation.value() == Bundler.class ? null : annotation.value().newInstance();
                if (save) {
                    Object value = field.get(target);
                    if (bundler != null) bundler.put(key, value, state);
                    else if (value instanceof Parcelable) state.putParcelable(key, (Parcelable) value);
                    else state.putSerializable(key, (Serializable) value);
                } else if (state.containsKey(key)) {
                    field.set(target, bundler != null ? bundler.get(key, state) : state.get(key));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
