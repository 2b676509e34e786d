/*
 * Reflection helpers for entity classes built on DartEntityImpl: they find the class directly
 * under DartEntityImpl, list zero-argument accessors annotated with @Column, and compare or copy
 * entities field by field. The field-wise methods walk from the given class up to Object, skip
 * static and transient fields, and then handle extra data through the entity's list of extra
 * column names.
 */
package com.evlarix.db;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;

public class DartEntityUtils {

    /**
     * Stored in lower case, and isGroupOrPerm lowercases its argument, so the check ignores case;
     * for example OwnGroupID matches.
     */
    private static final Set<String> GROUP_OR_PERMS;
    static {
        Set<String> tmp = new HashSet<>(Arrays.asList(
                        "accessgroupid",
                        "accessgroupperm",
                        "otherperm",
                        "owngroupid",
                        "owngroupperm"
                        ));

        GROUP_OR_PERMS = Collections.unmodifiableSet(tmp);
    }

    private static final boolean DEBUG = true;

    public static boolean isGroupOrPerm(String featureName) {
        return GROUP_OR_PERMS.contains(featureName.toLowerCase());
    }

    public static class MethodAndColumn {
        public final Column column;
        public final Method method;
        public final DartStringValueAdapter dartStringValueAdapter;

        public MethodAndColumn(Column c, Method m) {
            column = c;
            method = m;
            dartStringValueAdapter = method.getAnnotation(DartStringValueAdapter.class);
        }
    }

    /**
     * Walks up the superclasses until one's parent is DartEntityImpl and returns it: for C extends
     * B extends DartEntityImpl, passing C returns B. Reaching Object throws, which includes
     * passing DartEntityImpl itself.
     */
    public static Class<?> getDartEntityImplSubclass(Class<?> clazz) {
        Class<?> c = clazz;
        while (DartEntityImpl.class != c.getSuperclass()) {
            if (c==Object.class) {
                throw new RuntimeException("Not a subclass of " + DartEntityImpl.class.getName() + ": " + clazz.getName());
            }
            c = c.getSuperclass();
        }
        return c;
    }

    public static List<MethodAndColumn> getAccessorMethodsAnnotatedWithColumn(Class<?> clazz) {
        boolean isImmediateSubclass = (DartEntityImpl.class == clazz.getSuperclass());

        // Detailed tracing is printed only for classes below a direct DartEntityImpl subclass; the
        // Adding line is printed for every kept method either way.
        boolean wantDebug = ! isImmediateSubclass;
        boolean shown = false;
        if (wantDebug) {
            shown = true;
            System.out.println("====== getAccessorMethodsAnnotatedWithColumn(" + clazz.getName() + ") =====");
        }

        List<MethodAndColumn> result = new ArrayList<>();
        for (Method m : clazz.getDeclaredMethods()) {
            Class<?> rtype = m.getReturnType();
            if (void.class == rtype) {
                // Ignore it
                if (wantDebug) {
                    System.out.println("Ignoring " + clazz.getSimpleName() + "." + m.getName() + " (returns void)");
                }
            }
            else {
                if (wantDebug) {
                    System.out.println(clazz.getSimpleName() + "." + m.getName() + " returns " + rtype.getName());
                }
                if (0 == m.getParameterTypes().length) {
                    Column column = m.getAnnotation(Column.class);
                    if (column == null) {
                        if (wantDebug) {
                            System.out.println("  ** Ignoring " + clazz.getSimpleName() + "." + m.getName() + " because it does not have @Column");
                        }
                        // Ignore ...
                    }
                    else {
                        // For a direct subclass shown stays false, so this header is printed again
                        // before each kept method.
                        if (! shown) {
                            System.out.println("====== getAccessorMethodsAnnotatedWithColumn(" + clazz.getName() + ") =====");
                        }
                        System.out.println("\tAdding " + clazz.getSimpleName() + "." + m.getName() + " AS " + column.name());
                        result.add(new MethodAndColumn(column, m));
                    }

                }
                else if (wantDebug) {
                    System.out.println("Ignoring " + clazz.getSimpleName() + "." + m.getName() + " because it takes parameters");
                }
            }
        }
        if (shown) {
            System.out.println("---------------------------------------");
        }

        return result;
    }

    /**
     * Returns false unless both entities have the same runtime class. Fields are read from classIn
     * upward, so fields declared only in a subclass of classIn are not compared. Extra data is
     * checked only for the reference's column names, so a column present only on the target is not
     * seen.
     */
    public static <T extends DartEntity> boolean compareDartEntities(
            Class<T> classIn,
            T reference,
            T target) {

        if (!reference.getClass().equals(target.getClass()))
            return false;

        Class<?> clazz = classIn;

        while (Object.class != clazz) {
            for (Field fld : clazz.getDeclaredFields()) {

                int modifiers = fld.getModifiers();

                // Ignore static and transients.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers))
                    continue;

                fld.setAccessible(true);

                try {
                    if (Objects.equals(fld.get(reference), fld.get(target)))
                        continue;
                    else
                        return false;
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }

            clazz = clazz.getSuperclass();
        }

        for (String columnName : reference.getExtraDataColumnNames()) {
            if (!Objects.equals(target.getExtraData(columnName), reference.getExtraData(columnName))) {
                return false;
            }
        }

        return true;
    }

    /**
     * WARNING: This copies all non-transient, non-static fields.
     * <br>Be careful when copying over IDs.
     */
    public static <T extends DartEntity> void copyNonTransientData(
            Class<T> classIn,
            T source,
            T dest) {

        // Copies from classIn upward, so fields declared only below classIn keep their old values
        // in dest. ID fields are copied like any other field.
        Class<?> clazz = classIn;

        while (Object.class != clazz) {
            for (Field fld : clazz.getDeclaredFields()) {

                int modifiers = fld.getModifiers();

                // Ignore static and transients.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers))
                    continue;

                fld.setAccessible(true);

                try {
                    fld.set(dest, fld.get(source));

                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }

            clazz = clazz.getSuperclass();
        }

        // Extra-data columns that dest has and source lacks are left in place.
        for (String columnName : source.getExtraDataColumnNames()) {
            dest.setExtraData(columnName, source.getExtraData(columnName));
        }
    }

}
