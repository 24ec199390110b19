package net.solrilor.android.lib.paginize.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the paginize page library (not in the tree, not served): a layout, by resource name, inflated
 * into the view with the id name {@code parent} of the layout that the page's superclass gives.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InsertPageLayoutByName {
    String parent();

    String value();
}
