package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for ActiveAndroid's {@code @Column} (not served): a field stored in the column {@code name};
 * fields sharing an index group get one index, fields sharing a unique group one UNIQUE constraint
 * with its conflict action.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    String name();

    String[] indexGroups() default {};

    String[] uniqueGroups() default {};

    ConflictAction onUniqueConflicts() default ConflictAction.FAIL;
}
